/*
 * Shows one coaching chat room, whose id comes from DUMRPreferences.getLastChat(), and keeps its
 * message list in step with both the local database and Firebase. getMore rebuilds the shared
 * chatMessages list from local rows in pages of 20. The Firebase child listener appends only
 * messages whose keys the local lookup does not know. Sending, media picking and uploads are
 * handed to the host activity: each call first tries a MainActivity cast and falls back to
 * TeacherMainActivity when that throws. The listener registered in onCreateView is removed in
 * onDestroyView using the same room_filter path.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.ChatAdapter;
import app.melsavik.com.zaik_ar.adapter.ShareMediaAdapter;
import app.melsavik.com.zaik_ar.database.DBHandler;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.model.ModelShareMedia;
import app.melsavik.com.zaik_ar.service.FirebaseService;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.ShareMediaListner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.mritunjay.emojikeyboard.EmojiconGridView;
import in.mritunjay.emojikeyboard.EmojiconsPopup;
import in.mritunjay.emojikeyboard.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the ShareMediaListner for the attachment sheet, so ShareMediaAdapter calls back into the
 * onShare methods below.
 */
public class ChatRoom extends Fragment implements  Constants, ShareMediaListner {
    private EditText ipt_box;
    private ImageView addEmoji, sendActivated, addAttachment;
    private RecyclerView recyclerView;
    /**
     * Backing list of the chat adapter, written both by the Firebase listener and by getMore,
     * which clears and refills it.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private ArrayList<ModelShareMedia> modelShareMedia = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private ShareMediaAdapter shareMediaAdapter;
    private EmojiconsPopup popup;
    private LinearLayoutManager layoutManager;
    private GridLayoutManager shareLayoutManager;
    private InputMethodManager inputMethodManager;
    private RelativeLayout relativeLayout;
    private Dialog mBottomSheetDialog;
    public Dialog dialog_view;
    private Toolbar toolbar, filter;
    private DatabaseReference root, rooms;
    private ChildEventListener listener;
    private Button load_more;
    /**
     * Number of local rows requested, always pagesLoaded times 20, so after the second getMore
     * call it is 40.
     */
    private int rowLimit = 0;
    private int pagesLoaded = 0;
    private String room_filter;
    /**
     * recordDir plus recordName is the output path of the current recording, read again by the
     * stop handler when uploading.
     */
    private String recordDir;
    public Chronometer chrono;
    private Button stop;
    private String recordName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        root = FirebaseDatabase.getInstance().getReference();
        rooms = root.child("coaching");
        DatabaseReference roomRef = rooms.child(DUMRPreferences.getLastChat());
        // Keeps this room's node mirrored locally by the Firebase client so the listener can fire
        // from cached data.
        roomRef.keepSynced(true);
        // The cast throws ClassCastException when the host is not a MainActivity, and the catch
        // then assumes a TeacherMainActivity, which gets different toolbar arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, 3);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 0);
        }
        final View view = inflater.inflate(R.layout.fragment_chat_room, container, false);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        ipt_box = (EditText) view.findViewById(R.id.messageInput);
        addAttachment = (ImageView) view.findViewById(R.id.add_attachment);
        addEmoji = (ImageView) view.findViewById(R.id.add_emoji);
        sendActivated = (ImageView) view.findViewById(R.id.send);
        popup = new EmojiconsPopup(relativeLayout, getContext());
        load_more = (Button) view.findViewById(R.id.show_pre);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        filter = (Toolbar) view.findViewById(R.id.filterIcon);

        // Requires a signed-in Firebase user; the uid is passed so the adapter can tell the user's
        // own messages from others'.
        chatAdapter = new ChatAdapter(getContext(), chatMessages, FirebaseAuth.getInstance().getCurrentUser().getUid());

        layoutManager = new LinearLayoutManager(getContext());
        // Stacks rows from the bottom so a short conversation sits above the input box, as in most
        // chat views.
        layoutManager.setStackFromEnd(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);

        room_filter = DUMRPreferences.getLastChat();

        DUMRMaster.applicationContext.startService(new Intent(DUMRMaster.applicationContext, FirebaseService.class));

        // The returned listener is kept in a field because onDestroyView needs the same instance
        // to unregister it.
        listener = rooms.child(room_filter).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                ChatMessage chat = dataSnapshot.getValue(ChatMessage.class);
                String key = dataSnapshot.getKey();

                // A message is appended only when the local key lookup returns an empty string;
                // any other result means the row is already stored locally and is only logged.
                if (DBHandler.getInstance().chkMessageKey(DUMRMaster.applicationContext,key).equals("")) {
                    // Built without the message key, and the time is turned into a String to match
                    // the constructor used for live messages.
                    ChatMessage chatMessage = new ChatMessage(chat.getSenderUid(), chat.getSenderName(), chat.getSenderEmail(), chat.getMessageText(), String.valueOf(chat.getMessageTime()), chat.getMessageType());
                    chatMessages.add(chatMessage);
                    chatAdapter.notifyDataSetChanged();

                    // Posting defers the scroll until after the adapter change has been laid out;
                    // the target is getItemCount(), one past the last index.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                        }
                    });
                    addMessageBox();
                }else {
                    Log.d("INSERT_RESULT", "Already Exists");
                }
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

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handelEmojiKeyBoard();

            }
        });

        sendActivated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length input is refused, so text made only of spaces is still sent.
                if (ipt_box.getText().toString().length() <= 0) {
                    Toaster.LongToast("Please enter some text!");
                } else {
                    // Valid User Check

                    if (DUMRPreferences.getUserStatus()) {
                        sendMessage(ipt_box.getText().toString(), "text");
                    } else {
                        Toaster.LongToast("Invalid user!");
                    }
                }

            }
        });

        addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Valid User Check
                if (DUMRPreferences.getUserStatus()) {
                    openBottomSheet();
                }else {
                    Toaster.LongToast("Invalid user!");
                }
            }
        });

        popup.setSizeForSoftKeyboard();

        EmojiconsPopup.OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener = new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the soft keyboard also closes the emoji popup, which is shown in the
                // keyboard's place.
                if (popup.isShowing())
                    popup.dismiss();
            }
        };

        popup.setOnSoftKeyboardOpenCloseListener(onSoftKeyboardOpenCloseListener);

        EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                ipt_box.append(emojicon.getEmoji());
            }
        };

        popup.setOnEmojiconClickedListener(onEmojiconClickedListener);

        EmojiconsPopup.OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener = new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Builds a synthetic DEL key press flagged as coming from the soft keyboard, so
                // the EditText deletes one character just as the real backspace key would.
                KeyEvent event = new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                ipt_box.dispatchKeyEvent(event);
            }
        };

        popup.setOnEmojiconBackspaceClickedListener(onEmojiconBackspaceClickedListener);

        PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        };

        popup.setOnDismissListener(onDismissListener);

        popup.setOnSoftKeyboardOpenCloseListener(onSoftKeyboardOpenCloseListener);
        popup.setOnEmojiconClickedListener(onEmojiconClickedListener);
        popup.setOnEmojiconBackspaceClickedListener(onEmojiconBackspaceClickedListener);

        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    ((MainActivity) getActivity()).openDrawer();

                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).openDrawer();
                }

            }
        });

        filter.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        load_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMore();
            }
        });


        // Loads the first page of 20 local messages as soon as the views and listeners are ready.
        getMore();


    }

    /**
     * Toggles the emoji popup: when it is open it is dismissed; when the keyboard is already up it
     * is shown at once; otherwise it is queued as pending and the keyboard is requested.
     */
    public void handelEmojiKeyBoard() {


        if (!popup.isShowing()) {


            if (popup.isKeyBoardOpen()) {

                popup.showAtBottom();


            } else {
                ipt_box.setFocusableInTouchMode(true);
                // The pending show waits for the keyboard that showSoftInput opens next, so the
                // popup can take the keyboard's height.
                popup.showAtBottomPending();
                inputMethodManager = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(ipt_box, InputMethodManager.SHOW_IMPLICIT);

            }
        } else {

            popup.dismiss();

        }
    }

    /**
     * Sends through the host activity's sendMessage into the room held in preferences, then clears
     * the input box whatever the host did.
     */
    private void sendMessage(String message, String type) {

        try {
            ((MainActivity) getActivity()).sendMessage(message, type, DUMRPreferences.getLastChat());
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).sendMessage(message, type, DUMRPreferences.getLastChat());
        }

        ipt_box.setText("");

    }

    /**
     * Each call widens the window by one page and rebuilds the list from scratch rather than
     * appending, so it always holds the newest rowLimit local rows after filtering.
     */
    public void getMore() {
        chatMessages.clear();
        pagesLoaded++;
        rowLimit = pagesLoaded * 20;

        chatMessages.clear();
        // Rows of other rooms are dropped after the query, so the list can hold fewer than
        // rowLimit messages.
        Cursor c = DBHandler.getInstance().getLastMessages(getContext(), rowLimit);

        try {
            // The cursor is walked from its last row back to the first; on an empty cursor the
            // first getString throws, the outer catch ends the loop, and the list stays empty.
            c.moveToLast();
            do {

                if (c.getString(c.getColumnIndex("room_id")).equals(room_filter)) {
                    String sender_id = null;
                    String sender_name = null;
                    String sender_email = null;
                    String message = null;
                    String sending_time = null;
                    String message_type = null;
                    String message_key = null;

                    // A row that fails to read is skipped on its own; the remaining rows are still
                    // loaded.
                    try {
                        sender_id = c.getString(c.getColumnIndex("sender_id"));
                        sender_name = c.getString(c.getColumnIndex("sender_name"));
                        sender_email = c.getString(c.getColumnIndex("sender_email"));
                        message = c.getString(c.getColumnIndex("message"));
                        sending_time = c.getString(c.getColumnIndex("sending_time"));
                        message_type = c.getString(c.getColumnIndex("message_type"));
                        message_key = c.getString(c.getColumnIndex("message_key"));
                        ChatMessage chatMessage = new ChatMessage(sender_id, sender_name, sender_email, message, sending_time, message_type, message_key);

                        chatMessages.add(chatMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("DATA_TYPE", "Data with no mating room");
                }

            } while (c.moveToPrevious());
        } catch (Exception e) {
            e.printStackTrace();
        }


        chatAdapter.notifyDataSetChanged();

        // Recomputed after each page so the load-more button hides once every stored message of
        // the room is shown.
        getTotalMessageCount();

        // Only the first page scrolls to the newest message; later pages replace the data without
        // forcing a scroll.
        if (pagesLoaded == 1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                }
            });
        }

    }

    /**
     * Counts every locally stored row of this room and shows load_more only if that exceeds what
     * the adapter shows; for example 45 stored rows with 40 shown makes it visible, and 40 with 40
     * hides it.
     */
    private void getTotalMessageCount() {
        ArrayList<String> counts = new ArrayList<>();
        Cursor c = DBHandler.getInstance().getAllMessages(getContext());
        try {
            c.moveToLast();
            do {

                if (c.getString(c.getColumnIndex("room_id")).equals(room_filter)) {
                    String sender_id;

                    try {
                        sender_id = c.getString(c.getColumnIndex("sender_id"));
                        counts.add(sender_id);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("DATA_TYPE", "Data with no mating room");
                }

            } while (c.moveToPrevious());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Compares with the adapter count, which includes messages appended live by the Firebase
        // listener.
        if (counts.size() > chatAdapter.getItemCount()) {
            load_more.setVisibility(View.VISIBLE);
        } else {
            load_more.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a full-width dialog pinned to the bottom of the window, holding a four-column grid of
     * attachment types; a new dialog and adapter are made on every call.
     */
    public void openBottomSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottom_attach_file_sheet, null);

        RecyclerView shareRecyclerView = (RecyclerView) view.findViewById(R.id.share_recycler);

        mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        mBottomSheetDialog.show();

        shareMediaAdapter = new ShareMediaAdapter(getContext(), modelShareMedia, this);
        shareLayoutManager = new GridLayoutManager(getContext(), 4);

        shareRecyclerView.setLayoutManager(shareLayoutManager);
        shareRecyclerView.setHasFixedSize(true);
        shareRecyclerView.setItemViewCacheSize(20);
        shareRecyclerView.setDrawingCacheEnabled(true);
        shareRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        shareRecyclerView.setItemAnimator(new DefaultItemAnimator());
        shareRecyclerView.setAdapter(shareMediaAdapter);

        // Filled after the adapter is attached so notifyDataSetChanged reaches the grid that is
        // now showing.
        insertShareData();

    }

    /**
     * Clearing first stops the four entries from piling up when the sheet is opened again, since
     * the list is a field reused across calls.
     */
    private void insertShareData() {
        modelShareMedia.clear();
        ModelShareMedia modelShare = new ModelShareMedia();
        modelShare.setImage(R.drawable.share_ic_image);
        modelShare.setValue("Image");

        ModelShareMedia modelShareV = new ModelShareMedia();
        modelShareV.setImage(R.drawable.share_ic_video);
        modelShareV.setValue("Video");

        ModelShareMedia modelShareD = new ModelShareMedia();
        modelShareD.setImage(R.drawable.share_ic_file);
        modelShareD.setValue("Document");

        ModelShareMedia modelShareA = new ModelShareMedia();
        modelShareA.setImage(R.drawable.share_ic_audio);
        modelShareA.setValue("Audio");

        // Added in the order Image, Video, Document, Audio, giving each entry a fixed position in
        // the grid.
        modelShareMedia.add(modelShare);
        modelShareMedia.add(modelShareV);
        modelShareMedia.add(modelShareD);
        modelShareMedia.add(modelShareA);

        shareMediaAdapter.notifyDataSetChanged();
    }


    public void addMessageBox() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
            }
        });
    }

    /**
     * Starts recording from the microphone at once and shows a non-cancelable dialog, so only its
     * stop or delete button ends the recording; on any setup failure the recorder is released and
     * no dialog is shown.
     */
    public void showRecordDialog(){
        dialog_view = new Dialog(getContext());
        dialog_view.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_view.setCancelable(false);
        dialog_view.setContentView(R.layout.record_audio);


        final MediaRecorder mediaRecorder = new MediaRecorder();

        if (DUMRMaster.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)){
            String storage = Environment.getExternalStorageDirectory().toString();

            // Recordings go into a fixed folder under external storage; mkdirs leaves an existing
            // folder as it is.
            recordDir = storage + File.separator +"ZAIK AR" + File.separator;

            // Each recording gets a random prefix followed by "audio.mp3", which makes a new file
            // name per recording.
            recordName = RandomUtil.getInstance().randomUUID(5,2)+"audio"+".mp3";

            File dir = new File(recordDir);
            dir.mkdirs();

            // MediaRecorder needs source, output format, encoder and output file set in this order
            // before prepare and start, or it throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordDir+recordName);

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();

            } catch (IOException e) {
                Log.e("CHAT_ROOM_MEDIA_ERROR", "prepare() failed");
                mediaRecorder.release();
                Toaster.LongToast("Recording failed!");
                return;
            }


        }else {
            Toaster.LongToast("This device doesn't have a mic!");
            mediaRecorder.release();
            return;
        }

        chrono = (Chronometer) dialog_view.findViewById(R.id.chronos);
        stop = (Button) dialog_view.findViewById(R.id.stop);
        ImageView delete = (ImageView) dialog_view.findViewById(R.id.delete);

        // Stops and frees the recorder before uploading, so the file is finished before the host
        // activity reads it as a "voice" message.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                chrono.stop();
                dialog_view.dismiss();
                try {
                    ((MainActivity) getActivity()).uploadMessageFile(new File(recordDir+recordName), "voice");
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).uploadMessageFile(new File(recordDir+recordName), "voice");
                }
            }
        });

        // Tears the recorder down the same way as stop but uploads nothing.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                chrono.stop();
                dialog_view.dismiss();
            }
        });
        // The chronometer starts when the dialog is shown, just after recording began, so it
        // tracks the recording length.
        chrono.start();
        dialog_view.show();
    }

    /**
     * Each share callback ignores pos, hands picking to the host activity, then closes the sheet.
     */
    @Override
    public void onShareImageClicked(int pos) {

        try {
            ((MainActivity) getActivity()).onPickPhoto();
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).onPickPhoto();
        }
        mBottomSheetDialog.dismiss();
    }

    @Override
    public void onShareVideoClicked(int pos) {

        try {
            ((MainActivity) getActivity()).pickMessageVideo();
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).pickMessageVideo();
        }
        mBottomSheetDialog.dismiss();
    }

    @Override
    public void onShareDocClicked(int pos) {

        try {
            ((MainActivity) getActivity()).onPickDoc();
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).onPickDoc();
        }
        mBottomSheetDialog.dismiss();
    }

    @Override
    public void onShareAudioClicked(int pos) {

        // Errors thrown while setting up recording are caught so the attachment sheet is still
        // dismissed.
        try {
            showRecordDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBottomSheetDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes, not only on first creation.
        DUMRMaster.getInstance().trackScreenView("PRIVATE CHAT ROOM");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same room path used in onCreateView so Firebase stops delivering
        // messages to a fragment whose views are gone.
        rooms.child(room_filter).removeEventListener(listener);
    }
}
