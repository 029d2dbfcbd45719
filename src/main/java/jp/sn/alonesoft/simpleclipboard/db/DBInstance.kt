/*
 * Holds one shared writable SQLite connection, opened lazily on demand and reopened by getDb after
 * release closes it.
 */
package jp.sn.alonesoft.simpleclipboard.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object DBInstance {
    private var db: SQLiteDatabase? = null

    fun getDb(context: Context?): SQLiteDatabase {
        // 未接続または閉じていれば書き込み用に開き直す
        if (db == null || !db!!.isOpen) {
            // Context is read only here, so a null context fails only when the connection must be
            // reopened.
            db = MySQLiteOpenHelper(context!!).writableDatabase
        }
        return db!!
    }

    fun release() {
        if (db != null && db!!.isOpen) {
            db!!.close()
            db = null
        }
    }
}
