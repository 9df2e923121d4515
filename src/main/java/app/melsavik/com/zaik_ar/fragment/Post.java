/*
 * Shows a paged feed of posts for the user's branch and lets the user add, edit, delete and
 * comment on posts. Feed pages come from the server as JSON arrays through Volley, and parseData
 * turns them into the shared posts list that the post adapter displays; each full reload clears
 * that list and resets the page counter before fetching page 1. Adding and editing happen in a
 * bottom-sheet dialog whose preview, status and add-file views are kept in fields, because media
 * picked by the host activity arrives later as an EventBus event that fills them in. New posts,
 * and edits that carry a newly picked file, go through background multipart uploads; text-only
 * edits, deletions and comments go through plain form POSTs. The selectedFile field holds either a
 * file path or name, or the marker "1", which means no file is attached.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.activity.VideoViewActivity;
import app.melsavik.com.zaik_ar.adapter.CommentAdapter;
import app.melsavik.com.zaik_ar.adapter.PostAdapter;
import app.melsavik.com.zaik_ar.animation.IndiLoadingIndicatorView;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelComment;
import app.melsavik.com.zaik_ar.model.ModelPost;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.PostListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Passes itself as the listener to both the post adapter and the comment adapter, so row actions
 * (load more, comment, edit, delete, video) are handled here by list position. Constants supplies
 * the STUDENT_POST and TEACHER_POST toolbar codes used below.
 */
public class Post extends Fragment implements Constants,PostListner,AdapterListner {

    private RecyclerView recyclerView,allCommentsRecycler;
    private CommentAdapter allCommentAdapter;
    private PostAdapter postAdapter;
    /**
     * Passed to postAdapter when the adapter is created and after that only changed in place:
     * cleared, appended to or shrunk, then followed by a notify call so the list and the adapter
     * stay in step.
     */
    private ArrayList<ModelPost>posts=new ArrayList<>();
    /**
     * Backing list for allCommentAdapter. That single adapter is reused by every comment sheet, so
     * the list is cleared before each refill.
     */
    private ArrayList<ModelComment>modelAllComments=new ArrayList<>();
    private LinearLayoutManager layoutManager,allLinearLayoutManager;
    private RequestQueue requestQueue;
    /**
     * Number of the next feed page to request. getPosts sends the current value and then adds one,
     * the feed error path takes one back off, and full reloads reset it to 1.
     */
    private int requestCount=1;
    private Button loadButton;
    private IndiLoadingIndicatorView loadingIndicatorView;
    private SwipeRefreshLayout swipe_refersh;
    /**
     * Photo/Video chooser. It is held in a field so the item-click listener, which is created
     * before the dialog itself, can dismiss it.
     */
    private AlertDialog mediaDialog;
    private FloatingActionButton fab;
    private RelativeLayout widgetview;

