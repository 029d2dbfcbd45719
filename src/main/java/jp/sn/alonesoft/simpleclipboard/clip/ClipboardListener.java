/*
 * Watches the system primary clip and keeps a history of copied text. On each change it reads the
 * first clip item, and when that item has text that is non-empty and differs from the last text
 * seen, it saves it with SQLUtil.saveClipText and then refreshes the notification. Items with no
 * text are ignored.
 */
package jp.sn.alonesoft.simpleclipboard.clip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jp.sn.alonesoft.simpleclipboard.db.MySQLiteOpenHelper;
import jp.sn.alonesoft.simpleclipboard.util.NotificationUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

/**
 * Android OSのクリップボードの変化を検知するクラス
 */
public class ClipboardListener
        implements ClipboardManager.OnPrimaryClipChangedListener {

    private final Context context;
    private SQLiteDatabase db;
    /**
     * Last clipboard text seen. It starts empty, so the first non-empty copy always counts as new.
     */
    private String mPreviousText = "";
    private MySQLiteOpenHelper helper;

    public ClipboardListener(Context context) {
        super();
        this.context = context;
    }

    public ClipboardListener(Context context, SQLiteDatabase db) {
        super();
        this.context = context;
        this.db = db;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        ClipData.Item item = clip.getItemAt(0);
        // 取得した実体がStringでない場合、未対応なので終了します。
        if (item.getText() == null) {
            return;
        }
        // Example: copying "abc" twice saves one row, because the second change finds the same
        // text already stored here.
        if (!mPreviousText.equals(item.getText().toString())) {
            mPreviousText = item.getText().toString();

            // An empty clip still replaces the remembered text but is not saved.
            if (mPreviousText.length() > 0) {
                saveText(mPreviousText);
            }
        }
    }

    private synchronized void saveText(String clipText) {
        Log.d("aaaa", "クリッピング：" + mPreviousText);

        SQLUtil.saveClipText(db, mPreviousText);

        // 通知バーの更新
        NotificationUtil.registerNotification(context);
    }

}
