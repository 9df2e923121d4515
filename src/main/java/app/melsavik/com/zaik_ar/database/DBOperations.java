/*
 * Performs the raw SQLite work on chat_table for one context. openDB must run before any other
 * call because it assigns the database that add, chkMessageKey and the two query methods use. add
 * stamps each row with the last chat room from preferences, and the query methods hand back live
 * cursors.
 */
package app.melsavik.com.zaik_ar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.utils.Constants;

public class DBOperations implements Constants {

    Context c;
    DBQuries helper;
    SQLiteDatabase db;


    public DBOperations(Context ctx) {
        this.c = ctx;
        helper = new DBQuries(c);
    }

    public DBOperations openDB() {
        try {
            db = helper.getWritableDatabase();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return this;
    }

    public void close() {
        try {
            helper.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public long add(String key, String uid, String sender_email, String name,
                    String message, String time, String type) {
        long res = 0;
        try {
            ContentValues cv = new ContentValues();

            // room_id is not a parameter; it comes from the last chat recorded in preferences at
            // the moment of insert.
            cv.put("room_id", DUMRPreferences.getLastChat());
            cv.put("message_key", key);
            cv.put("sender_id",uid);
            cv.put("sender_name",name);
            cv.put("sender_email",sender_email);
            cv.put("message",message);
            cv.put("sending_time",time);
            cv.put("message_type",type);

            // insert yields the new row id, or -1 when the insert fails; "id" as the null-column
            // hack only matters if cv were empty.
            res = db.insert("chat_table", "id", cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return res;
    }

    public String chkMessageKey( String key) {
        String id = "";

        Cursor c = db.rawQuery("select * from chat_table where message_key=?", new String[] {String.valueOf(key)});

        if (c.moveToFirst())
            do {
                // Column 1 of select * is room_id (id is column 0), so this returns the room of
                // the last matching row, or "" when no row matches.
                id = c.getString(1);
            } while (c.moveToNext());
        c.close();
        db.close();
        return id;
    }

    public Cursor getAllMessages(int limit) {
        String[] columns = new String[] {"room_id","message_key", "sender_id", "sender_name", "sender_email", "message", "message_type", "sending_time"};

        // Ordering by id DESC with the limit passed as text gives the newest rows first; a limit
        // of 20 returns the 20 highest ids.
        return db.query("chat_table", columns, null, null, null, null, "id"+" DESC", String.valueOf(limit));
    }

    public Cursor count() {
        String[] columns = new String[] {"room_id","message_key", "sender_id", "sender_name", "sender_email", "message", "message_type", "sending_time"};

        return db.query("chat_table", columns, null, null, null, null, null, null);
    }

}
