/*
 * Reads and writes the app's settings in the default SharedPreferences. The launch flags and the
 * list sort order use key constants declared here, while the copy-and-close, notification-bar and
 * delete-confirmation switches use keys taken from string resources. Every getter supplies a
 * default, so an absent key still yields a value; every setter writes synchronously with commit.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.sn.alonesoft.simpleclipboard.R;

/**
 * 本アプリのSharedPreferenceへの諸アクセス・共通用定数を定義します
 */
public class SPUtil {

    /** SharedPreferenceのkey：初回起動判定 */
    public static final String KEY_IS_INIT_LAUNCH        = "key_is_init_launch";
    /** SharedPreferenceのkey：バージョンアップ時用初回起動判定 */
    public static final String KEY_IS_INIT_V1_0_1_LAUNCH = "key_is_init_v1_0_1_launch";

    /** SharedPreferenceのkey：表示順 */
    public static final String KEY_ALL_SORT              = "key_all_sort";

    /** 全項目の並びを「保存日時順」にする */
    public static final int SORT_SAVE_TIME_DESC = 0;

    /** 全項目の並びを「利用日時順」にする */
    public static final int SORT_USE_TIME_DESC  = 1;


    /**
     * 初回起動判定を行います
     * @param context コンテキスト
     * @return 初回起動の場合は true
     */
    public static boolean isInitLaunch(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to true, so a fresh install reads as a first launch until
        // setInitLaunch(context, false) is stored.
        return sp.getBoolean(KEY_IS_INIT_LAUNCH, true);
    }

    /**
     * 初回起動の値を上書きします
     * @param context コンテキスト
     * @param pValue  上書きする値
     */
    public static void setInitLaunch(Context context, boolean pValue) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_IS_INIT_LAUNCH, pValue);
        // commit writes to disk before returning, so a read right afterwards sees the new value;
        // it blocks the calling thread.
        editor.commit();
    }


    /**
     * アップデート後初回起動判定を行います
     * @param context コンテキスト
     * @return 初回起動の場合は true
     */
    public static boolean isInitV1_0_1Launch(Context context) {
        SharedPreferences sp = getSp(context);
        // Kept apart from KEY_IS_INIT_LAUNCH, so this still reads true on the first launch after
        // an update even when the general flag is already false.
        return sp.getBoolean(KEY_IS_INIT_V1_0_1_LAUNCH, true);
    }

    /**
     * アップデート後初回起動の値を上書きします
     * @param context コンテキスト
     * @param pValue  上書きする値
     */
    public static void setInitV1_0_1Launch(Context context, boolean pValue) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_IS_INIT_V1_0_1_LAUNCH, pValue);
        editor.commit();
    }

    /**
     * 現在の表示順序を取得します
     * @param context コンテキスト
     * @return 表示順 (SPUtil内定義)
     */
    public static int getSortKind(Context context) {
        SharedPreferences sp = getSp(context);
        // Falls back to SORT_SAVE_TIME_DESC when no order was saved; SQLUtil.getClipTextList maps
        // this value to an ORDER BY clause.
        return sp.getInt(KEY_ALL_SORT, SORT_SAVE_TIME_DESC);
    }

    /**
     * 現在の表示順序を更新します
     * @param context       コンテキスト
     * @param pAllSortKind  表示順 (SPUtil内定義)
     */
    public static void setSortKind(Context context, int pAllSortKind) {
        SharedPreferences.Editor editor = getEditor(context);
        // Any int is stored as given; getClipTextList treats values other than the two constants
        // as save-time order.
        editor.putInt(KEY_ALL_SORT, pAllSortKind);
        editor.commit();
    }




    /** クリップボードにコピーした時点で本アプリを閉じるか否かを呼び出します */
    public static boolean isCopyAndClose(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to false, so the app stays open after a copy unless the user turned this on.
        return sp.getBoolean(context.getString(R.string.preference_key_copy_and_close),false);
    }


    /** アプリがバックグラウンドに移行した時に通知領域に常駐するか呼び出します */
    public static boolean isDisplayNotificationBar(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to true, so the notification is shown until the user turns it off.
        return sp.getBoolean(context.getString(R.string.preference_key_display_notification_bar),true);
    }

    /** ユーザの削除操作時にconfirm(AlertDialog)するか否かを呼び出します */
    public static boolean isDeleteConf(Context context) {
        SharedPreferences sp = getSp(context);
        // Defaults to true: deletions ask for confirmation unless the user disabled it.
        return sp.getBoolean(context.getString(R.string.preference_key_delete_conf), true);
    }

    /**
     * SharedPreferenceオブジェクトの取得
     * @param pContext  コンテキスト
     * @return SharedPreference
     */
    private static SharedPreferences getSp(Context pContext) {
        // All accessors use this one default file, so a value written by any setter is visible to
        // every getter.
        return PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    /**
     * SharedPreferenceのオブジェクト取得
     * @param pContext  コンテキスト
     * @return editor
     */
    private static SharedPreferences.Editor getEditor(Context pContext) {
        // Each setter takes a fresh editor; nothing is saved until its commit runs.
        return getSp(pContext).edit();
    }

}
