/*
 * Shows and removes the app's single ongoing notification that mirrors the clipboard.
 * registerNotification reads the primary clip, uses the first item's text as content, and posts a
 * NotificationHelper builder under MY_NOTIFICATION_ID; tapping it opens MainActivity.
 * removeNotification cancels that same ID, so both methods must keep using this one constant.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;

public class NotificationUtil {

    /**
     * Also used as the PendingIntent request code in registerNotification.
     */
    public static final int MY_NOTIFICATION_ID = 101;

    /**
     * Notification Barにクリップボードの内容を表示するNotificationを表示します
     * @param context   Activityのコンテキスト
     */
    public static void registerNotification(Context context) {

        ClipboardManager cmanager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if(null == cmanager){
            // Without a clipboard service nothing is posted or updated.
            return;
        }

        // 先頭のアイテムのテキストを表示に使う
        ClipData clipData = cmanager.getPrimaryClip();


        NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(null == nmanager){
            return;
        }

        NotificationHelper notificationHelper = new NotificationHelper(context);
        Notification.Builder builder = notificationHelper.getNotification();

        // Empty content text covers no clip, a clip with no items, and a first item that has no
        // text form, such as a URI-only or intent-only item.
        if (clipData == null || clipData.getItemCount() == 0 || (clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() == null)) {
            builder.setContentText("");
        } else {
            builder.setContentText(clipData.getItemAt(0).getText().toString());
        }
        // Zero clears the sound, vibration and light defaults, so refreshing the content does not
        // alert the user.
        builder.setDefaults(0);

        // Large iconを設定
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(bmp);
        // Notification barのNotificationに優先度をセットする
        builder.setPriority(Notification.PRIORITY_MIN);

        // Notification barのNotificationをクリックしたときにMainActivityを開く
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and refreshes its
        // extras instead of creating another.
        PendingIntent mainIntent = PendingIntent.getActivity(context, MY_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainIntent);

        // The user cannot swipe an ongoing notification away; it stays until removeNotification
        // cancels it.
        builder.setOngoing(true);

        notificationHelper.notify(MY_NOTIFICATION_ID, builder);
    }



    /**
     * 自アプリが作成したNotification Barのnotificationを消します
     * @param context コンテキスト
     */
    public static void removeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null) {
            return;
        }

        manager.cancel(MY_NOTIFICATION_ID);
    }

}
