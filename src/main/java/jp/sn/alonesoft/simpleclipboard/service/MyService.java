/*
 * Long-running service that watches the system clipboard and stores each new text clip in the
 * database. onStartCommand fetches the shared database and then attaches a single primary-clip
 * listener. The listener runs on the main thread, drops empty or repeated text by comparing it
 * with mPreviousText, and passes the text to a single-thread executor, where ClipTextRunnable
 * saves it through SQLUtil and refreshes the notification. On Android 8 and later the service
 * always runs in the foreground; below that the notification follows the stored preference.
 */
package jp.sn.alonesoft.simpleclipboard.service;

import android.app.Notification;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.sn.alonesoft.simpleclipboard.clip.ClipboardListener;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.util.NotificationHelper;
import jp.sn.alonesoft.simpleclipboard.util.NotificationUtil;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

// TODO: delete Log
public class MyService extends Service {

    /**
     * Application context, set on the first onStartCommand. The clipboard listener and
     * ClipTextRunnable read it, and the listener is only registered after it has been set.
     */
    private Context context;
    private ClipboardListener listener;
    /**
     * Shared database handle from DBInstance, assigned in onStartCommand before the listener is
     * attached and then used on the worker thread.
     */
    private SQLiteDatabase db;
    // TODO: experiment
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Kept in a field so the same listener can be removed on a restart and in onDestroy.
     */
    private ClipboardManager mClipboardManager;
    /**
     * Text of the last clip queued for saving. It starts empty, and empty clips are rejected
     * earlier, so the first non-empty clip always differs from it.
     */
    private String mPreviousText = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("MyService", "サービス開始");

        // Notificationの登録
        NotificationHelper nh = new NotificationHelper(getApplicationContext());
        Notification.Builder builder = nh.getNotification();

        // Android version >= 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Promotes the service to the foreground with the built notification under
            // NotificationUtil's notification id.
            startForeground(NotificationUtil.MY_NOTIFICATION_ID, builder.build());
        } else {
            if (SPUtil.isDisplayNotificationBar(getApplicationContext())) {
                NotificationUtil.registerNotification(getApplicationContext());
            } else {
                NotificationUtil.removeNotification(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyService", "サービス終了");
        // Stops capturing; saves already queued still finish.
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }
        mThreadPool.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MyService", "サービススタート");
        // Kept across later start commands; only the first one sets it.
        if (context == null) {
            context = getApplicationContext();
        }

        // Notificationの登録
        NotificationHelper nh = new NotificationHelper(getApplicationContext());
        Notification.Builder builder = nh.getNotification();

        // Android version >= 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeated on every start command, because each startForegroundService call expects
            // startForeground again.
            startForeground(NotificationUtil.MY_NOTIFICATION_ID, builder.build());
        } else {
            if (SPUtil.isDisplayNotificationBar(getApplicationContext())) {
                NotificationUtil.registerNotification(getApplicationContext());
            } else {
                NotificationUtil.removeNotification(getApplicationContext());
            }
        }

        // clipboard listener
        db = DBInstance.INSTANCE.getDb(this);

        // TODO: experiment
        // ClipboardManager生成
        if(mClipboardManager != null){
            // Removing before adding keeps a single registration, so repeated start commands do
            // not stack up listener callbacks.
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        } else {
            mClipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        }
        // リスナー登録
        mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);

        // The superclass returns START_STICKY for current targets, so the system recreates the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    // TODO: experiment
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {

            // クリップボードに何か変化があった場合、このメソッドが呼び出される
            Log.d("aaa","1");
            // Looks up the clipboard again through the context and stops if the service is
            // unavailable.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            Log.d("aaa","2");
            if (clipboardManager == null) return;

            //クリップボードのデータを取得(今回はテキストデータのみ)
            ClipData clipData = clipboardManager.getPrimaryClip();
            Log.d("aaa","3");
            // A missing primary clip is ignored.
            if (clipData == null) {
                return;
            }

            // クリップデータが存在するか
            if (clipData.getItemCount() > 0) {
                // データを取得
                ClipData.Item item = clipData.getItemAt(0);
                // Only the first item is used. Items without text, such as URI or intent clips,
                // and items with empty text are skipped.
                Log.d("aaa","4");
                // データが存在するか
                if (item == null || item.getText() == null || item.getText().toString().length() <= 0) {
                    Log.d("aaa", "アイテムがnull");
                    return;
                }
                // 前回と内容が一緒なら保存しない
                if (mPreviousText.equals(item.getText().toString())) {
                    Log.d("aaa", "前回のクリップアイテムと同じ");
                    return;
                }
                // Updated on the main thread before queuing, so a repeat callback for the same
                // text is dropped even if its save has not run yet.
                mPreviousText = item.getText().toString();
                if (mPreviousText.length() > 0) {
                    // ClipTextRunnableを実行すると、データベースに書き込まれる。
                    mThreadPool.execute(new ClipTextRunnable(mPreviousText));
                }
            }
        }
    };

    /**
     * Task carrying one clip's text. The single-thread executor runs tasks in queue order, so
     * clips are saved in the order they were copied.
     */
    private class ClipTextRunnable implements Runnable {

        // クリップボードから取ったテキストデータは、mTextToWriteに保管される
        private final String mTextToWrite;

        public ClipTextRunnable(String textToWrite) {
            mTextToWrite = textToWrite;
        }

        @Override
        public void run() {
            // Second guard that drops null or empty text before any database work.
            if (TextUtils.isEmpty(mTextToWrite)) {
                return;
            }
            Log.d("aaaa", "クリッピング：" + mTextToWrite.length());

            // DBにテキスト保存
            SQLUtil.saveClipText(db, mTextToWrite);

            // 通知バーの更新
            if (SPUtil.isDisplayNotificationBar(context)) {
                // Refreshes the notification after the write, but only when the preference is on;
                // otherwise the notification is left as it is.
                NotificationUtil.registerNotification(context);
                Log.d("aaaa", "notificationの更新");
            }
        }
    }
}
