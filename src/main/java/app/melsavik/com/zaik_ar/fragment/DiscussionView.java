/*
 * Displays one discussion whose title, body, author, time, view count, tag ids and id are read
 * from DUMRPreferences, then loads its media, latest comments and full comment list from the
 * server with Volley POST requests keyed by that discussion id. Each JSON response clears and
 * refills the list that backs its adapter, then notifies the adapter. A new comment goes out as a
 * plain form POST when no image is attached, or as a multipart upload when one is. The picked
 * image path arrives as an EventBus event and is held in path, where "1" means no attachment.
 * Adapter callbacks open bottom-sheet dialogs for images and the full comment list, or open the
 * tag screen; EventBus registration lasts from onCreateView to onDestroyView.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.DiscussionCommentAdapter;
import app.melsavik.com.zaik_ar.adapter.MediaAdapter;
import app.melsavik.com.zaik_ar.adapter.TagsAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.DateUtil;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.model.ModelDiscussionComment;
import app.melsavik.com.zaik_ar.model.ModelMedia;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.FoldingAdapterListner;
import app.melsavik.com.zaik_ar.utils.TagsAdapterListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single discussion with its tags, media and comments.
 */

public class DiscussionView extends Fragment implements Constants, FoldingAdapterListner, AdapterListner, TagsAdapterListner {

    /**
     * Holds the attachment preview; it is visible only while path holds a picked file, and hidden
     * whenever path is reset to "1".
     */
    private LinearLayout media_cell;
    /**
     * Keeps the delegate of the most recent multipart upload; it is assigned inline while that
     * upload request is built.
     */
    private UploadStatusDelegate uploadDelegate;
    private WebView title, content;
    private TextView totalViews, time, name;
    private ImageView profile_img, preview_img, del_pre_img, close;
    private RecyclerView recycler, mediaRecyclerView, tagsRecyclerView, allCommentsRecycler;
    private LinearLayoutManager layoutManager, allLinearLayoutManager, mediaLayoutmanager, tagsLayoutManager;
    /**
     * Backs commentAdapter with the latest comments from getLastData; showResponse clears and
     * refills it in place on every response.
     */
    private ArrayList<ModelDiscussionComment> modelLastComments = new ArrayList<>();
    /**
     * Backs allCommentAdapter in the bottom sheet; showAllComments clears and refills it, and
     * onRowClicked indexes into it.
     */
    private ArrayList<ModelDiscussionComment> modelAllComments = new ArrayList<>();
    private ArrayList<ModelMedia> modelMedia = new ArrayList<>();
    /**
     * Known tag id and name pairs loaded from preferences in onCreateView; getTagName searches it
     * to turn this discussion's tag ids into names.
     */
    private ArrayList<ModelCourses> modelCourses = new ArrayList<>();
    /**
     * Tags of this discussion, built by getFilterList and shown by tagsAdapter; onTagClicked reads
     * the tapped tag's id from it by position.
     */
    private ArrayList<ModelCourses> tags = new ArrayList<>();
    private EditText commentText;
    private Button commnt, add_file, see_all_comment;
    private MediaAdapter mediaAdapter;
    private TagsAdapter tagsAdapter;
    private DiscussionCommentAdapter commentAdapter, allCommentAdapter;
    /**
     * Holds the latest comment-image dialog; each call to openCommentImageSheet replaces it with a
     * new one.
     */
    private Dialog mCommentSheet;
    /**
     * Local path of the image to attach, or the sentinel "1" when nothing is attached; addComment
     * picks a form POST or a multipart upload by comparing against "1".
     */
    private String path;
    /**
     * Notification settings applied to every multipart comment upload; they are set once in
     * onCreateView.
     */
    private UploadNotificationConfig config = new UploadNotificationConfig();