    /**
     * Upload notification settings shared by every multipart request here. They are filled in once
     * in onCreateView, before any upload can start.
     */
    private UploadNotificationConfig config = new UploadNotificationConfig();
    /**
     * Current add or edit sheet. It is null until the first sheet opens, which is why callers that
     * cancel it wrap the call in try/catch.
     */
    private Dialog mBottomSheetDialog;
    private ImageView preview;
    private TextView status;
    private Button add_file;
    /**
     * selectedFile is either "1" (no file), a local path picked through onEvent, or the server
     * file name of the post being edited. fileName is the name sent with an edit that has a file.
     */
    private String selectedFile,fileName;
    // the upload service holds its delegate weakly: this keeps the running upload's delegate alive
    private UploadStatusDelegate uploadDelegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        //POST CLASS

        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard is needed because EventBus throws if the same subscriber registers twice,
            // and this method can run again on an instance that is still registered.
            EventBus.getDefault().register(this);
        }

        // The host is either the student or the teacher activity. A failed cast to MainActivity
        // throws a ClassCastException, and the catch then tries the teacher activity with the
        // teacher toolbar code.
        try {
            ((MainActivity)getActivity()).toggleToolbar(0,STUDENT_POST);
        }
        catch (Exception e){
            ((TeacherMainActivity)getActivity()).toggleToolbar(0,TEACHER_POST);
        }

        //INIT VIEWS
        View view=inflater.inflate(R.layout.fragment_posts,container,false);
        swipe_refersh=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refersh);
        widgetview=(RelativeLayout)view.findViewById(R.id.widget);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        loadButton=(Button)view.findViewById(R.id.load_more);
        loadingIndicatorView=(IndiLoadingIndicatorView)view.findViewById(R.id.avi);
        layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        requestQueue = DUMRMaster.requestQueue();
        fab=(FloatingActionButton)view.findViewById(R.id.fab);

        // Every upload notification gets the same title and icon, rings, and is cleared when the
        // user taps it.
        config.setTitleForAllStatuses("Sending Post")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);


        swipe_refersh.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        swipe_refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull-to-refresh asks for page 1 directly through getRefreshedData, which does
                // not touch the counter. Setting requestCount to 2 here makes the next load-more
                // ask for page 2.
                posts.clear();
                postAdapter.notifyDataSetChanged();
                requestCount=2;
                requestQueue.add(getRefreshedData(widgetview,loadButton));

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapters are built here rather than in onCreateView, because the views they attach
        // to were found there and are already in place.
        postAdapter=new PostAdapter(getContext(),posts,this);
        allCommentAdapter=new CommentAdapter(getContext(),modelAllComments,this);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size and a 20-view offscreen cache avoid re-layout and re-binding while the user
        // scrolls through the feed.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postAdapter);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any sheet that is still open before a fresh add sheet is built. On the
                // first press the field is null; the NullPointerException is printed and the add
                // sheet still opens.
                try {
                    mBottomSheetDialog.cancel();
                }
                catch (Exception e){e.printStackTrace();}
                try {
                    addPostWindow();
                }
                catch (Exception e){e.printStackTrace();}
            }
        });


    }

    /**
     * Shows the loading widget and hides the load-more button. The widget and button passed in may
     * be the fragment's own views or the ones handed over by onLoadMore.
     */
    private void getPosts(RelativeLayout widget,Button load){


        try {
            load.setVisibility(View.GONE);
            widget.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The request is built with the current count before it is incremented. For example, after
        // onStart page 1 is requested and the count becomes 2; the next load-more asks for page 2
        // and leaves the count at 3.
        requestQueue.add(getDataFromServer(requestCount,widget,load));
        requestCount++;
    }


    /**
     * Opens the same bottom-sheet layout as addPostWindow, filled with the post at this position.
     * Its submit handler chooses between a multipart re-upload and a plain form update.
     */
    public void editPostWindow(final int position){
        View view = getLayoutInflater().inflate(R.layout.bottom_add_post, null);

        // Each call builds a new dialog and replaces the field, so later callbacks act on the
        // sheet opened most recently.
        mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setSoftInputMode(-1);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        status=(TextView)view.findViewById(R.id.text_status);
        preview=(ImageView)view.findViewById(R.id.preview);
        add_file=(Button)view.findViewById(R.id.add_file);

        TextView title=(TextView)view.findViewById(R.id.title);
        ImageView close_img=(ImageView)view.findViewById(R.id.close);
        ImageView profile=(ImageView)view.findViewById(R.id.profile_assets);
        final EditText content=(EditText)view.findViewById(R.id.content);
        CheckBox box=(CheckBox)view.findViewById(R.id.anonymous);
        Button submit=(Button)view.findViewById(R.id.submit);


        title.setText("Update Post");

        // Starts the edit with the post's current text and file. Later picks or preview taps
        // replace selectedFile.
        content.setText(posts.get(position).getPost_discription());

        selectedFile=posts.get(position).getFile();



        Glide.with(DUMRMaster.applicationContext).load("https://app-server.example/android/uploads//"+DUMRPreferences.getUserImage()).apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform()).into(profile);

        // A stored file of "1" or an empty string both mean the post has no media. Either way the
        // selection is set to the "1" marker and the add-file button is shown.
        if (selectedFile.equals("1")){
            add_file.setVisibility(View.VISIBLE);
            selectedFile="1";
            Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);
        }
        else if (posts.get(position).getFile().equals("")){

            add_file.setVisibility(View.VISIBLE);
            selectedFile="1";
            Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);
        }
        else {
            // The post already has a server file, so it is shown in the preview and the add button
            // stays hidden until the preview is tapped to clear it.
            add_file.setVisibility(View.GONE);
            Glide.with(DUMRMaster.applicationContext).load("https://app-server.example/android//uploads/"+posts.get(position).getFile()).apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform()).into(preview);
        }


        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only whitespace counts as empty. The snackbar anchors to the input field inside
                // the sheet.
                if(content.getText().toString().trim().length()<1){
                    Snackbar.make(content,"Title is required",Snackbar.LENGTH_LONG).show();
                }
                else {

                    // With no file, the post is updated as text only and the file name is sent
                    // empty.
                    if (selectedFile.equals("1")){
                        selectedFile="1";
                        updatePost(selectedFile,content.getText().toString(),posts.get(position).getPost_id(),"");
                    }
                    else {
                        // Keeping the post's own name when the file is unchanged lets the server
                        // keep the same file. A newly picked file gets a fresh 8-character random
                        // name.
                        if (selectedFile.equals(posts.get(position).getFile())){
                            fileName=posts.get(position).getFile();
                        }
                        else {
                            fileName=RandomUtil.getInstance().randomString(8);
                        }

                        // A file that exists on disk is a newly picked local file and needs a
                        // multipart upload. Otherwise the selection is the server name kept from
                        // the post, and only the text and that name are sent.
                        if (new File(selectedFile).exists()){
                            updateMediaPost(selectedFile,content.getText().toString(),posts.get(position).getPost_id(),fileName);
                        }
                        else {
                            updatePost(selectedFile,content.getText().toString(),posts.get(position).getPost_id(),fileName);
                        }

                    }


                }

            }
        });




        // Tapping the preview drops the chosen media, sets the selection back to "1" and brings
        // back the add-file button.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_file.setVisibility(View.VISIBLE);
                status.setText("");
                selectedFile="1";
                Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);

            }
        });


        // Builds the Photo/Video chooser. The actual picking is done by the host activity, and its
        // result comes back through onEvent.
        add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_select_media, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);



                ListView options=(ListView)dialogView.findViewById(R.id.media_options_list);
                List<String> option_list=new ArrayList<>();

                option_list.add("Photo");
                option_list.add("Video");

                ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,option_list);
                options.setAdapter(arrayAdapter);



                options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Row 0 is Photo and any other row is Video. The dialog is dismissed
                        // first, then the host activity is asked to pick, with the same
                        // student-then-teacher cast fallback used in onCreateView.
                        if (i==0){
                            mediaDialog.dismiss();
                            try {
                                ((MainActivity)getActivity()).pickPostPhoto();
                            }
                            catch (Exception e){
                                ((TeacherMainActivity)getActivity()).pickPostPhoto();
                            }
                        }
                        else {
                            mediaDialog.dismiss();
                            try {
                                ((MainActivity)getActivity()).pickPostVideo();
                            }
                            catch (Exception e){
                                ((TeacherMainActivity)getActivity()).pickPostVideo();
                            }
                        }
                    }
                });

                //finally creating the alert dialog and displaying it
                mediaDialog = dialogBuilder.create();
                mediaDialog.show();

            }
        });





    }


    //SHOW ADD POST WINDOW
    public void addPostWindow(){
        // Opens an empty add-post sheet. Unlike the edit sheet, it shows the user's name and
        // always starts with no file selected.
        View view = getLayoutInflater().inflate(R.layout.bottom_add_post, null);

        mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setSoftInputMode(-1);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        status=(TextView)view.findViewById(R.id.text_status);
        preview=(ImageView)view.findViewById(R.id.preview);
        add_file=(Button)view.findViewById(R.id.add_file);

        ImageView close_img=(ImageView)view.findViewById(R.id.close);
        ImageView profile=(ImageView)view.findViewById(R.id.profile_assets);
        final EditText content=(EditText)view.findViewById(R.id.content);
        CheckBox box=(CheckBox)view.findViewById(R.id.anonymous);
        Button submit=(Button)view.findViewById(R.id.submit);
        TextView name=(TextView)view.findViewById(R.id.name);


        // Resets the selection so media picked for an earlier sheet is not attached to this post.
        selectedFile="1";

        name.setText(DUMRPreferences.getUserName());

        // Stores a new 16-character random id in preferences each time the add sheet opens.
        DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));

        Glide.with(DUMRMaster.applicationContext).load("https://app-server.example/android/uploads//"+DUMRPreferences.getUserImage()).apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform()).into(profile);


        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });


        // Submit only checks the text. The media choice travels in the selectedFile field, not in
        // the views.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(content.getText().toString().trim().length()<1){
                    Snackbar.make(content,"Title is required",Snackbar.LENGTH_LONG).show();
                }
                else {

                    // The EditText is passed along so the upload callback can clear it once the
                    // post succeeds.
                    uploadPost(selectedFile,content.getText().toString(),content);

                }

            }
        });


        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_file.setVisibility(View.VISIBLE);
                status.setText("");
                selectedFile="1";
                Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);

            }
        });

        add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_select_media, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);



                ListView options=(ListView)dialogView.findViewById(R.id.media_options_list);
                List<String> option_list=new ArrayList<>();

                option_list.add("Photo");
                option_list.add("Video");

                ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,option_list);
                options.setAdapter(arrayAdapter);



                options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i==0){
                            mediaDialog.dismiss();
                            try {
                                ((MainActivity)getActivity()).pickPostPhoto();
                            }
                            catch (Exception e){
                                ((TeacherMainActivity)getActivity()).pickPostPhoto();
                            }
                        }
                        else {
                            mediaDialog.dismiss();
                            try {
                                ((MainActivity)getActivity()).pickPostVideo();
                            }
                            catch (Exception e){
                                ((TeacherMainActivity)getActivity()).pickPostVideo();
                            }
                        }
                    }
                });

                //finally creating the alert dialog and displaying it
                mediaDialog = dialogBuilder.create();
                mediaDialog.show();

            }
        });



    }



    /**
     * Starts a background multipart upload for a new post. The branch is chosen by the
     * selectedFile field, so the path argument is only used when a file is attached.
     */
    private void uploadPost(String path,String value,EditText content){


        // "1" means no media, and the post is sent to a separate insert script with image set to
        // "1" and no file part.
        if (selectedFile.equals("1")){

            try {

                // Each upload needs its own id in the upload service, so a random UUID is used
                // every time.
                String uploadId = UUID.randomUUID().toString();

                // Sends the user's name, email and profile image from preferences, the text as
                // title, a random 12-character discussion id, a random 8-character file name and
                // the branch id. A failed request is retried up to 2 times.
                new MultipartUploadRequest(DUMRMaster.applicationContext,uploadId, "https://app-server.example/android/insertPost.php")
                        .addParameter("image", "1")
                        .addParameter("name", DUMRPreferences.getUserName())
                        .addParameter("email", DUMRPreferences.getEmail())
                        .addParameter("pro_img", DUMRPreferences.getUserImage())
                        .addParameter("title", value)
                        .addParameter("dis_id", RandomUtil.getInstance().randomString(12))
                        .addParameter("random_name",RandomUtil.getInstance().randomString(8))
                        .addParameter("branch_id",DUMRPreferences.getBranchId()).setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {}

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                                // the response is missing when the request never reached the server
                                if (serverResponse != null) {
                                    // Errors are only logged and the sheet stays open. The null
                                    // check covers failures that produced no server response.
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBody());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBodyAsString());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHeaders());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHttpCode());
                                }

                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {


                                Log.d("TAG_RESPONSE",""+serverResponse.getBody());
                                Log.d("TAG_RESPONSE",""+serverResponse.getBodyAsString());
                                Log.d("TAG_RESPONSE",""+serverResponse.getHeaders());
                                Log.d("TAG_RESPONSE",""+serverResponse.getHttpCode());


                                // A body containing "true" is reported to the user as a failed
                                // upload. Any other body clears the sheet, closes it and reloads
                                // the feed from page 1.
                                if (serverResponse.getBodyAsString().contains("true")){

                                    Toaster.LongToast("Post upload failed!");
                                }
                                else {

                                    content.setText("");
                                    add_file.setVisibility(View.VISIBLE);
                                    status.setText("");
                                    selectedFile="1";
                                    Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);


                                    // The sheet is cancelled only after its views have been reset,
                                    // because those same view fields are reused by the next sheet.
                                    mBottomSheetDialog.cancel();
                                    Toaster.LongToast("Your post has been posted");

                                    // A full reload: clearing the list, setting the count to 1 and
                                    // calling getPosts requests page 1 and leaves the count at 2.
                                    posts.clear();
                                    requestCount=1;
                                    getPosts(widgetview,loadButton);
                                }




                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {}
                        }).startUpload();

            }catch (Exception e){

                // Reports problems raised while building or starting the request, such as an
                // unreadable file path, as a toast with the exception text.
                Toaster.LongToast(e.toString());

            }

        }
        else {

            try {

                String uploadId = UUID.randomUUID().toString();

                Log.d("PRO_IMAGE",DUMRPreferences.getUserImage());

                // The file variant attaches the picked path as the "image" part and otherwise
                // sends the same fields as the text variant, plus the app name.
                new MultipartUploadRequest(DUMRMaster.applicationContext,uploadId, "https://app-server.example/android/addPost.php")
                        .addFileToUpload(path, "image")
                        .addParameter("name", DUMRPreferences.getUserName())
                        .addParameter("email", DUMRPreferences.getEmail())
                        .addParameter("pro_img",DUMRPreferences.getUserImage())
                        .addParameter("title", value)
                        .addParameter("dis_id",RandomUtil.getInstance().randomString(12))
                        .addParameter("random_name", RandomUtil.getInstance().randomString(8))
                        .addParameter("app_name","ZAIK AR").addParameter("branch_id",DUMRPreferences.getBranchId()).setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                // This toast shows on every progress callback of the upload, not
                                // just once.
                                Toaster.LongToast("Uploading your post..");
                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                                // the response is missing when the request never reached the server
                                if (serverResponse != null) {
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBody());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBodyAsString());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHeaders());
                                    Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHttpCode());
                                }

                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                                Log.d("TAG_RESPONSE",""+serverResponse.getBody());
                                Log.d("TAG_RESPONSE",""+serverResponse.getBodyAsString());
                                Log.d("TAG_RESPONSE",""+serverResponse.getHeaders());
                                Log.d("TAG_RESPONSE",""+serverResponse.getHttpCode());

                                // Same result rule as the text-only upload: "true" anywhere in the
                                // body counts as failure, and any other body resets the sheet and
                                // reloads.
                                if (serverResponse.getBodyAsString().contains("true")){

                                    Toaster.LongToast("Post upload failed!");
                                }
                                else {
                                    content.setText("");
                                    add_file.setVisibility(View.VISIBLE);
                                    status.setText("");
                                    selectedFile="1";
                                    Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);

                                    mBottomSheetDialog.cancel();
                                    Toaster.LongToast("Your post has been posted");


                                    posts.clear();
                                    requestCount=1;
                                    getPosts(widgetview,loadButton);
                                }



                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                            }
                        }).startUpload();

            }
            catch (Exception e){

                Toaster.LongToast(e.toString());

            }

        }



    }





    /**
     * Re-uploads an edited post with its new file. The post id is sent as dis_id, and the chosen
     * or reused name is sent as random_name. Unlike the new-post upload, this one sends no branch
     * id.
     */
    private void updateMediaPost(String path,String value,String id,String filename){
        try {

            String uploadId = UUID.randomUUID().toString();

            Log.d("PRO_IMAGE",DUMRPreferences.getUserImage());

            new MultipartUploadRequest(DUMRMaster.applicationContext,uploadId, "https://app-server.example/android/updateMediaPost.php")
                    .addFileToUpload(path, "image")
                    .addParameter("name", DUMRPreferences.getUserName())
                    .addParameter("email", DUMRPreferences.getEmail())
                    .addParameter("pro_img",DUMRPreferences.getUserImage())
                    .addParameter("title", value)
                    .addParameter("dis_id",id)
                    .addParameter("random_name", filename)
                    .addParameter("app_name","ZAIK AR").setNotificationConfig(config)
                    .setMaxRetries(2)
                    .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            Toaster.LongToast("Uploading your post..");
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            // the response is missing when the request never reached the server
                            if (serverResponse != null) {
                                Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBody());
                                Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getBodyAsString());
                                Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHeaders());
                                Log.d("TAG_RESPONSE_ERROR",""+serverResponse.getHttpCode());
                            }

                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            Log.d("TAG_RESPONSE",""+serverResponse.getBody());
                            Log.d("TAG_RESPONSE",""+serverResponse.getBodyAsString());
                            Log.d("TAG_RESPONSE",""+serverResponse.getHeaders());
                            Log.d("TAG_RESPONSE",""+serverResponse.getHttpCode());


                                // Success here is judged only by an HTTP 200 status, not by the
                                // body. Any other status is logged, and the sheet stays open with
                                // no toast.
                                if (serverResponse.getHttpCode()==200){

                                    add_file.setVisibility(View.VISIBLE);
                                    status.setText("");
                                    selectedFile="1";
                                    Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(""))).into(preview);


                                    mBottomSheetDialog.cancel();
                                    Toaster.LongToast("Your post has been updated");


                                    posts.clear();
                                    requestCount=1;
                                    getPosts(widgetview,loadButton);



                            }




                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    }).startUpload();

        }
        catch (Exception e){

            Toaster.LongToast(e.toString());

        }
    }


    //UPDATE POST WITHOUT UPLOADING A FILE
    private void updatePost(final String path, final String value, final String id, final String filename){


        // A plain form POST for edits without a new upload. The path argument is sent as the image
        // field and holds either "1" or the post's existing server file name.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://app-server.example/android/updatePost.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The trimmed response counts as success when it contains "0" anywhere. Success
                // closes the sheet and reloads the feed from page 1.
                if (response.trim().contains("0")){
                    Toaster.LongToast("Done!");
                    mBottomSheetDialog.cancel();
                    posts.clear();
                    requestCount=1;
                    getPosts(widgetview,loadButton);
                }
                else {
                    Toaster.LongToast("Failed!");
                }

                Log.d("RESPONSE_UPDATE",response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("image", path);
                map.put("name",DUMRPreferences.getUserName());
                map.put("email", DUMRPreferences.getEmail());
                map.put("pro_img", DUMRPreferences.getUserImage());
                map.put("title", value);
                map.put("dis_id", id);
                map.put("random_name", filename);
                map.put("app_name","ZAIK AR");
                return map;
            }
        };

        // Caching is turned off so that repeated identical edits always reach the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    //GET REFRESH DATA
    private JsonArrayRequest getRefreshedData(final RelativeLayout widget, final Button load){

        // Always fetches page 1 for the user's branch and email. The page number is fixed in the
        // URL, and the counter is managed by the refresh listener instead.
        JsonArrayRequest request=new JsonArrayRequest("https://app-server.example/android/getPosts.php?page=" +1
                +"&id="+ DUMRPreferences.getBranchId()+"&email="+DUMRPreferences.getEmail(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // The refresh spinner is stopped on both the success path and the error path, so
                // it never stays visible after a reply.
                swipe_refersh.setRefreshing(false);

                // An empty JSONArray prints as "[]", so this test catches a page with no posts. In
                // that case the list stays empty and the button comes back.
                if ((""+response).equals("[]")){
                    load.setVisibility(View.VISIBLE);
                    widget.setVisibility(View.GONE);
                    Toaster.LongToast("No posts found!");
                }
                else {
                    // The refresh passes in the fragment's own views, so the net result is that
                    // the load button is visible and the loading widget is hidden.
                    loadButton.setVisibility(View.GONE);
                    widgetview.setVisibility(View.GONE);
                    load.setVisibility(View.VISIBLE);
                    widget.setVisibility(View.GONE);
                    parseData(response);
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

                swipe_refersh.setRefreshing(false);
                load.setVisibility(View.VISIBLE);
                widget.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                params.put("size",""+posts.size());
                return params;
            }
        };

        return request;
    }

    //GET POSTS FROM SERVER
    private JsonArrayRequest getDataFromServer(int page,final RelativeLayout widget, final Button load){

        // Loads one feed page. It is used for the first load, full reloads and load-more, and new
        // entries are appended to whatever posts already holds.
        JsonArrayRequest request=new JsonArrayRequest("https://app-server.example/android/getPosts.php?page=" +page
                +"&id="+ DUMRPreferences.getBranchId()+"&email="+DUMRPreferences.getEmail(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // An empty page leaves the list and the footer unchanged and shows the load button
                // again, so the user can try the same request later.
                if ((""+response).equals("[]")){
                    load.setVisibility(View.VISIBLE);
                    widget.setVisibility(View.GONE);
                    Toaster.LongToast("No posts found!");
                }
                else {
                    loadButton.setVisibility(View.GONE);
                    widgetview.setVisibility(View.GONE);
                    load.setVisibility(View.VISIBLE);
                    widget.setVisibility(View.GONE);
                    parseData(response);
                }






            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

                load.setVisibility(View.VISIBLE);
                widget.setVisibility(View.GONE);
                // Stepping the counter back undoes the increment in getPosts, so a retry asks for
                // the same page. For example, if page 3 fails, the count goes from 4 back to 3.
                requestCount--;

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                params.put("size",""+posts.size());
                return params;
            }
        };

        return request;
    }

    //PARSE JSON ARRAY INTO POSTS
    private void parseData(JSONArray array){

        // Appends one page of posts after removing the old trailing sentinel and then adds a new
        // one, so the list ends with exactly one entry whose fields read "footer".
        loadButton.setVisibility(View.GONE);

        // An iterator is used so that entries can be removed while looping. Any row whose email is
        // "footer" is the sentinel added by an earlier page.
        for (Iterator<ModelPost> iterator = posts.iterator(); iterator.hasNext(); ) {
            ModelPost post = iterator.next();
            if (post.getPost_email().equals("footer")) {
                iterator.remove();
            }
        }

        // If a field is missing, getString throws a JSONException. Only that element is skipped,
        // and the rest of the page is still added.
        for(int i=0;i<array.length();i++){
            ModelPost modelPost =new ModelPost();
            try {
                JSONObject jsonObject=array.getJSONObject(i);
                modelPost.setPost_id(jsonObject.getString("post_id"));
                modelPost.setPost_email(jsonObject.getString("user_email"));
                modelPost.setPost_user_img(jsonObject.getString("user_img"));
                modelPost.setPost_user_name(jsonObject.getString("post_user_name"));
                modelPost.setPost_discription(jsonObject.getString("post_discription"));
                modelPost.setFile(jsonObject.getString("post_file"));
                modelPost.setFile_type(jsonObject.getString("post_file_type"));
                modelPost.setTime(jsonObject.getString("time"));
                modelPost.setTotal_likes(jsonObject.getString("total_likes"));
                modelPost.setTotal_comments(jsonObject.getString("total_comment"));
                modelPost.setLike_status(jsonObject.getString("like_status"));
                posts.add(modelPost);



            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The sentinel carries no likes, comments or like status, only the eight fields set to
        // "footer".
        ModelPost modelPost =new ModelPost();

        modelPost.setPost_id("footer");
        modelPost.setPost_email("footer");
        modelPost.setPost_user_img("footer");
        modelPost.setPost_user_name("footer");
        modelPost.setPost_discription("footer");
        modelPost.setFile("footer");
        modelPost.setFile_type("footer");
        modelPost.setTime("footer");

        posts.add(modelPost);

        // A full data-set change is used because rows are both removed and added in one pass.
        postAdapter.notifyDataSetChanged();

    }


    /**
     * Opens a comment sheet for one post. It wires the close and send buttons and then starts
     * loading that post's comments.
     */
    private void getComments(final int position){

        View view = getLayoutInflater().inflate(R.layout.bottom_post_comment, null);

        allCommentsRecycler=(RecyclerView)view.findViewById(R.id.recyclerview);
        ImageView close=(ImageView)view.findViewById(R.id.close);
        final EditText commentInput=(EditText)view.findViewById(R.id.commentInput);
        // This local dialog hides the field of the same name, so the comment sheet is never stored
        // in the field that onCommentClicked and onEditClicked cancel.
        final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        ImageView send=(ImageView)view.findViewById(R.id.send);
        final TextView commentStatus=(TextView)view.findViewById(R.id.no_data);


        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        allLinearLayoutManager = new LinearLayoutManager(getContext());
        allLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the newest comments at the bottom in view when the sheet
        // opens.
        allLinearLayoutManager.setStackFromEnd(true);
        allCommentsRecycler.setHasFixedSize(true);
        allCommentsRecycler.setDrawingCacheEnabled(true);
        allCommentsRecycler.setItemAnimator(new DefaultItemAnimator());
        allCommentsRecycler.setLayoutManager(allLinearLayoutManager);
        // The one shared comment adapter is attached to the RecyclerView of each new sheet.
        allCommentsRecycler.setAdapter(allCommentAdapter);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the X button also empties the shared comment list. A sheet closed
                // by Back leaves the old entries, and showAllComments clears them on the next
                // load.
                mBottomSheetDialog.cancel();
                modelAllComments.clear();
                allCommentAdapter.notifyDataSetChanged();
            }
        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (commentInput.getText().toString().trim().equals("")){

                    Toaster.LongToast("Please enter some text");
                }
                else {
                    // The input is cleared right after sending, before the server replies, so a
                    // failed post loses the typed text.
                    postComment(posts.get(position).getPost_id(),commentInput.getText().toString(),position,commentStatus);
                    commentInput.setText("");
                }


            }
        });

        // Loading starts only after the sheet is shown, so its "Please wait..." status is visible
        // at once.
        getAllComments(posts.get(position).getPost_id(),commentStatus);


    }

    private void getAllComments(final String postId,final TextView commentStatus){



        // Shown again on every reload, including the reload after a new comment.
        commentStatus.setVisibility(View.VISIBLE);
        commentStatus.setText("Please wait...");
        StringRequest stringRequest= new StringRequest(Request.Method.POST,"https://app-server.example/android/getPostComments.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                showAllComments(response,commentStatus);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error only a toast is shown, and the status text stays at "Please
                // wait...".
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

            }
        }){@Override
        protected Map<String,String> getParams() throws AuthFailureError {
            Map<String,String> params = new HashMap<String, String>();
            params.put("id",postId);
            return params;
        }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }


    //ADD COMMENT TO POST
    private void postComment(final String postId,final String comment,final int pos,final TextView commentStatus){



        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://app-server.example/android/addPostComments.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Only an exact "0" reply counts as success, and it triggers a full reload of this
                // post's comments.
                if (response.equals("0")){
                    Toaster.LongToast("Successfully posted!");
                    // The post id is read again from posts at reply time, through the position
                    // captured when the comment was sent.
                    getAllComments(posts.get(pos).getPost_id(),commentStatus);
                }
                else {
                    Toaster.LongToast("Failed to post comment!");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params= new HashMap<>();
                params.put("id",postId);
                params.put("user_email",DUMRPreferences.getEmail());
                params.put("commnt",comment);

                return params;
            }
        };


        stringRequest.setShouldCache(false);

        RequestQueue requestQueue=DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }

    //SHOW ALL COMMENTS
    private void showAllComments(String response, TextView commentStatus) {



        // Cleared first, so every load fully replaces the comments shown, even when the response
        // cannot be parsed.
        modelAllComments.clear();
        JSONArray jObject = null;
        try {
            // A reply that is not a JSON array leaves jObject null, so no comments are added and
            // the status reads "No Comments Found!".
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObject!=null){

            for (int i=0;i<jObject.length();i++){

                try {
                    JSONObject obj=jObject.getJSONObject(i);

                    ModelComment modelComment=new ModelComment();



                    modelComment.setId(obj.getString("id"));
                    modelComment.setName(obj.getString("user_name"));
                    modelComment.setEmail(obj.getString("user_email"));
                    modelComment.setImg(obj.getString("user_img"));
                    modelComment.setComnt(obj.getString("user_commnt"));
                    modelComment.setTime(obj.getString("time"));

                    modelAllComments.add(modelComment);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }

        // With comments present, the status is made INVISIBLE rather than GONE, so it still takes
        // up its place in the layout.
        if (modelAllComments.size()<=0){
            commentStatus.setText("No Comments Found!");
        }
        else {
            commentStatus.setVisibility(View.INVISIBLE);
        }

        allCommentAdapter.notifyDataSetChanged();


    }

    /**
     * Deletes the post at this position on the server and, if the reply is "0", removes it from
     * the list without a full reload.
     */
    private void deletePost(final int position){


        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://app-server.example/android/deletePost.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equals("0")){
                    Toaster.LongToast("Done");
                    try {
                        // notifyItemRemoved animates the removed row, and notifyItemRangeChanged
                        // rebinds the rows after it so their positions shift. If the position no
                        // longer exists, remove throws and the toast asks the user to reload.
                        posts.remove(position);
                        postAdapter.notifyItemRemoved(position);
                        postAdapter.notifyItemRangeChanged(position, posts.size());

                    }
                    catch (Exception e){
                        Toaster.LongToast("Post deleted successfully rload to see changes!");
                    }

                }
                else {
                    Toaster.LongToast("Failed!");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                // The post id is read from posts by position only when Volley builds the request
                // body, not when the request is created.
                params.put("post_id",posts.get(position).getPost_id());
                return params;
            }
        };


        stringRequest.setShouldCache(false);

        RequestQueue requestQueue=DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }




    @Override
    public void onRowClicked(int position) {

    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder v) {

    }

    @Override
    public void onLikeClicked(int position) {


    }

    /**
     * Handles a load-more action. It shows the widget passed in, hides that button, and scrolls
     * toward the end before requesting the next page through getPosts.
     */
    @Override
    public void onLoadMore(int position,RelativeLayout widget,Button loadMore) {

        widget.setVisibility(View.VISIBLE);
        // The target is the adapter's item count, which is the end of the current list including
        // the footer row.
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
        loadMore.setVisibility(View.GONE);
        getPosts(widget,loadMore);


    }

    @Override
    public void onCommentClicked(int position) {
        // Closes any add or edit sheet before the comment sheet opens. A null field is caught and
        // printed.
        try {
            mBottomSheetDialog.cancel();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        getComments(position);
    }

    @Override
    public void onEditClicked(int position) {
        try {
            // Only one add/edit sheet is kept, so the old one is cancelled before editPostWindow
            // replaces the field.
            mBottomSheetDialog.cancel();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        editPostWindow(position);
    }

    @Override
    public void onDeleteClicked(int position) {
        deletePost(position);
    }

    @Override
    public void onVideoClicked(int position) {

        // The post's stored file value is passed unchanged as the video extra for the player
        // activity.
        startActivity(new Intent(getContext(), VideoViewActivity.class).putExtra("VIDEO_URL",posts.get(position).getFile()));

    }

    /**
     * Delivered on the main thread, so the preview and status views can be updated directly. It
     * receives the path of media the host activity picked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult result) {
        try {
            // Both recognised picker codes, read from preferences, are handled the same way: the
            // picked file is shown in the preview, the add button is hidden, and its path becomes
            // the selection. Any other code is ignored.
            if (DUMRPreferences.getPickerCode().equals("9869")) {

                Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(result.getResult()))).into(preview);
                status.setText("Click on the preview to remove selected media");
                add_file.setVisibility(View.GONE);
                selectedFile=result.getResult();

            }
            else if (DUMRPreferences.getPickerCode().equals("3465")){

                Glide.with(DUMRMaster.applicationContext).load(Uri.fromFile(new File(result.getResult()))).into(preview);
                status.setText("Click on the preview to remove selected media");
                add_file.setVisibility(View.GONE);
                selectedFile=result.getResult();

            }
        }
        catch (Exception e){
            // Before any sheet has been opened, the preview, status and add-file fields are null.
            // The resulting exception is caught and printed here.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start rebuilds the feed from page 1, so returning to the fragment always shows a
        // fresh list.
        posts.clear();
        requestCount=1;
        getPosts(widgetview,loadButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        DUMRMaster.getInstance().trackScreenView("POST");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. After this, picker results no longer reach
        // a view hierarchy that is gone.
        EventBus.getDefault().unregister(this);
    }
}
