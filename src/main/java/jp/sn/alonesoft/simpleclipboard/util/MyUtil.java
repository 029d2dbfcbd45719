/*
 * Static helpers shared by the app's screens: reading a color resource across API levels, showing
 * a short toast, copying text to the system clipboard with a confirmation toast, and handing text
 * to another app through a send intent.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import jp.sn.alonesoft.simpleclipboard.R;

public class MyUtil {


    public static void registerClipListener(Context context) {
    }

    /**
     * Getting Color without Deprecated
     * @param context 呼び出し元Activityのcontext
     * @param id 取得したい色のリソースID
     * @return 取得した色
     */
    public static int getColorFromResources(Context context, int id) {
        // From API 23 the Context getter applies the current theme; older releases fall back to
        // the Resources getter, which is deprecated on newer ones.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? context.getColor(id) : context.getResources().getColor(id);
    }

    public static void showMessageToast(Context context, String toastMessage) {
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * 選択されたTextをクリップボードにコピーします
     * @param context   呼び出し元Activityのcontext
     * @param myText    コピーしたいText
     */
    public static void copyToClipboard(Context context, String myText) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; the content placed on the clipboard is myText as
        // plain text.
        ClipData clip = ClipData.newPlainText("text_data", myText);
        clipboard.setPrimaryClip(clip);

        // クリップボードにコピーしました
        showMessageToast(context, context.getString(R.string.message_cliped));
    }


    /**
     * Intentを使い、Plain/textとTextを受け渡し、「共有」処理を行います
     * @param context 呼び出し元Activityのcontext
     * @param clipText「共有」したいTEXT
     */
    public static void shareText(Context context, String clipText) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, clipText);
        // Any installed app that accepts text/plain can receive clipText; if none exists,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(sendIntent);
    }


}
