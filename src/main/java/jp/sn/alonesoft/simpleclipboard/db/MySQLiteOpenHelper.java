/*
 * Creates and opens the app's SQLite database, which holds a single clip table. Column names and
 * default values are public constants so that query code can build statements from them. onCreate
 * runs the create statement only when the database file is first made, and onUpgrade does nothing
 * at version 1.
 */
package jp.sn.alonesoft.simpleclipboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "snalonesoftsimpleclipboard.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_CLIP = "clip_table";
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_SAVE_DATE = "save_date";
    public static final String COLUMN_USE_DATE = "use_date";
    public static final String COLUMN_CLIP_TEXT = "clip_text";
    public static final String COLUMN_FAV_FLG = "fav_flg";
    public static final String COLUMN_SORT_NUM = "sort_num";
    public static final String COLUMN_FAV_TIME = "fav_time";

    /**
     * Same value as the sort_num column default, so rows inserted without a sort number end up
     * with it.
     */
    public static final int DEFAULT_SORT_NUM = 1000000;

    /**
     * Values stored in fav_flg. The column default of 0 means new rows start as not favorite.
     */
    public static final int FAVORITE_ON = 1;
    public static final int FAVORITE_OFF = 0;

    /**
     * The id column autoincrements, so ids of deleted rows are not handed out again.
     */
    private static final String CREATE_CLIP_TABLE =
            "create table "
                    + TABLE_CLIP + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_CLIP_TEXT + " text, "
                    + COLUMN_SAVE_DATE + " integer, "
                    + COLUMN_USE_DATE + " text, "
                    + COLUMN_FAV_FLG + " integer default 0 , "
                    + COLUMN_SORT_NUM + " integer default 1000000 , "
                    + COLUMN_FAV_TIME + " integer default 0 "
                    + ")";

    public static final int MAX_CLIP_NUMBER = 200;

    public MySQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CLIP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