    /**
     * Registers for EventBus, sets the host toolbar, binds the views, wires each RecyclerView to
     * its adapter and list, loads the tag lookup and resets the attachment state; the network
     * loads wait for onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus throws if a subscriber registers twice, so the check guards the case where the
        // view is rebuilt while this fragment instance survives.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The host is either a MainActivity or a TeacherMainActivity; when the first cast throws
        // ClassCastException the catch branch uses the teacher host and its discussion toolbar.
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, STUDENT_DISCUSSION);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, TEACHER_DISCUSSION);
        }
        View view = inflater.inflate(R.layout.fragment_discussion_view, container, false);

        media_cell = view.findViewById(R.id.media_cell);
        totalViews = view.findViewById(R.id.total_views);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        time = view.findViewById(R.id.time);
        name = view.findViewById(R.id.name);

        profile_img = view.findViewById(R.id.profile_img);
        preview_img = view.findViewById(R.id.img);
        del_pre_img = view.findViewById(R.id.del_img);

        tagsRecyclerView = view.findViewById(R.id.tags_recycler);
        recycler = view.findViewById(R.id.recycler);
        mediaRecyclerView = view.findViewById(R.id.media_list);

        close = view.findViewById(R.id.close);
        commnt = view.findViewById(R.id.answer);
        add_file = view.findViewById(R.id.add_file);
        see_all_comment = view.findViewById(R.id.see_all);

        commentText = view.findViewById(R.id.comment_input);

        layoutManager = new LinearLayoutManager(getContext());
        mediaLayoutmanager = new LinearLayoutManager(getContext());
        tagsLayoutManager = new LinearLayoutManager(getContext());

        // The adapters keep references to these field lists, so later code must change the same
        // lists in place with clear and add, then notify, rather than assigning new lists.
        mediaAdapter = new MediaAdapter(getContext(), modelMedia, this);
        commentAdapter = new DiscussionCommentAdapter(getContext(), modelLastComments, this);
        // Both comment adapters report row clicks to this fragment through the same listener
        // methods.
        allCommentAdapter = new DiscussionCommentAdapter(getContext(), modelAllComments, this);
        tagsAdapter = new TagsAdapter(getContext(), tags, this);

        // Comments scroll vertically, while media and tags are laid out as horizontal strips.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mediaLayoutmanager.setOrientation(RecyclerView.HORIZONTAL);
        tagsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // setHasFixedSize lets the RecyclerView skip measuring itself again when item changes do
        // not alter its own size.
        recycler.setHasFixedSize(true);
        recycler.setDrawingCacheEnabled(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(commentAdapter);

        mediaRecyclerView.setHasFixedSize(true);
        mediaRecyclerView.setDrawingCacheEnabled(true);
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaRecyclerView.setLayoutManager(mediaLayoutmanager);
        mediaRecyclerView.setAdapter(mediaAdapter);

        tagsRecyclerView.setHasFixedSize(true);
        tagsRecyclerView.setDrawingCacheEnabled(true);
        tagsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tagsRecyclerView.setLayoutManager(tagsLayoutManager);
        tagsRecyclerView.setAdapter(tagsAdapter);

        // Must be loaded before getFilterList runs in onViewCreated, because getTagName looks up
        // names in this list.
        modelCourses = DUMRPreferences.getTagsList();

        // Every upload status shows the same title and launcher icon, plays a ringtone, and clears
        // the notification once the user acts on it.
        config.setTitleForAllStatuses("Adding Comment")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);

        // Starts with no attachment: "1" is the sentinel that addComment checks, and the preview
        // cell is hidden to match it.
        path = "1";
        media_cell.setVisibility(View.GONE);
        return view;
    }

    /**
     * Fills the header from the discussion saved in preferences, wires the buttons, then starts
     * the image, tag, media and comment loads.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("TAG_DISS_PRO__IMG", DUMRPreferences.getDiscussionProfileImg());
        // Title and body pass through htmlText before being wrapped in markup, so any markup
        // inside the stored text is shown as literal characters instead of being rendered by the
        // WebView.
        title.loadData("<html><body><p><b>" + htmlText(DUMRPreferences.getDiscussionTitle()) + "</b></html></body>", "text/html", "utf-8");
        content.loadData("<html><body><p align=\"justify\">" + htmlText(DUMRPreferences.getDiscussionCotent()) + "</p></body></html>", "text/html", "utf-8");
        totalViews.setText("Total Views : " + DUMRPreferences.getDiscussionTotalViews());
        name.setText(DUMRPreferences.getDiscussionName());
        // The stored timestamp is turned into a relative label by DateUtil.
        time.setText(DateUtil.convertTimeStampintoAgo(DUMRPreferences.getDiscussionTime()));

        // Closing replaces this screen with a new Discussion list through whichever host activity
        // is present, using the same cast fallback as the toolbar.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).transctFragment(new Discussion(), "DISCUSSION");
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).transctFragment(new Discussion(), "DISCUSSION");

                }
            }
        });

        commnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check looks at the untrimmed text, while the text handed to addComment
                // is trimmed.
                if (commentText.getText().toString().length() <= 0)
                    Toaster.LongToast("Please enter some text!");
                else {
                    addComment(commentText.getText().toString().trim());
                }
            }
        });


        see_all_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet opens only when the latest-comments list has items; the full list is
                // fetched again when the sheet opens.
                if (modelLastComments.size() > 0)
                    openCommentSheet();
                else
                    Toaster.LongToast("No comments found!");
            }
        });

        add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker runs in the host activity; the chosen file comes back to this
                // fragment through onEvent.
                requestImageFile();
            }
        });

        del_pre_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the preview restores the "1" sentinel, so the next post goes out as
                // plain form data without the file.
                path = "1";
                media_cell.setVisibility(View.GONE);
            }
        });

        // All five loads share one try block, so an exception thrown by an earlier call skips the
        // calls after it; the three requests themselves complete asynchronously in any order.
        try {
            showProfilePic();
            getFilterList();
            getLastData();
            getAllComments();
            getAllMedias();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for null, otherwise the text with HTML special characters escaped;
     * for example "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String htmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * Loads the author's image file named in preferences from the server's uploads folder; the
     * application context is passed to Glide, and the progress drawable is shown while loading and
     * on failure.
     */
    private void showProfilePic() {
        Glide.with(DUMRMaster.applicationContext)
                .load("https://app-server.example/android/uploads/" + DUMRPreferences.getDiscussionProfileImg())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.progress_animation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profile_img);

    }

    /**
     * Splits the stored comma-separated tag ids, dropping whitespace around each comma, so "3, 7
     * ,9" gives "3", "7" and "9"; each id becomes a ModelCourses entry carrying the id and its
     * name from getTagName, appended to tags before one notify.
     */
    private void getFilterList() {
        List<String> items = Arrays.asList(DUMRPreferences.getDiscussionTag().split("\\s*,\\s*"));
        for (int i = 0; i < items.size(); i++) {
            ModelCourses tag = new ModelCourses();
            tag.setCourseName(getTagName(items.get(i)));
            tag.setCourseId(items.get(i));
            Log.d("TAG_FILTER", items.get(i) + "   ");
            tags.add(tag);
        }
        tagsAdapter.notifyDataSetChanged();


    }

    /**
     * Linear search of modelCourses by course id; the first match wins and an unknown id yields an
     * empty name. Calls equals on each stored id, so stored ids must not be null.
     */
    private String getTagName(String id) {

        for (int i = 0; i < modelCourses.size(); i++) {
            if (modelCourses.get(i).getCourseId().equals(id)) {
                return modelCourses.get(i).getCourseName();
            }
        }
        return "";
    }


    /**
     * POSTs the discussion id and hands the raw body to showMediaResponse; Volley delivers both
     * callbacks on the main thread, so the handlers can touch views and adapters directly.
     */
    private void getAllMedias() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/android/getDiscussionMedia.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showMediaResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", DUMRPreferences.getDiscussionId());
                return params;
            }
        };
        // Caching is off so each call reaches the server and a reopened discussion gets current
        // data.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Fetches the latest comments for the header list; addComment calls it again after a
     * successful post to refresh that list.
     */
    private void getLastData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/android/getDiscussionLastComments.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", DUMRPreferences.getDiscussionId());
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Asks the host activity to open its image picker, trying MainActivity first and falling back
     * to TeacherMainActivity when that cast fails.
     */
    private void requestImageFile() {
        try {
            ((MainActivity) getActivity()).pickCommentPhoto();
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).pickCommentPhoto();
        }
    }

    /**
     * Parses the response as a JSON array into modelLastComments. Unparsable text leaves the list
     * empty, and an element missing any of the seven keys is skipped on its own while the rest are
     * still added.
     */
    private void showResponse(String response) {
        // Clearing first means a failed parse leaves an empty list rather than comments from an
        // earlier response.
        modelLastComments.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelDiscussionComment modelComment = new ModelDiscussionComment();
                    modelComment.setId(obj.getString("id"));
                    modelComment.setName(obj.getString("user_name"));
                    modelComment.setEmail(obj.getString("user_email"));
                    modelComment.setImg(obj.getString("user_img"));
                    modelComment.setComnt(obj.getString("user_commnt"));
                    modelComment.setMedia(obj.getString("comment_media"));
                    modelComment.setTime(obj.getString("time"));
                    modelLastComments.add(modelComment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The toast fires on an empty result, but the adapter is still notified so old rows
        // disappear.
        if (modelLastComments.size() == 0) {
            Toaster.LongToast("No comments found!");
        }

        commentAdapter.notifyDataSetChanged();
    }


    /**
     * Parses the media array into modelMedia, keeping each entry's id and the file name later
     * appended to the uploads URL; bad elements are skipped and, unlike the comment parsers, an
     * empty result shows no toast.
     */
    private void showMediaResponse(String response) {
        modelMedia.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelMedia media = new ModelMedia();
                    media.setId(obj.getString("id"));
                    media.setLink(obj.getString("file"));
                    modelMedia.add(media);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }


    /**
     * Sends a comment for the current discussion as the current user. With path equal to "1" it
     * sends a form POST; otherwise it sends a multipart upload of the file at path under the field
     * "image", with the same text parameters.
     */
    private void addComment(String comment) {
        Toaster.LongToast("Posting comment....");
        if (path.equals("1")) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/android/addDiscussionComments.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only the exact body "0" counts as success; any other body is shown
                            // to the user as the message.
                            if (response.equals("0")) {
                                Toaster.LongToast("Done!");
                                path = "1";
                                commentText.setText("");
                                getLastData();
                                // getLastData runs asynchronously, so this scroll uses the item
                                // count from before the refreshed list arrives.
                                recycler.scrollToPosition(recycler.getAdapter().getItemCount());
                            } else Toaster.LongToast(response);
                            Log.d("COMMENT_RESPONSE", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", DUMRPreferences.getDiscussionId());
                    params.put("user_email", DUMRPreferences.getEmail());
                    params.put("commnt", comment);
                    return params;
                }
            };
            stringRequest.setShouldCache(false);
            RequestQueue requestQueue = DUMRMaster.requestQueue();
            requestQueue.add(stringRequest);
        } else {
            try {
                // A random UUID gives each upload its own id within the upload service.
                final String uploadId = UUID.randomUUID().toString();
                Log.d("PRO_IMAGE", DUMRPreferences.getUserImage());
                new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://app-server.example/android/addDiscussionComments.php")
                        .addFileToUpload(path, "image") //Adding file
                        .addParameter("id", DUMRPreferences.getDiscussionId()) //Adding text parameter to the request
                        .addParameter("user_email", DUMRPreferences.getEmail()) //Adding text parameter to the request
                        .addParameter("commnt", comment) //Adding text parameter to the request
                        .addParameter("random_name", RandomUtil.getInstance().randomString(8))
                        .addParameter("app_name", "ZAIK AR")
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                // Progress callbacks can arrive many times during one upload, and
                                // each of them shows this toast.
                                Toaster.LongToast("Coomenting..");

                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                // No server response when the upload failed before reaching the server
                                if (serverResponse == null) {
                                    return;
                                }
                                // Body, headers and status code are logged so that a rejection by
                                // the server can be diagnosed.
                                Log.d("TAG_RESPONSE_ERROR", "" + serverResponse.getBody());
                                Log.d("TAG_RESPONSE_ERROR", "" + serverResponse.getBodyAsString());
                                Log.d("TAG_RESPONSE_ERROR", "" + serverResponse.getHeaders());
                                Log.d("TAG_RESPONSE_ERROR", "" + serverResponse.getHttpCode());
                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                Log.d("TAG_RESPONSE", "" + serverResponse.getBody());
                                Log.d("TAG_RESPONSE", "" + serverResponse.getBodyAsString());
                                Log.d("TAG_RESPONSE", "" + serverResponse.getHeaders());
                                Log.d("TAG_RESPONSE", "" + serverResponse.getHttpCode());
                                // Only HTTP 200 refreshes the latest comments and clears the
                                // attachment; the text field is not cleared on this path, unlike
                                // the form-POST path.
                                if (serverResponse.getHttpCode() == 200) {
                                    Toaster.LongToast("Comment added");
                                    getLastData();
                                    path = "1";
                                    media_cell.setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {

                            }
                        })
                        .startUpload();
            } catch (Exception exc) {
                Toaster.LongToast(exc.toString());
            }
        }

    }


    /**
     * Shows the full comment list in a dialog styled as a bottom sheet and fetches the list again.
     * The adapter keeps modelAllComments, so the sheet first shows the previously loaded comments
     * until the new response replaces them.
     */
    public void openCommentSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottom_recycler, null);
        allCommentsRecycler = view.findViewById(R.id.recyclerview);
        ImageView close = view.findViewById(R.id.close);
        final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Window size and gravity are set on the dialog's window after the content view: full
        // width, height fitted to the content, and pinned to the bottom edge.
        mBottomSheetDialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        allLinearLayoutManager = new LinearLayoutManager(getContext());
        allLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        allCommentsRecycler.setHasFixedSize(true);
        allCommentsRecycler.setDrawingCacheEnabled(true);
        allCommentsRecycler.setItemAnimator(new DefaultItemAnimator());
        allCommentsRecycler.setLayoutManager(allLinearLayoutManager);
        allCommentsRecycler.setAdapter(allCommentAdapter);

        getAllComments();

        // The close icon cancels only this dialog; the other sheets create their own dialogs.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
            }
        });

    }


    /**
     * Fetches every comment of the discussion into modelAllComments; it runs once from
     * onViewCreated and again each time the sheet opens.
     */
    private void getAllComments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/android/getDiscussionComments.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showAllComments(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", DUMRPreferences.getDiscussionId());
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Same parsing rules as showResponse, but it fills modelAllComments and notifies the adapter
     * used by the bottom sheet.
     */
    private void showAllComments(String response) {
        modelAllComments.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelDiscussionComment modelComment = new ModelDiscussionComment();
                    modelComment.setId(obj.getString("id"));
                    modelComment.setName(obj.getString("user_name"));
                    modelComment.setEmail(obj.getString("user_email"));
                    modelComment.setImg(obj.getString("user_img"));
                    modelComment.setComnt(obj.getString("user_commnt"));
                    modelComment.setMedia(obj.getString("comment_media"));
                    modelComment.setTime(obj.getString("time"));
                    modelAllComments.add(modelComment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (modelAllComments.size() == 0) {
            Toaster.LongToast("No comments found!");
        }

        allCommentAdapter.notifyDataSetChanged();
    }


    /**
     * Shows the media item at the given position of modelMedia full width in a bottom dialog;
     * Glide.with on the ImageView ties the load to that view, and a failed load shows the
     * exclamation icon.
     */
    public void openImageSheet(int position) {
        View view = getLayoutInflater().inflate(R.layout.bottom_image_view, null);
        ImageView toshow = view.findViewById(R.id.toShow);
        final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        Glide.with(toshow)
                .load("https://app-server.example/android/uploads/" + modelMedia.get(position).getLink())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(toshow);

    }


    /**
     * Shows a comment's attached image in a bottom dialog kept in mCommentSheet; only the comment
     * argument decides the image, and the position argument is not read here.
     */
    public void openCommentImageSheet(int position, ModelDiscussionComment modelDiscussionComment) {
        View view = getLayoutInflater().inflate(R.layout.bottom_image_view, null);
        ImageView toshow = view.findViewById(R.id.toShow);
        mCommentSheet = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mCommentSheet.setContentView(view);
        mCommentSheet.setCancelable(true);
        mCommentSheet.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        mCommentSheet.getWindow().setGravity(Gravity.BOTTOM);
        mCommentSheet.show();

        Glide.with(toshow)
                .load("https://app-server.example/android/uploads/" + modelDiscussionComment.getMedia())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(toshow);
        Toaster.LongToast(modelDiscussionComment.getMedia());
    }


    // Adapter callbacks
    @Override
    public void onRowClicked(int position) {
        // The position is looked up in modelAllComments, whichever comment list the tap came from.
        openCommentImageSheet(position, modelAllComments.get(position));
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onRowImageClicked(int position, ImageView imageView) {
        // Media thumbnails report taps here, and the position indexes modelMedia.
        openImageSheet(position);
    }

    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder v) {

    }

    /**
     * Saves the tapped tag's id to preferences, then replaces this screen with a TagFragment
     * through whichever host activity is present.
     */
    @Override
    public void onTagClicked(int pos) {
        DUMRPreferences.saveTag(tags.get(pos).getCourseId());
        try {
            ((MainActivity) getActivity()).transctFragment(new TagFragment(), "TAG_FRAGMENT");
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).transctFragment(new TagFragment(), "TAG_FRAGMENT");
        }
    }

    /**
     * Main-thread delivery is needed because the handler changes views. The event is used only
     * when the stored picker code is "111"; then the path is kept, the preview is shown and the
     * picked image is loaded into it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        if (DUMRPreferences.getPickerCode().equals("111")) {
            File f = new File(event.getResult());
            path = f.getPath();
            media_cell.setVisibility(View.VISIBLE);
            Glide.with(DUMRMaster.applicationContext)
                    .load(path)
                    .into(preview_img);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view whose name includes the discussion id, so each discussion is
        // counted separately.
        DUMRMaster.getInstance().trackScreenView("DISCUSSION VIEW - " + DUMRPreferences.getDiscussionId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so picker events stop reaching the fragment
        // once it no longer has views to update.
        EventBus.getDefault().unregister(this);
    }
}
