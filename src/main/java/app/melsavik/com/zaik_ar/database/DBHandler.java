/*
 * Lazily created single instance through which chat messages are stored and read; each call makes
 * a new DBOperations for the given context, opens the writable database and delegates to it. Only
 * storeMessage closes it, and returned cursors stay open for the caller to read and close.
 */
package app.melsavik.com.zaik_ar.database;

import android.content.Context;
import android.database.Cursor;

public class DBHandler {

    private long result;
    private static volatile DBHandler Instance = null;

    /**
     * Double-checked locking: the volatile read skips the lock once an instance exists, and the
     * recheck inside the lock stops two threads from both creating one.
     */
    public static DBHandler getInstance() {
        DBHandler localInstance = Instance;
        if (localInstance == null) {
            synchronized (DBHandler.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new DBHandler();
                }
            }
        }
        return localInstance;
    }

    public synchronized long storeMessage(Context context, String message_id, String sender_id,String sender_name,String sender_email,
                                          String message, String time, String type) {
        DBOperations db = new DBOperations(context);
        db.openDB();
        result = db.add( message_id,  sender_id, sender_email, sender_name,
                message,  time,  type);
        db.close();
        return result;
    }

    public String chkMessageKey(Context context,String key){
        DBOperations db = new DBOperations(context);
        db.openDB();
        return db.chkMessageKey(key);
    }

    public Cursor getLastMessages(Context context, int limit) {

        DBOperations db = new DBOperations(context);
        db.openDB();
        return db.getAllMessages(limit);

    }


    /**
     * Returns every stored row, with no ordering and no limit.
     */
    public Cursor getAllMessages(Context context) {
        DBOperations db = new DBOperations(context);
        db.openDB();
        return db.count();

    }
}
