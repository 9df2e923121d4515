/*
 * Shows a conversation's messages in a RecyclerView, choosing one of ten row layouts from who sent
 * each message and what kind it is (text, image, video, voice or file). getItemViewType maps each
 * message to a type code, onCreateViewHolder inflates the matching layout into a ChatViewHolder,
 * and onBindViewHolder fills in the time label and then, per type, the text, thumbnails, sender
 * avatar and a tap handler. The current user's media is read from the APP_DIRECTORY prefix. Media
 * from others is checked there first; if it is absent, DownloadFileAsync fetches it from the
 * upload server into a folder on external storage and updates the row's badge and progress bar.
 * filter swaps the backing list and redraws all rows.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.Cache;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static app.melsavik.com.zaik_ar.DUMRMaster.applicationContext;
import static app.melsavik.com.zaik_ar.helper.DUMRPreferences.getSenderImage;

/**
 * Adapter class for the chat message list.
 * Contains all the logic to show the messages of a conversation.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> implements Constants {
    /**
     * Used to start viewer activities, load strings for toasts and load the received-image preview
     * through Glide.
     */
    private Context context;
    /**
     * Prefix for local media paths, reset at the start of every bind; the tap listeners read this
     * field when they run, not when they are created.
     */
    private String mFileName;
    /**
     * Compared with each message's sender uid to choose between the SELF and OTHER row families.
     */
    private String userUid;
    /**
     * Held by reference, not copied, so changes the caller makes to the list passed in the
     * constructor or filter show up on the next count or bind.
     */
    private ArrayList<ChatMessage> chats = new ArrayList<>();
    /**
     * Created and set up in the constructor; duration lookups in onBindViewHolder create and
     * release their own short-lived player instead.
     */
    private MediaPlayer mediaPlayer;
    private DatabaseReference root;
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; the
     * values only need to be distinct from each other.
     */
    private final int DATE_HEADER = 33;
    private final int SELF = 1;
    private final int SELF_IMAGE = 2;
    private final int SELF_VIDEO = 3;
    private final int SELF_VOICE = 5;
    private final int SELF_FILE = 6;
    private final int OTHER = 7;
    private final int OTHER_IMAGE = 8;
    private final int OTHER_VIDEO = 9;
    private final int OTHER_VOICE = 11;
    private final int OTHER_FILE = 12;

    /**
     * Constructor for the chat adapter
     *
     * @param context Context of calling activity.
     * @param chats   Arraylist of all the messages.
     * @param uid     Uid of user logged in currently.
     */
    public ChatAdapter(Context context, ArrayList<ChatMessage> chats, String uid) {
        this.context = context;
        this.chats = chats;
        this.userUid = uid;
        // Sets the player's stream to music before any data source is given.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Check the View type for message list
     *
     * @param position Index of message list
     * @return Which type of view should load
     */
    @Override
    public int getItemViewType(int position) {
        //If the current user is the sender of the message
        ChatMessage message = chats.get(position);
        // Each branch tests ownership and the type string together, case-sensitively, so a message
        // from userUid typed "image" gives SELF_IMAGE (2), while "Image" matches no branch; both
        // getSenderUid and getMessageType must be non-null because equals is called on them.
        if (message.getSenderUid().equals(userUid) && message.getMessageType().equals("text")) {
            return SELF;
        } else if (message.getSenderUid().equals(userUid) && message.getMessageType().equals("image")) {
            return SELF_IMAGE;
        } else if (message.getSenderUid().equals(userUid) && message.getMessageType().equals("video")) {
            return SELF_VIDEO;
        } else if (message.getSenderUid().equals(userUid) && message.getMessageType().equals("voice")) {
            return SELF_VOICE;
        } else if (message.getSenderUid().equals(userUid) && message.getMessageType().equals("file")) {
            return SELF_FILE;
        } else if (!message.getSenderUid().equals(userUid) && message.getMessageType().equals("text")) {
            return OTHER;
        } else if (!message.getSenderUid().equals(userUid) && message.getMessageType().equals("image")) {
            return OTHER_IMAGE;
        } else if (!message.getSenderUid().equals(userUid) && message.getMessageType().equals("video")) {
            return OTHER_VIDEO;
        } else if (!message.getSenderUid().equals(userUid) && message.getMessageType().equals("voice")) {
            return OTHER_VOICE;
        } else if (!message.getSenderUid().equals(userUid) && message.getMessageType().equals("file")) {
            return OTHER_FILE;
        }
        // A type string outside the five known ones, from either sender, falls back to SELF and is
        // shown as a plain sent-text bubble.
        return SELF;
    }

    /**
     * Initiate the View Holder by attaching corresponding view
     *
     * @param viewGroup view group of message list.
     * @param viewType  Type of message.
     * @return Holder for the inflated view
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each known type inflates its own layout with attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = null;
        ChatViewHolder viewHolder = null;
        if (viewType == SELF) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_message_sent, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == SELF_IMAGE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.self_image, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == SELF_VIDEO) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.self_video, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == SELF_VOICE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.self_audio, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == SELF_FILE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.self_file, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == OTHER) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_message_recieved, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == OTHER_IMAGE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.other_image, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == OTHER_VIDEO) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.other_video, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == OTHER_VOICE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.other_audio, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else if (viewType == OTHER_FILE) {
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.other_file, viewGroup, false);
            viewHolder = new ChatViewHolder(view);
        } else {
            // Reached only for a code outside the ten above; getItemViewType never returns such a
            // code, so this branch is not reached through this adapter.
            viewHolder = new ChatViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the message at the specified position.
     *
     * @param holder   Holder whose views are updated.
     * @param position Index of the message in the list.
     */
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Rebuilt on every bind, so it always starts as APP_DIRECTORY plus a trailing separator.
        mFileName = APP_DIRECTORY + File.separator;
        final ChatMessage message = chats.get(position);
        @SuppressWarnings("SimpleDateFormat") final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final String today = format.format(new Date());
        Log.d("DATE_COMPARE", today + "  " + compareDate(message.getMessageTime()));
        // A message from today shows only its clock time; any other day shows day, month number
        // and year. Both sides are yyyy-MM-dd strings in local time, so the comparison is by
        // calendar day.
        if (today.equals(compareDate(message.getMessageTime()))) {
            holder.timeText.setText(getTime(message.getMessageTime()));
        } else {
            try {
                // Every day gets the suffix "th" and the month is the 1-based number from
                // getMonth, so day 21 of month 3 reads "21th ,3 " followed by the four-digit year.
                holder.timeText.setText(getDay(message.getMessageTime()) + "th" + " ," + getMonth(message.getMessageTime())
                        + " " + getYear(message.getMessageTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A sent text shows its body; tapping the bubble repeats the full text in a long toast.
        if (holder.getItemViewType() == SELF) {
            // Concatenating with "" makes a null text display as the word "null".
            holder.messageText.setText("" + message.getMessageText());
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toaster.LongToast(message.getMessageText());
                }
            });
        } else if (holder.getItemViewType() == SELF_VOICE) {
            // Voice rows hide the progress bar and show the play icon; the label becomes the clip
            // length when the file exists under the local prefix.
            holder.uploadStatus.setVisibility(View.INVISIBLE);
            holder.play_img.setVisibility(View.VISIBLE);
            if (new File(mFileName + message.getMessageText()).exists()) {
                // MediaPlayer.create returns null when it cannot prepare the source; getDuration
                // then throws, and the catch turns that into the "No file found!" label.
                MediaPlayer mp = MediaPlayer.create(applicationContext, Uri.parse(mFileName + File.separator + message.getMessageText()));
                try {
                    // getDuration is in milliseconds, so 83000 shows as 00:01:23; the temporary
                    // player is released right after the read.
                    holder.messageText.setText("" + getAudioDuration(mp.getDuration()));
                    mp.release();
                } catch (Exception e) {
                    holder.messageText.setText("No file found!");
                }
            } else {
                holder.messageText.setText("No file found!");
            }
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    File file = new File(mFileName + File.separator + message.getMessageText());
                    viewIntent.setDataAndType(Uri.fromFile(file), "audio/*");
                    context.startActivity(viewIntent);
                }
            });

        } else if (holder.getItemViewType() == SELF_FILE) {
            holder.uploadStatus.setVisibility(View.INVISIBLE);
            holder.play_img.setVisibility(View.VISIBLE);
            // The message text is used as a path and only its last segment is shown, so
            // "docs/report.txt" displays as "report.txt".
            File file = new File(message.getMessageText());
            holder.messageText.setText(file.getName());
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    File file = new File(mFileName + File.separator + message.getMessageText());
                    viewIntent.setDataAndType(Uri.fromFile(file), "text/*");
                    context.startActivity(viewIntent);
                }
            });
        } else if (holder.getItemViewType() == SELF_IMAGE) {
            // The download badge is hidden for the current user's images, which are decoded only
            // from the local prefix; Glide shows a spinner while loading and the exclamation
            // drawable if decoding fails.
            holder.down_image.setVisibility(View.INVISIBLE);
            Log.d("TAG_IMAGE", APP_DIRECTORY + File.separator + message.getMessageText());
            try {
                Glide.with(applicationContext)
                        .load(new File(mFileName + message.getMessageText()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform())
                        .into(holder.message_img);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    File file = new File(mFileName + File.separator + message.getMessageText());
                    viewIntent.setDataAndType(Uri.fromFile(file), "image/*");
                    context.startActivity(viewIntent);
                }
            });
        } else if (holder.getItemViewType() == SELF_VIDEO) {
            // The thumbnail is decoded from the local file during the bind; if the file cannot be
            // read the result is null and the image view is cleared.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mFileName + message.getMessageText(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            holder.message_img.setImageBitmap(bitmap);
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    File file = new File(mFileName + File.separator + message.getMessageText());
                    viewIntent.setDataAndType(Uri.fromFile(file), "video/*");
                    context.startActivity(viewIntent);
                }
            });
        } else if (holder.getItemViewType() == OTHER) {
            // Received text rows show the sender's name and text, plus an avatar fetched from the
            // upload server under the value returned by getSenderImage, with bg_circle as the
            // fallback.
            holder.nameText.setText(message.getSenderName());
            holder.messageText.setText("" + message.getMessageText());
            Glide.with(applicationContext)
                    .load("https://media-host.example/android/uploads/" + getSenderImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.bg_circle)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(holder.profileImage);
        } else if (holder.getItemViewType() == OTHER_VOICE || holder.getItemViewType() == OTHER_FILE) {
            final boolean voice = holder.getItemViewType() == OTHER_VOICE;
                Glide.with(applicationContext)
                        .load("https://media-host.example/android/uploads/" + getSenderImage())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.bg_circle)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform())
                        .into(holder.profileImage);
            // getFileSize, called below, posts the remote path and writes the server's reply
            // straight into messageText once it arrives.
            holder.nameText.setText(message.getSenderName());
            //Check file size
            getFileSize(message.getMessageText(), holder.messageText);

            //check file exist or not
            if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                // The badge shows whether the file is already under the local prefix: the mic or
                // file icon when present, the download icon when absent.
                holder.down_image.setImageResource(voice ? R.drawable.ic_mic_purple : R.drawable.ic_file);
            } else {
                holder.down_image.setImageResource(R.drawable.ic_download_purple);
            }
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Existence is checked again at tap time, so a file that was downloaded after
                    // this bind opens instead of downloading again.
                    if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        File file = new File(mFileName + File.separator + message.getMessageText());
                        viewIntent.setDataAndType(Uri.fromFile(file), voice ? "audio/*" : "text/*");
                        context.startActivity(viewIntent);
                    } else {
                        holder.down_image.setImageResource(R.drawable.ic_download_purple);
                        String url = "https://media-host.example/android/uploads/" + message.getMessageText();
                        // If the file is absent, it is fetched from the upload server under the
                        // message's own type, which decides the badge drawable set once the
                        // download finishes.
                        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(holder.down_image,
                                holder.uploadStatus, message.getMessageText(), message.getMessageType());
                        downloadFileAsync.execute(url);

                    }
                }
            });
        } else if (holder.getItemViewType() == OTHER_IMAGE) {
            // Received image rows load the same avatar as the other received types.
            Glide.with(applicationContext)
                    .load("https://media-host.example/android/uploads/" + getSenderImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.bg_circle)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(holder.profileImage);
            holder.nameText.setText(message.getSenderName());
            //check file exist or not
            if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                // With the image on disk the badge is hidden; the preview below is still always
                // loaded from the server URL, not from the local file.
                holder.down_image.setVisibility(View.INVISIBLE);
            } else {
                holder.down_image.setImageResource(R.drawable.ic_download_purple);
            }
            try {
                Glide.with(context)
                        .load("https://media-host.example/android/uploads/" + message.getMessageText())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform())
                        .into(holder.message_img);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        File file = new File(mFileName + File.separator + message.getMessageText());
                        viewIntent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(viewIntent);
                    } else {
                        holder.down_image.setImageResource(R.drawable.ic_download_purple);
                        String url = "https://media-host.example/android/uploads/" + message.getMessageText();
                        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(holder.down_image,
                                holder.uploadStatus, message.getMessageText(), "image");
                        downloadFileAsync.execute(url);
                    }
                }
            });
        } else if (holder.getItemViewType() == OTHER_VIDEO) {
            Glide.with(applicationContext)
                    .load("https://media-host.example/android/uploads/" + getSenderImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.bg_circle)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(holder.profileImage);
            holder.nameText.setText(message.getSenderName());
            // First shows whatever frame the cache holds under the message text, before any local
            // or remote frame is looked up.
            holder.message_img.setImageBitmap(Cache.getInstance().getLru().get(message.getMessageText()));
            //check file exist or not
            if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                // With the file on disk the badge becomes a play icon, and a thumbnail made from
                // the local file replaces the cached frame if one can be decoded.
                holder.down_image.setImageResource(R.drawable.ic_play_button);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mFileName + message.getMessageText(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null)
                    holder.message_img.setImageBitmap(bitmap);
            } else {
                // Without the file, a preview frame is pulled from the remote video off the UI
                // thread; doInBackground returns null on any failure, and onPostExecute only
                // caches and shows a frame that is not null.
                holder.down_image.setImageResource(R.drawable.ic_download_purple);
                // Load a preview frame of the remote video and cache it
                @SuppressLint("StaticFieldLeak")
                AsyncTask<Void, Void, Bitmap> thread = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        Bitmap bitmap = null;
                        String videoPath = "https://media-host.example/android/uploads/" + File.separator + message.getMessageText();
                        Log.d("VIDEO_PATH", videoPath);
                        MediaMetadataRetriever mediaMetadataRetriever = null;
                        try {
                            mediaMetadataRetriever = new MediaMetadataRetriever();
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // An empty header map is passed; this overload of setDataSource
                            // accepts a network URL.
                            mediaMetadataRetriever.setDataSource(videoPath, headers);
                            // With no time argument the retriever picks a representative frame
                            // itself.
                            bitmap = mediaMetadataRetriever.getFrameAtTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (mediaMetadataRetriever != null) {
                                try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
                            }
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (bitmap != null) {
                            // Cached under the message text, so later binds of the same message
                            // show it straight away through the cache lookups in this branch.
                            Cache.getInstance().getLru().put(message.getMessageText(), bitmap);
                            holder.message_img.setImageBitmap(bitmap);
                        }
                    }
                };
                thread.execute();
            }
            // Runs after the branches above, so a cached frame takes precedence over the thumbnail
            // made from the local file.
            if (Cache.getInstance().getLru().get(message.getMessageText()) != null)
                holder.message_img.setImageBitmap(Cache.getInstance().getLru().get(message.getMessageText()));
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkFileExist(new File(mFileName + message.getMessageText())) > 0) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        File file = new File(mFileName + File.separator + message.getMessageText());
                        viewIntent.setDataAndType(Uri.fromFile(file), "video/*");
                        context.startActivity(viewIntent);
                    } else {
                        holder.down_image.setImageResource(R.drawable.ic_download_purple);
                        String url = "https://media-host.example/android/uploads/" + message.getMessageText();
                        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(holder.down_image,
                                holder.uploadStatus, message.getMessageText(), "video");
                        // Downloads under the literal "video" type, so onPostExecute switches the
                        // badge drawable to the play button when the download finishes.
                        downloadFileAsync.execute(url);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is held at the moment; filter can replace it.
        return chats.size();
    }

    //get audio file duration
    private static String getAudioDuration(long millis) {
        // Splits milliseconds into whole hours, minutes within the hour and seconds within the
        // minute: 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, formatted as
        // 01:02:05. Hours above 99 print with more digits.
        String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return time;
    }

    //get file lenght
    private void getFileSize(String messages, final TextView text) {
        // Posts one form field, url, holding the upload-server path of the message's file, and on
        // success puts the response body as-is into the given TextView. On any error it only shows
        // the check-internet toast and leaves the label as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://media-host.example/android/getFileSize.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        text.setText(response);
                        Log.d("TAG_FILE_SIZE", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(context.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("url", "https://media-host.example/android/uploads/" + messages);
                return params;
            }
        };
        // Caching is off, so every bind asks the server again.
        stringRequest.setShouldCache(false);
        // Goes on the shared queue from DUMRMaster; Volley delivers both callbacks on the main
        // thread, where touching the TextView is allowed.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Returns 1 when the file exists and -1 when it does not; callers test for a value above 0, so
     * only these two values matter.
     */
    private long checkFileExist(File file) {
        if (file.exists()) {
            return 1;
        } else {
            return -1;
        }
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        View parent = itemView.findViewById(R.id.parent);
        TextView messageText = (TextView) itemView.findViewById(R.id.text_message_body);
        TextView timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        TextView nameText = (TextView) itemView.findViewById(R.id.text_message_name);
        ImageView profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        ProgressBar uploadStatus = (ProgressBar) itemView.findViewById(R.id.progress);
        ImageView play_img = (ImageView) itemView.findViewById(R.id.play_img);
        ImageView message_img = (ImageView) itemView.findViewById(R.id.image_view);
        ImageView down_image = (ImageView) itemView.findViewById(R.id.download);

        private ChatViewHolder(View itemView) {
            super(itemView);
        }
    }

    //File Downloader
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Badge and progress bar of the row that started the download, the name used both in the
         * server URL and on disk, and the message type that picks the final drawable.
         */
        ImageView downimage;
        ProgressBar pb;
        String filename, type;

        public DownloadFileAsync(ImageView downimage, ProgressBar progress,
                                 String messageText, String type) {
            this.downimage = downimage;
            this.pb = progress;
            this.filename = messageText;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download: hides the badge and shows the progress
            // bar.
            super.onPreExecute();
            downimage.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                Log.d("FILE_URL", aurl[0]);
                conexion.connect();
                // Used as the divisor for the percentage below; after 1024 of 4096 bytes the bar
                // is set to 25.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                String root = Environment.getExternalStorageDirectory().toString();
                // Files are written to a "ZAIK AR" folder on external storage, which is created
                // together with its parents if it is absent.
                String dirPath = root + File.separator + "ZAIK AR" + File.separator;
                File filedir = new File(dirPath);
                if (!filedir.exists())
                    filedir.mkdirs();
                File outFile = new File(dirPath + File.separator + filename);
                // Canonical paths resolve ".." and links, so a name that would land outside the
                // folder, such as "../x", is rejected before anything is opened or written.
                if (!outFile.getCanonicalPath().startsWith(filedir.getCanonicalPath() + File.separator)) {
                    Log.d("ANDRO_ASYNC", "Invalid file name: " + filename);
                    return null;
                }
                // The URL is opened a second time for the body; the first connection is used only
                // to read the length.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(outFile);

                // Copies in 1 KB chunks and publishes the running percentage after each one.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure is only printed; the method returns null either way, so
                // onPostExecute still runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percentage string published by doInBackground.
            Log.d("ANDRO_ASYNC", progress[0]);
            pb.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            // Sets the drawable for voice, video or file; other types, including "image", get
            // none. The badge's visibility is not changed here, so it stays as onPreExecute left
            // it, and then the progress bar is hidden.
            if (type.equals("voice")) {
                downimage.setImageResource(R.drawable.ic_mic_purple);
            } else if (type.equals("video")) {
                downimage.setImageResource(R.drawable.ic_play_button);
            } else if (type.equals("file")) {
                downimage.setImageResource(R.drawable.ic_file);
            }
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Convert timestamp to the corresponding date
     *
     * @param dateInMilliseconds Input timestamp as a long value
     * @return Date value corresponding to the timestamp
     */
    private static String compareDate(long dateInMilliseconds) {
        String dateFormat = "yyyy-MM-dd";
        // DateFormat uses the device's default time zone, so two timestamps give the same string
        // when they fall on the same local calendar day.
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    private static String getTime(long dateInMilliseconds) {
        // hh is the 12-hour clock and a is the AM/PM marker, so 15:07:45 shows as 03:07:45 PM,
        // with the marker text depending on the locale.
        String dateFormat = "hh:mm:ss a";
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    private static String getYear(long dateInMilliseconds) {
        String dateFormat = "yyyy";
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    private static String getMonth(long dateInMilliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMilliseconds);
        // Calendar.MONTH counts from zero, so one is added: January gives "1" and December "12",
        // with no leading zero.
        int month = cal.get(Calendar.MONTH) + 1;
        return String.valueOf(month);
    }

    private static String getDay(long dateInMilliseconds) {
        // dd pads to two digits, so the fifth day of a month gives "05".
        String dateFormat = "dd";
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    public void filter(ArrayList<ChatMessage> filterdList) {
        // Replaces the list by reference and redraws every row; a position taken before the call
        // may point at a different message afterwards.
        this.chats = filterdList;
        notifyDataSetChanged();
    }

}
