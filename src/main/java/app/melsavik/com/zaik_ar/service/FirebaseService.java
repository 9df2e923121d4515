package app.melsavik.com.zaik_ar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.database.DBHandler;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ChatMessage;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the messages of the open chat room (coaching/<last chat>) copied into the local chat table,
 * which ChatRoom pages from and MainActivity counts unread messages against.
 */
public class FirebaseService extends Service {

    // Database listeners last as long as the process, so each room gets one, however often the
    // service is started.
    private static final Set<String> watchedRooms = new HashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String room = DUMRPreferences.getLastChat();
        if (!room.isEmpty() && watchedRooms.add(room)) {
            FirebaseDatabase.getInstance().getReference().child("coaching").child(room).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    final String key = dataSnapshot.getKey();
                    final ChatMessage chat = dataSnapshot.getValue(ChatMessage.class);
                    // Stored one turn later, so that a chat screen listening to the same room still
                    // finds the key missing and shows the message live.
                    new Handler(Looper.getMainLooper()).post(() -> store(room, key, chat));
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        return START_STICKY;
    }

    private static void store(String room, String key, ChatMessage chat) {
        // The table files every row under the room open now, so only that room's messages are kept.
        if (!room.equals(DUMRPreferences.getLastChat()))
            return;
        DBHandler db = DBHandler.getInstance();
        if (db.chkMessageKey(DUMRMaster.applicationContext, key).equals(""))
            db.storeMessage(DUMRMaster.applicationContext, key, chat.getSenderUid(), chat.getSenderName(), chat.getSenderEmail(),
                    chat.getMessageText(), String.valueOf(chat.getMessageTime()), chat.getMessageType());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
