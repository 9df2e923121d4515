/*
 * Shows the messages of one chat room, read from the local database, and lets the user narrow them
 * by text typed into a search box. The room key comes from DUMRPreferences.getLastChat(). It is
 * used both to listen under the "coaching" node of the Firebase database and to pick matching rows
 * from DBHandler. onCreateView builds the list and registers a child listener that appends
 * incoming messages not yet stored locally. onViewCreated wires the toolbars and search box, then
 * loads stored messages with getMore. The shared chatMessages list backs the adapter, while filter
 * hands the adapter a subset without changing that list.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.ChatAdapter;
import app.melsavik.com.zaik_ar.database.DBHandler;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.service.FirebaseService;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ChatRoomFilter
        extends Fragment
        implements Constants
{

    /**
     * root is the top of the Firebase database; rooms is its "coaching" child, whose children are
     * keyed by room and hold the messages read as ChatMessage.
     */
    private DatabaseReference root, rooms;
    /**
     * Full message list for the room, passed by reference to chatAdapter; getMore and the child
     * listener both write to it, and filter only reads it.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ChatAdapter chatAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbarBack, delete;
    private EditText searchTxt;
    /**
     * Read once in onCreateView; onDestroyView needs this same value to detach the listener from
     * the path it was added on.
     */
    private String room_filter;
    /**
     * Kept so onDestroyView can remove it; otherwise it would keep appending to this list after
     * the views are gone.
     */
    private ChildEventListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        root = FirebaseDatabase.getInstance().getReference();
        rooms = root.child("coaching");
        DatabaseReference roomRef = rooms.child(DUMRPreferences.getLastChat());

        // keepSynced(true) makes the Firebase client keep this room's data cached and refreshed
        // locally, even without an active listener.
        roomRef.keepSynced(true);
        // The host is either MainActivity or TeacherMainActivity; when it is the latter, the first
        // cast throws ClassCastException and the catch repeats the call with the other type.
        try
        {
            ((MainActivity) getActivity()).toggleToolbar(1, 3);
        }
        catch (Exception e)
        {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 3);
        }

        View view = inflater.inflate(R.layout.fragment_chat_room_filter, container, false);

        // The signed-in user's uid goes to the adapter, so getCurrentUser() must not be null when
        // this view is built.
        chatAdapter = new ChatAdapter(getContext(), chatMessages, FirebaseAuth.getInstance().getCurrentUser().getUid());
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);

        delete = (Toolbar) view.findViewById(R.id.toolbarDelete);
        toolbarBack = (Toolbar) view.findViewById(R.id.toolbarBack);
        searchTxt = (EditText) view.findViewById(R.id.searchTxt);
        room_filter = DUMRPreferences.getLastChat();
        // Started with the application context, so the service's lifetime is not tied to this
        // fragment.
        DUMRMaster.applicationContext.startService(new Intent(DUMRMaster.applicationContext, FirebaseService.class));

        listener = rooms.child(room_filter).addChildEventListener(new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                ChatMessage chat = dataSnapshot.getValue(ChatMessage.class);
                String key = dataSnapshot.getKey();
                // Looks the message up by its Firebase key in the local database; only when the
                // lookup returns an empty string is it appended, so messages already stored
                // locally are left to getMore and not shown twice.
                if (DBHandler.getInstance().chkMessageKey(DUMRMaster.applicationContext, key).equals(""))
                {
                    // Built without the key, unlike rows loaded by getMore; messageTime is turned
                    // into a String to fit the constructor.
                    ChatMessage cm = new ChatMessage(chat.getSenderUid(), chat.getSenderName(), chat.getSenderEmail(), chat.getMessageText(), String.valueOf(chat.getMessageTime()), chat.getMessageType());
                    chatMessages.add(cm);
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls so the newly appended message comes into view.
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                }
                else
                {
                    Log.d("INSERT_RESULT", "Already Exists");
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s)
            {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s)
            {
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        toolbarBack.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbarBack.setTitle(R.string.app_name);
        toolbarBack.setTitleTextColor(getResources().getColor(R.color.colorAccent));

        delete.setNavigationIcon(R.drawable.ic_clear);

        delete.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing the text fires afterTextChanged with an empty string, which every
                // message contains, so the full list comes back.
                searchTxt.setText("");
            }
        });

        toolbarBack.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same host check as in onCreateView; replaces this screen with ChatRoom under the
                // tag "CHAT_ROOM".
                try
                {
                    ((MainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                }
                catch (Exception e)
                {
                    ((TeacherMainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                }
            }
        });

        searchTxt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every edit, so the list narrows as each character is typed.
                filter(editable.toString());
            }
        });

        // Runs after the toolbars and search box are wired, filling the list from local storage.
        getMore();
    }


    /**
     * Rebuilds chatMessages from every local row whose room_id equals room_filter.
     */
    public void getMore()
    {
        chatMessages.clear();
        Cursor c = DBHandler.getInstance().getAllMessages(getContext());
        try
        {
            // Walks from the last row back to the first, so the list holds rows in the reverse of
            // the cursor's order. On an empty cursor moveToLast returns false and the first read
            // throws, so the outer catch leaves the list empty.
            c.moveToLast();
            do
            {
                if ((c.getString(c.getColumnIndex("room_id"))).equals(room_filter))
                {
                    // A row whose columns fail to read is skipped here while the loop goes on to
                    // the previous row.
                    try
                    {
                        String sender_id = c.getString(c.getColumnIndex("sender_id"));
                        String sender_name = c.getString(c.getColumnIndex("sender_name"));
                        String sender_email = c.getString(c.getColumnIndex("sender_email"));
                        String message = c.getString(c.getColumnIndex("message"));
                        String sending_time = c.getString(c.getColumnIndex("sending_time"));
                        String message_type = c.getString(c.getColumnIndex("message_type"));
                        String message_key = c.getString(c.getColumnIndex("message_key"));

                        ChatMessage cm = new ChatMessage(sender_id, sender_name, sender_email, message, sending_time, message_type, message_key);

                        chatMessages.add(cm);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.d("DATA_TYPE", "Data with no mating room");
                }
            }
            while (c.moveToPrevious());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs whether or not the loop threw, so the adapter always reflects the cleared or
        // refilled list.
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on message text. With value "ELL", "Hello" is kept because
     * "hello" contains "ell", and "Hi" is dropped. Only the adapter gets the subset; chatMessages
     * is untouched, so a shorter query can widen the list again.
     */
    private void filter(String value)
    {
        ArrayList<ChatMessage> filterChatMessages = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages)
        {
            if (chatMessage.getMessageText().toLowerCase().contains(value.toLowerCase()))
            {
                filterChatMessages.add(chatMessage);
            }
        }
        chatAdapter.filter(filterChatMessages);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records a screen view under "CHAT ROOM FILTER" each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("CHAT ROOM FILTER");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the listener added in onCreateView, using the same room key to reach the same
        // path.
        rooms.child(room_filter).removeEventListener(listener);
    }
}
