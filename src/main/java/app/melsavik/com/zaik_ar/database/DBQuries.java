/*
 * Supplies the SQLiteOpenHelper that creates chat_table on first open, under the DB_NAME and
 * DB_VERSION constants.
 */
package app.melsavik.com.zaik_ar.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.melsavik.com.zaik_ar.utils.Constants;

public class DBQuries extends SQLiteOpenHelper implements Constants {

    public DBQuries(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Only id has a declared type; the other columns are typeless, which SQLite accepts,
            // so each value keeps whatever type is inserted.
            db.execSQL("CREATE TABLE chat_table" + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "

                    + "room_id, message_key, sender_id, "+
                    "sender_name, sender_email, message, "+
                    "message_type, sending_time );");

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored message and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS chat_table");
        onCreate(db);
    }
}
