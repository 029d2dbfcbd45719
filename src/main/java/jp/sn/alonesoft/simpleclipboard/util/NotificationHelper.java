/*
 * Wraps a Context to build and post notifications across Android versions. On Oreo and later the
 * constructor registers a minimum-importance channel and every builder is bound to it; earlier
 * releases use the channel-less builder. getNotification returns a builder preset with color,
 * icons, title and minimum priority, which callers extend before handing it to notify.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import jp.sn.alonesoft.simpleclipboard.R;

/**
 * Notification BarのNotification生成処理支援クラス <br>
 * Oreo以上とOreo未満で処理を変えるnotify()とgetNotification()が使えます
 */
public class NotificationHelper extends ContextWrapper {
    /** Notificationのチャネルに付けるID */
    private static final String CHANNEL_GENERAL_ID = "jp.sn.alonesoft.simpleclipboard";

    /** NotificationManagerへの参照 */
    private NotificationManager manager;

    /**
     * コンストラクタ<br>
     * AndroidO以上の場合はNotificationChannelの処理を行う
     * @param base コンテキスト
     */
    public NotificationHelper(Context base) {
        super(base);
        if (isOreoOrLater()) {

            //Oreo以上の場合、NotificationChannelを作成する
            NotificationChannel channel = new NotificationChannel(CHANNEL_GENERAL_ID,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_MIN);
            // Re-creating a channel with an existing ID does not add a second one, so building a
            // new helper for each notification still leaves one channel.
            getManager().createNotificationChannel(channel);
        }

    }

    /**
     * Notificationのビルドを開始し、ビルダーを返します <br>
     * @return androidのバージョンが異なる場合でもビルダーを返します
     */
    public Notification.Builder getNotification() {
        Notification.Builder notification;
        if (isOreoOrLater()) {

            //Oreo以降の場合
            notification = new Notification.Builder(this, CHANNEL_GENERAL_ID);

        } else {

            //Oreo未満の場合
            notification = new Notification.Builder(this);

        }

        // setColor exists only from API 21; below that the accent color is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            notification.setColor(MyUtil.getColorFromResources(getApplicationContext(), R.color.colorPrimary) );

        }

        // Large iconを設定
        Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
        // The launcher icon is decoded into a new Bitmap on every call to getNotification.
        notification.setLargeIcon(bmp);
        // Notification barのNotificationに優先度をセットする
        notification.setPriority(Notification.PRIORITY_MIN);
        // Notificationのタイトルをセットする
        notification.setContentTitle(getString(R.string.app_name));
        // Small iconを設定
        notification.setSmallIcon(R.drawable.small_icon);

        // Nothing is built or posted yet; the caller adds content text and other settings, then
        // calls notify.
        return notification;

    }


    /**
     * Notificationをバージョンに合っているかたちで通知します
     * Builder#build()は内部で呼び出しています
     * @param id        通知ID ユニークなInt
     * @param builder   Notification.Builder
     */
    public void notify(int id, Notification.Builder builder) {
        // Posting again with the same id replaces the notification already shown under that id
        // instead of adding another.
        getManager().notify(id, builder.build());
    }


    /**
     * 自分がもっているNotificationの主要な処理系をくくるmanager
     * @return NotificationManager
     */
    private NotificationManager getManager() {
        if (manager == null) {
            // Cached after the first lookup, so the constructor and later notify calls share one
            // manager reference.
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 自分がOreoもしくはそれ以降のバージョンか判断します
     * @return 自分がOreo以降ならTrue 自分がOreo未満ならFalse
     */
    private boolean isOreoOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }
}
