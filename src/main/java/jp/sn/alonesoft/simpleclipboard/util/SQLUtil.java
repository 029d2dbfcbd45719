/*
 * Keeps clipboard history in the clip_table SQLite table: saving new text or refreshing a
 * duplicate's use time, trimming non-favorite rows to a cap, listing rows in the chosen or
 * favorite order, and editing, flagging, reordering and deleting rows by _id. Reads map the
 * columns _id, clip_text, save_date, use_date and fav_flg into MyClipData. Times are epoch
 * milliseconds from System.currentTimeMillis. Batch changes run in one transaction that commits
 * only if every statement succeeded. Most methods take an open SQLiteDatabase from the caller;
 * removeAllText fetches its own from DBInstance.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.db.MySQLiteOpenHelper;

public class SQLUtil {
    /**
     * 引数のクリップデータをDBに格納します。<br>
     * 格納処理の事前チェックとして重複チェックを行い、あるなら利用日の更新のみを行い
     * 格納するべきデータなら新規追加を行います
     * @param db Databaseオブジェクト
     * @param clipText クリップボードにあったテキスト
     */
    public static void saveClipText(SQLiteDatabase db, String clipText) {
        // Exact text match limited to one row, so a duplicate refreshes at most one existing entry
        // even if several identical rows are stored.
        Cursor checkExists = db.query("clip_table", new String[]{"_id", "clip_text", "save_date", "use_date", "fav_flg"}, "clip_text = ?", new String[] {clipText}, null, null, null, "1");
        if (checkExists.getCount() > 0) {
            while (checkExists.moveToNext()) {
                // The row is read into MyClipData only so updateUseDate can take its _id; the
                // other fields are not used here.
                MyClipData data = new MyClipData();
                data.setId(checkExists.getInt(checkExists.getColumnIndex("_id")));
                data.setClipText(checkExists.getString(checkExists.getColumnIndex("clip_text")));
                data.setSaveDate(checkExists.getLong(checkExists.getColumnIndex("save_date")));
                data.setUseDate(checkExists.getLong(checkExists.getColumnIndex("use_date")));
                data.setFavoriteFlg(checkExists.getInt(checkExists.getColumnIndex("fav_flg")));
                updateUseDate(db, data);
            }
        } else {
            // New text gets equal save and use times; fav_flg, sort_num and fav_time are not set
            // here.
            ContentValues values = new ContentValues();
            values.put("clip_text", clipText);
            values.put("save_date", System.currentTimeMillis());
            values.put("use_date", System.currentTimeMillis());
            db.insert("clip_table", null, values);
        }

        checkExists.close();
    }


    /**
     * データの使用日のみを引数にあるデータの現在日時に更新します
     * @param db    Databaseオブジェクト
     * @param pData 使用日をこのデータの現在日時に変更します
     */
    public static void updateUseDate(SQLiteDatabase db, MyClipData pData) {
        ContentValues values = new ContentValues();
        values.put("use_date", System.currentTimeMillis());
        // Only use_date changes, so under use-time sorting the item moves to the top while its
        // save-time position stays put.
        db.update("clip_table", values, "_id = ?", new String[]{String.valueOf(pData.getId())});
    }


    /**
     * お気に入り以外のデータが200件を超える場合は、使用日の古いものから削除して200件までに減らします<br>
     * 200件以下の場合は何もしません
     * @param db    Databaseオブジェクト
     */
    public static void deleteMaxNumber(SQLiteDatabase db) {
        // Least recently used first, so the leading rows of the cursor are the ones to drop.
        Cursor cursor = db.query("clip_table", new String[]{"_id", "clip_text", "save_date", "use_date", "fav_flg"}, "fav_flg = ?", new String[]{String.valueOf(MySQLiteOpenHelper.FAVORITE_OFF)}, null, null, "use_date asc ");

        // Favorites are outside this count and are never removed here.
        if (cursor.getCount() > MySQLiteOpenHelper.MAX_CLIP_NUMBER) {
            try {
                db.beginTransaction();

                // Loops once per row over the cap: with a cap of 200 and 203 non-favorite rows, i
                // starts at 3 and the three least recently used rows are deleted.
                for (int i = cursor.getCount() - MySQLiteOpenHelper.MAX_CLIP_NUMBER; i > 0; i--) {
                    cursor.moveToNext();
                    MyClipData data = new MyClipData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setClipText(cursor.getString(cursor.getColumnIndex("clip_text")));
                    data.setSaveDate(cursor.getLong(cursor.getColumnIndex("save_date")));
                    data.setUseDate(cursor.getLong(cursor.getColumnIndex("use_date")));
                    data.setFavoriteFlg(cursor.getInt(cursor.getColumnIndex("fav_flg")));

                    db.delete("clip_table", "_id = ?", new String[]{String.valueOf(data.getId())});

                }

                // If any delete throws, this is skipped and endTransaction rolls back every
                // deletion made in this call.
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
        }

        cursor.close();

    }



    /**
     * 全ての項目を取得して返します
     * @param db    Databaseオブジェクト
     * @param context コンテキスト
     * @return 設定された表示順でソートされた全てのデータリストを返します
     */
    public static ArrayList<MyClipData> getClipTextList(SQLiteDatabase db, Context context) {

        ArrayList<MyClipData> retDataList = new ArrayList<MyClipData>();

        String sort = "";

        // The order comes from SPUtil.getSortKind, and unknown values fall back to save-time
        // order; _id ascending breaks ties between equal timestamps.
        switch (SPUtil.getSortKind(context)) {
            case SPUtil.SORT_SAVE_TIME_DESC: sort = "save_date desc,_id asc"; break;
            case SPUtil.SORT_USE_TIME_DESC:  sort = "use_date desc,_id asc"; break;
            default:                         sort = "save_date desc,_id asc"; break;
        }

        // No filter, so favorites and non-favorites appear together.
        Cursor cursor = db.query("clip_table", new String[]{"_id", "clip_text", "save_date", "use_date", "fav_flg"}, null, null, null, null, sort);

        while (cursor.moveToNext()) {
            MyClipData data = new MyClipData();
            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setClipText(cursor.getString(cursor.getColumnIndex("clip_text")));
            data.setSaveDate(cursor.getLong(cursor.getColumnIndex("save_date")));
            data.setUseDate(cursor.getLong(cursor.getColumnIndex("use_date")));
            data.setFavoriteFlg(cursor.getInt(cursor.getColumnIndex("fav_flg")));
            retDataList.add(data);
        }

        cursor.close();
        // An empty table gives an empty list, not null.
        return retDataList;
    }

    /**
     * お気に入り項目のみを取得して返します
     * @param db    Databaseオブジェクト
     * @return  並び順番号 昇順(0-9...) , 追加順時刻(加えた順 古い順)
     */
    public static ArrayList<MyClipData> getClipTextListFavorite(SQLiteDatabase db) {
        ArrayList<MyClipData> retDataList = new ArrayList<MyClipData>();

        // Rows with the same sort_num, such as those just reset by changeFavorite, are ordered by
        // when they were flagged; these two columns drive ordering only and are not copied into
        // MyClipData.
        String sort = "sort_num asc, fav_time asc ";

        Cursor cursor = db.query("clip_table", new String[]{"_id", "clip_text", "save_date", "use_date", "fav_flg"}, "fav_flg = ?", new String[] {String.valueOf(MySQLiteOpenHelper.FAVORITE_ON)}, null, null, sort);
        while (cursor.moveToNext()) {
            MyClipData data = new MyClipData();
            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setClipText(cursor.getString(cursor.getColumnIndex("clip_text")));
            data.setSaveDate(cursor.getLong(cursor.getColumnIndex("save_date")));
            data.setUseDate(cursor.getLong(cursor.getColumnIndex("use_date")));
            data.setFavoriteFlg(cursor.getInt(cursor.getColumnIndex("fav_flg")));
            retDataList.add(data);

        }
        cursor.close();

        return retDataList;
    }

    /**
     * お気に入り/非お気に入りのフラグを変更します
     * @param db    Databaseオブジェクト
     * @param pData 変更したいデータ<br>
     *              変更先のお気に入りフラグの値は　
     *              <code>pData</code>
     *                  に設定されたものになります
     */
    public static void changeFavorite(SQLiteDatabase db, MyClipData pData) {
        ContentValues values = new ContentValues();
        // Writes whatever flag pData holds; the caller sets it before calling.
        values.put("fav_flg", pData.getFavoriteFlg());
        // Every flag change, on or off, resets sort_num to DEFAULT_SORT_NUM and stamps fav_time,
        // so a newly flagged item is placed by fav_time among items sharing the default number
        // until updateSortNum renumbers them.
        values.put("sort_num", MySQLiteOpenHelper.DEFAULT_SORT_NUM);
        values.put("fav_time", System.currentTimeMillis());
        db.update("clip_table", values, "_id = ?", new String[]{String.valueOf(pData.getId())});
    }




    /**
     * data idを指定して、そのTextを書き換えます
     * @param db    Databaseオブジェクト
     * @param pData idを参照するためのMyClipData
     * @param newString データベースに書き込むString
     */
    public static void updateClipText(SQLiteDatabase db, MyClipData pData, String newString) {
        ContentValues values = new ContentValues();
        values.put("clip_text", newString);
        // Only clip_text changes; the save and use times keep their values.
        db.update("clip_table", values, "_id = ?", new String[]{String.valueOf(pData.getId())});
    }


    /**
     * お気に入りでないデータを全て削除します
     * @param context   コンテキスト
     */
    public static void removeAllText(Context context) {
        SQLiteDatabase db = DBInstance.INSTANCE.getDb(context);
        // Favorites are kept; every row with fav_flg equal to FAVORITE_OFF is removed.
        db.delete("clip_table", "fav_flg = ? ", new String[]{String.valueOf(MySQLiteOpenHelper.FAVORITE_OFF)});
    }


    /**
     * 引数のデータをDBに格納します
     * @param db        DB
     * @param clipText  クリップボードにあるテキストデータ
     */
    public static void insertNewClipText(SQLiteDatabase db, String clipText) {
        ContentValues values = new ContentValues();
        values.put("clip_text", clipText);
        values.put("save_date", System.currentTimeMillis());
        values.put("use_date", System.currentTimeMillis());
        // Unlike saveClipText, no duplicate check is made, so the same text can be stored twice.
        db.insert("clip_table", null, values);
    }


    /**
     * idに一致するデータを削除する
     * @param db    Databaseオブジェクト
     * @param pData IDを参照するためのMyClipData
     */
    public static void deleteClipText(SQLiteDatabase db, MyClipData pData) {
        db.delete("clip_table", "_id = ?", new String[]{String.valueOf(pData.getId())});
    }


    /**
     * 複数選択オブジェクトで選択されているIDのデータを削除します<br>
     * Transaction処理が行われます
     * @param db 接続するデータベースオブジェクト
     * @param selected SparseBooleanArray
     */
    public static void deleteRowsClipText(SQLiteDatabase db, SparseBooleanArray selected) {
        try {
            db.beginTransaction();

            // The array maps row _id to selected state, and only keys whose value is true are
            // deleted; the end-to-start walk does not change which rows go.
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    db.delete("clip_table", "_id = ?", new String[]{String.valueOf(selected.keyAt(i))});
                }
            }
            // A failed delete skips this line, so the whole batch rolls back.
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
        }

    }



    /**
     * 項目の並び順を更新します
     * @param db 接続するデータベースオブジェクト
     * @param pList  並べ替え終わったお気に入り項目
     */
    public static void updateSortNum(SQLiteDatabase db, ArrayList<MyClipData> pList) {
        try {
            db.beginTransaction();
            for (int i = 0; i < pList.size(); i++) {
                ContentValues values = new ContentValues();
                // Positions become 1-based sort numbers: the list's first item gets 1 and its
                // third gets 3, so getClipTextListFavorite returns favorites in this list order.
                values.put("sort_num", (i + 1));
                db.update("clip_table", values, "_id = ?", new String[]{String.valueOf(pList.get(i).getId())});
            }
            // All renumbering commits at once; a failure leaves every sort_num as it was.
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
        }

    }


}
