/*
 * Shows the signed-in user's own discussions, lets them filter the list by course tag or by text,
 * and opens bottom sheets to ask a new question with attached files or to edit an existing one.
 * Loading starts in onStart, which resets the page counter and calls getTasks. getTasks queues
 * getData, and showResponse parses the JSON into discussions, appends one "footer" row, and
 * publishes the result through tagFilter into filterdDiss, the list the adapter shows. The course
 * list from getCourses is cached in DUMRPreferences and feeds both the tag strip and the course
 * picker, whose picks build up in the shared multiSelect list. File paths arrive from the picker
 * through EventBus into media and are uploaded before the new question is inserted.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.ImagePicker;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.CoursesMultiSelectAdapter;
import app.melsavik.com.zaik_ar.adapter.DiscussionAdapter;
import app.melsavik.com.zaik_ar.adapter.MediaDiskAdapter;
import app.melsavik.com.zaik_ar.adapter.TagsAdapter;
import app.melsavik.com.zaik_ar.animation.IndiLoadingIndicatorView;
import app.melsavik.com.zaik_ar.animation.ViewAnimationUtils;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.model.ModelDiscussion;
import app.melsavik.com.zaik_ar.model.ModelMedia;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.DiscussionListner;
import app.melsavik.com.zaik_ar.utils.FoldingAdapterListner;
import app.melsavik.com.zaik_ar.utils.MultiAdapterListner;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the discussion, tag, course multi-select and media adapters, since each
 * adapter built below is given this fragment. Each call to the host activity is tried first as
 * MainActivity and then, on any exception, as TeacherMainActivity.
 */
public class MyDiscussion extends Fragment implements Constants, DiscussionListner, MultiAdapterListner, FoldingAdapterListner, TagsAdapterListner{


    /**
     * These toolbars act as icon buttons. toolbar opens the drawer, searchBar reveals the search
     * box, back hides it and delete clears the search text.
     */
    private Toolbar toolbar, searchBar, delete, back;
    private RecyclerView recyclerView, tagsRecycler, coursesRecycler, fileList;
    private Button loadButton;
    private TextView no_data;
    private DiscussionAdapter discussionAdapter;
    private TagsAdapter filterTagsAdapter;
    private CoursesMultiSelectAdapter coursesMultiSelectAdapter;
    private MediaDiskAdapter mediaDiskAdapter;
    private LinearLayoutManager layoutManager, filterTagsLayoutManager, tagsLinearManager, coursesLinear, mediaLayoutManager;
    private SwipeRefreshLayout swipe_refersh;
    private RelativeLayout widgetview;
    private LinearLayout searchContainer, searchMask;
    private EditText searchTxt, content, title;
    /**
     * Page number sent as the page query parameter. onStart and swipe-refresh set it to 1,
     * getTasks adds one after queuing a request, and a failed request takes one away again.
     */
    private int requestCount;
    private IndiLoadingIndicatorView loadingIndicatorView;
    /**
     * Every discussion loaded so far across pages. After each showResponse it ends with exactly
     * one sentinel row whose fields are all "footer".
     */
    private ArrayList<ModelDiscussion> discussions = new ArrayList<>();
    /**
     * The list the adapter displays. The positions passed to the edit and delete callbacks index
     * into this list, not into discussions.
     */
    private ArrayList<ModelDiscussion> filterdDiss = new ArrayList<>();
    /**
     * Local file paths picked for the question being written. onEvent adds to it,
     * onRowImageClicked removes from it, and addFilesToServer uploads each entry. It is emptied
     * only after a successful save.
     */
    private ArrayList<String> media = new ArrayList<>();
    /**
     * Entries for the tag strip: an "All" entry followed by the server's courses. getTagName also
     * searches this list to turn ids into names.
     */
    private ArrayList<ModelCourses> filterTags = new ArrayList<>();
    /**
     * Options shown in the course picker dialog. They are rebuilt from the cached course JSON each
     * time the dialog opens.
     */
    private ArrayList<ModelCourses> courses = new ArrayList<>();
    /**
     * Courses chosen for the question being written. The picker adapter, the chip adapter and both
     * submit handlers all read this same list, so clearing it empties both views at once.
     */
    private ArrayList<ModelCourses> multiSelect = new ArrayList<>();
    private FloatingActionButton askButton;
    /**
     * The ask or edit sheet that is currently open. Each open replaces it, and a successful save
     * cancels it.
     */
    private Dialog mBottomSheetDialog;
    private ArrayList<ModelMedia> modelMedia = new ArrayList<>();
    private TagsAdapter tagsAdapter;
    /**
     * Assigned from dialogBuilder.show() so that the close and submit buttons in the picker can
     * cancel it.
     */
    private AlertDialog coursesDialog;
    /**
     * Set to "true" or "false" from the checkbox when submit is pressed, before sendToDB reads it
     * while building its request body.
     */
    private String anonymousValue;
    /**
     * One notification setup shared by every upload. onCreateView fills in its title, icon,
     * ringtone and clear-on-action settings.
     */
    private UploadNotificationConfig config = new UploadNotificationConfig();

    /**
     * Registers for EventBus, inflates the layout, looks up the views and gives the toolbars their
     * icons, then starts the course download. Listeners and adapters are attached afterwards in
     * onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus throws if the same subscriber is registered twice, and this method runs again
        // whenever the view is recreated. onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The ClassCastException raised when the host is not MainActivity sends the call to the
        // TeacherMainActivity branch. onViewCreated calls toggleToolbar again with the
        // MY_DISCUSSION constants, and those values replace the ones set here.
        try {
            ((MainActivity)getActivity()).toggleToolbar(1,STUDENT_DISCUSSION);
        } catch (Exception e){
            ((TeacherMainActivity)getActivity()).toggleToolbar(1,TEACHER_DISCUSSION);
        }
        View view = inflater.inflate(R.layout.fragment_discussion, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        searchBar = (Toolbar) view.findViewById(R.id.searchIcon);
        back = (Toolbar) view.findViewById(R.id.toolbarBack);
        delete = (Toolbar) view.findViewById(R.id.toolbarDelete);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        tagsRecycler = (RecyclerView) view.findViewById(R.id.tags_recycler);
        no_data = (TextView)view.findViewById(R.id.no_data);
        widgetview = (RelativeLayout)view.findViewById(R.id.widget);
        loadButton = (Button)view.findViewById(R.id.load_more);
        loadingIndicatorView = (IndiLoadingIndicatorView)view.findViewById(R.id.avi);
        swipe_refersh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refersh);
        // Vertical layout for the discussion list and horizontal layout for the tag strip. Both
        // managers are attached in onViewCreated.
        layoutManager = new LinearLayoutManager( getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filterTagsLayoutManager = new LinearLayoutManager(getContext());
        filterTagsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchContainer = (LinearLayout)view.findViewById(R.id.searchBox);
        searchMask = (LinearLayout)view.findViewById(R.id.searchMask);
        searchTxt = (EditText)view.findViewById(R.id.searchTxt);
        askButton = (FloatingActionButton)view.findViewById(R.id.ask);

        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        searchBar.setNavigationIcon(R.drawable.ic_search_white_24dp);
        back.setNavigationIcon(R.drawable.ic_arrow_back);
        delete.setNavigationIcon(R.drawable.ic_clear);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));


        //MULTI PART CONFIG BUILDER
        config.setTitleForAllStatuses("Uploading discussion files")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);



        // Asynchronous. Its response handler calls showTags, which notifies filterTagsAdapter, and
        // that adapter is created in onViewCreated.
        getCourses();
        return view;
    }


    /**
     * Attaches the click handlers, the search watcher and the swipe-refresh handler, and binds the
     * discussion and tag adapters to their lists. The first page of data is requested from
     * onStart, not here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same host fallback as in onCreateView, but with the MY_DISCUSSION constants, which
        // override the toolbar state set earlier.
        try {
            ((MainActivity)getActivity()).toggleToolbar(1,STUDENT_MY_DISCUSSION);
        } catch (Exception e){
            ((TeacherMainActivity)getActivity()).toggleToolbar(1,TEACHER_MY_DISCUSSION);
        }

        //SETTING THE SWIPE TO REFRESH COLORS
        swipe_refersh.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);

        // Opens the navigation drawer of whichever host activity is present.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                     ((MainActivity)getActivity()).openDrawer();
                } catch (Exception e){
                    ((TeacherMainActivity)getActivity()).openDrawer();
                }
            }
        });

        // Plays the circular reveal on the search box; the search text itself is handled by the
        // TextWatcher below.
        searchBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCircularReveal();
            }
        });

        // Clearing the text fires the TextWatcher, which runs filter("") and brings back every
        // loaded discussion.
        delete.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTxt.setText("");
            }
        });



        // Hides the search box, then resets the text and the filter so the full list shows again
        // after search closes.
        back.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCircularReveal();
                searchTxt.setText("");
                filter("");
            }
        });

        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });

        // The adapter starts on filterdDiss. Later list changes reach it through filterList,
        // because filter() replaces the filterdDiss reference.
        discussionAdapter = new DiscussionAdapter(getContext(), filterdDiss, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(discussionAdapter);

        // The tag strip shows filterTags, and tapping a chip calls onTagClicked.
        filterTagsAdapter = new TagsAdapter(getContext(), filterTags, this);
        tagsRecycler.setLayoutManager(filterTagsLayoutManager);
        tagsRecycler.setHasFixedSize(true);
        tagsRecycler.setDrawingCacheEnabled(true);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());
        tagsRecycler.setAdapter(filterTagsAdapter);




        // Only afterTextChanged does work. Each edit re-filters the loaded discussions using the
        // whole current text.
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

        // Same reset as onStart: the loaded list is dropped and page 1 is requested again.
        swipe_refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                discussions.clear();
                requestCount = 1;
                getTasks(widgetview, loadButton);
            }
        });
    }


    /**
     * Fetches every course with an empty POST body. The raw JSON is stored in DUMRPreferences,
     * where the course picker reads it back, and showTags parses it for the tag strip. On a
     * network error only a toast is shown, and the tag strip keeps whatever it had before.
     */
    public void getCourses() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/getCourses.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DUMRPreferences.saveCourses(response);
                        showTags(response);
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

                return params;
            }
        };

        // Turns off Volley's response cache, so each call goes to the network.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Requests one page of the user's discussions. Page, branch id and email are sent as query
     * parameters and the POST body is empty. widget and load are the progress view and load button
     * to toggle: the fragment-level ones when called from onStart, or the ones passed to
     * onLoadMore.
     */
    private void getData(final RelativeLayout widget, final Button load) {
        swipe_refersh.setRefreshing(true);
        // The URL is built here from the current requestCount, before getTasks increments it, so
        // the first request after onStart asks for page=1.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/getMyDiscussions.php?page="+requestCount+"&branch_id="+DUMRPreferences.getBranchId()+"&email="+DUMRPreferences.getEmail(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body of "[]" or an empty string means there are no more pages.
                        // Anything else is handed to showResponse as a JSON array.
                        if( !response.equals("[]") && !response.equals("") ) {

                            // The fragment-level views are hidden first and the passed-in ones are
                            // set after, so when load is loadButton itself the later VISIBLE wins.
                            // showResponse then hides loadButton again, so after a page with data,
                            // further paging is left to the widget and button passed to
                            // onLoadMore.
                            loadButton.setVisibility(View.GONE);
                            widgetview.setVisibility(View.GONE);
                            no_data.setVisibility(View.GONE);
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            showResponse(response);


                        }

                        else {
                            loadButton.setVisibility(View.GONE);
                            widgetview.setVisibility(View.GONE);
                            no_data.setVisibility(View.GONE);
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            swipe_refersh.setRefreshing(false);
                            Toaster.LongToast("No more discussions found!");

                        }

                        // Stops the refresh spinner whichever branch ran.
                        swipe_refersh.setRefreshing(false);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipe_refersh.setRefreshing(false);
                widget.setVisibility(View.GONE);
                load.setVisibility(View.VISIBLE);
                // Undoes the increment from getTasks so a retry asks for the same page. For
                // example, onStart sets 1, the page=1 request is queued, the count becomes 2, and
                // a failure brings it back to 1.
                requestCount--;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }



        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Opens a sheet pre-filled with the title, content and course tags of the discussion at pos in
     * filterdDiss. Submitting sends the edits to updateToDB under that discussion's id. The sheet
     * shows the user's email as the name and has no file picker.
     */
    public void openEditBottomSheet(final int pos) {
        // Cleared before the discussion's own tags are loaded into it at the end of this method.
        multiSelect.clear();

        View view = getLayoutInflater().inflate(R.layout.bottom_edit_question, null);
        mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.getWindow().setSoftInputMode(-1);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.spinner_course);
        ImageView close_img = (ImageView)view.findViewById(R.id.close);
        ImageView profile = (ImageView)view.findViewById(R.id.profile_assets);
        RecyclerView recycler_tags = (RecyclerView)view.findViewById(R.id.tag_recyclerview);
        // content and title are fields, so whichever sheet was opened last owns them. The success
        // handlers in updateToDB and sendToDB clear those same views.
        content = (EditText)view.findViewById(R.id.content);
        title = (EditText)view.findViewById(R.id.title);
        final CheckBox anonymous = (CheckBox)view.findViewById(R.id.anonymous);
        Button submit = (Button)view.findViewById(R.id.submit);
        fileList = (RecyclerView)view.findViewById(R.id.filenames);


        TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(DUMRPreferences.getEmail());
        content.setText(filterdDiss.get(pos).getContent());
        title.setText(filterdDiss.get(pos).getTitle());


        // APPLY GLIDE
        //set resource to the image view
        Glide.with(DUMRMaster.applicationContext)
                .load("https://portal.example/android/uploads/"+DUMRPreferences.getUserImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profile);


        mediaLayoutManager = new LinearLayoutManager(getContext());
        mediaLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tagsLinearManager = new LinearLayoutManager(getContext());
        tagsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);



        // Both adapters are rebuilt for this sheet. updateToDB and onEvent later notify whichever
        // instances are current.
        mediaDiskAdapter = new MediaDiskAdapter(getContext(), media, this);
        tagsAdapter = new TagsAdapter(getContext(), multiSelect, this);

        recycler_tags.setLayoutManager(tagsLinearManager);
        recycler_tags.setHasFixedSize(true);
        recycler_tags.setDrawingCacheEnabled(true);
        recycler_tags.setItemAnimator(new DefaultItemAnimator());
        recycler_tags.setAdapter(tagsAdapter);



        // Opens the course picker from the cached course JSON. showCourseResponse empties
        // multiSelect first, so picking courses replaces the pre-filled tags instead of adding to
        // them.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourseResponse(DUMRPreferences.getCourses());
            }
        });



        //ADD THIS UNIQUE ID TO REFFERENCE THE FILES UPLOADED DURING THIS SESSION
        DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));
        // Reloads the list from page 1 by calling onStart directly, which clears discussions and
        // requests data again.
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                onStart();
            }
        });

        // Checks in this order: body, then title, then at least one course. A failed check shows a
        // toast and leaves the sheet open.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getText().toString().trim().length() < 1) {
                    Toaster.LongToast("Body is required");
                } else if (title.getText().toString().trim().length() < 1) {
                    Toaster.LongToast("Title is required");
                } else {

                    if(anonymous.isChecked()){
                        anonymousValue = "true";
                    } else {
                        anonymousValue = "false";
                    }


                    if(multiSelect.size() <= 0){
                        Toaster.LongToast("Please select a course!");
                    } else {
                        // Joins the chosen course ids with commas and removes the trailing comma,
                        // so ids "3" and "7" become "3,7," and then "3,7". multiSelect is
                        // non-empty here, so there is always a comma to remove.
                        final StringBuffer sb = new StringBuffer();
                        for(ModelCourses actionObject : multiSelect){
                            sb.append(actionObject.getCourseId())
                                    .append(",");
                        }
                        // delete last comma
                        sb.deleteCharAt(sb.lastIndexOf(","));

                        // The id is taken from filterdDiss at pos at the moment of the click, so
                        // the list must not have shifted since the sheet opened.
                        updateToDB(title, content, sb.toString(), filterdDiss.get(pos).getId());
                    }
                }
            }
        });

        // Splits the stored tag on commas, ignoring spaces around them, so "3 , 7" gives "3" and
        // "7". An empty tag gives one empty item, which becomes a chip with the fallback name.
        List<String> items = Arrays.asList(filterdDiss.get(pos).getTag().split("\\s*,\\s*"));



        // Each id becomes a ModelCourses with its name looked up from the tag strip, so the chips
        // show names while submit sends ids.
        for(int i = 0; i < items.size(); i++) {
            ModelCourses course = new ModelCourses();
            course.setCourseName(getTagName(items.get(i)));
            course.setCourseId(items.get(i));
            multiSelect.add(course);
        }


        // Redraws the chip row now that multiSelect holds the discussion's existing tags.
        tagsAdapter.notifyDataSetChanged();

    }

    /**
     * Returns the name of the first filterTags entry whose id equals the given id, checked in list
     * order. If no entry matches, for example because the courses have not loaded yet, a fixed
     * message is returned and shown as the chip text.
     */
    private String getTagName(String id) {
        for(ModelCourses course : filterTags) {
            if(course.getCourseId().equals(id)){
                return course.getCourseName();
            }
        }
        return "No associated course name found!";
    }

    /**
     * Opens the ask-question sheet, which adds a file picker and an attachment list. Submit
     * uploads each picked file and then inserts the question, with both requests carrying the
     * unique id set when the sheet opened. The sheet shows the user's name rather than their
     * email.
     */
    public void openBottomSheet(){

        // Starts the new question with no courses chosen. media is not cleared here, so files
        // picked earlier and not yet saved stay listed.
        multiSelect.clear();

        View view = getLayoutInflater().inflate(R.layout.bottom_ask_question, null);
        mBottomSheetDialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.getWindow().setSoftInputMode(-1);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.spinner_course);
        ImageView close_img = (ImageView)view.findViewById(R.id.close);
        ImageView profile = (ImageView)view.findViewById(R.id.profile_assets);
        RecyclerView recycler_tags = (RecyclerView)view.findViewById(R.id.tag_recyclerview);
        content = (EditText)view.findViewById(R.id.content);
        title = (EditText)view.findViewById(R.id.title);
        final CheckBox anonymous = (CheckBox)view.findViewById(R.id.anonymous);
        Button submit = (Button)view.findViewById(R.id.submit);
        Button add_file = (Button)view.findViewById(R.id.add_file);
        fileList = (RecyclerView)view.findViewById(R.id.filenames);


        TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(DUMRPreferences.getUserName());


        // APPLY GLIDE
        //set resource to the image view
        Glide.with(DUMRMaster.applicationContext)
                .load("https://portal.example/android/uploads/"+DUMRPreferences.getUserImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profile);


        mediaLayoutManager = new LinearLayoutManager(getContext());
        mediaLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tagsLinearManager = new LinearLayoutManager(getContext());
        tagsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);



        mediaDiskAdapter = new MediaDiskAdapter(getContext(), media, this);
        tagsAdapter = new TagsAdapter(getContext(), multiSelect, this);

        recycler_tags.setLayoutManager(tagsLinearManager);
        recycler_tags.setHasFixedSize(true);
        recycler_tags.setDrawingCacheEnabled(true);
        recycler_tags.setItemAnimator(new DefaultItemAnimator());
        recycler_tags.setAdapter(tagsAdapter);


        // The horizontal attachment list shows the paths in media. Tapping an item removes it
        // through onRowImageClicked.
        fileList.setLayoutManager(mediaLayoutManager);
        fileList.setHasFixedSize(true);
        fileList.setDrawingCacheEnabled(true);
        fileList.setItemAnimator(new DefaultItemAnimator());
        fileList.setAdapter(mediaDiskAdapter);


        // Same course picker as in the edit sheet. Each opening starts with an empty selection.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourseResponse(DUMRPreferences.getCourses());
            }
        });



        //ADD THIS UNIQUE ID TO REFFERENCE THE FILES UPLOADED DURING THIS SESSION
        DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(16));
        // Closes the sheet and reloads the discussion list from page 1.
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                onStart();
            }
        });

        // Checks content, then title, then courses, in that order. If all pass, the files are
        // uploaded and the question is inserted, both tagged with the unique id stored when the
        // sheet opened.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getText().toString().trim().length() < 1) {
                    Toaster.LongToast("Content is required");
                } else if (title.getText().toString().trim().length() < 1) {
                    Toaster.LongToast("Title is required");
                } else {

                   if(anonymous.isChecked()){
                       anonymousValue = "true";
                   } else {
                       anonymousValue = "false";
                   }

                   if(multiSelect.size() <= 0){
                       Toaster.LongToast("Please select a course!");
                   } else {

                       // Builds the same comma-separated id list as the edit sheet, for example
                       // "3,7" for two chosen courses.
                       final StringBuffer sb = new StringBuffer();
                       for(ModelCourses actionObject : multiSelect){
                           sb.append(actionObject.getCourseId())
                                   .append(",");
                       }
                       // delete last comma
                       sb.deleteCharAt(sb.lastIndexOf(","));

                       // The uploads are started before the insert request is queued. Both send
                       // DUMRPreferences.getUniqueId(), as dis_id and uq_id respectively.
                       addFilesToServer();
                       sendToDB(title, content, sb.toString());
                   }
                }
            }
        });


        // Sets the picker code to "diss" so that onEvent accepts the picked results. The current
        // media list is saved before ImagePicker opens, and each chosen path comes back to onEvent
        // through EventBus.
        add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DUMRPreferences.setPickerCode("diss");
                DUMRPreferences.saveDiscussionMedias(media);
                startActivity(new Intent(getContext(), ImagePicker.class));
            }
        });

    }



    /**
     * Starts one multipart upload per path in media, each with a fresh UUID as its upload id. A
     * file that throws while its request is being built shows a toast, and the loop carries on
     * with the next path. An empty media list uploads nothing.
     */
    private void addFilesToServer() {
        for(int i = 0; i < media.size(); i++){
            try {
                // Wrapping the string in File and calling getPath normalises the path before it is
                // logged and uploaded.
                File f = new File(media.get(i));
                String path = f.getPath();
                Log.d("PATH_PATH",path);

                final String uploadId = UUID.randomUUID().toString();//Creating a multi part request
                // Sends the file as the "image" part along with dis_id, a random name and the app
                // name, and retries at most twice. Progress notifications use the shared config.
                new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://portal.example/android/addDiscussionFile.php")
                        .addFileToUpload(path, "image") //Adding file
                        .addParameter("dis_id", DUMRPreferences.getUniqueId()) //Adding text parameter to the request
                        .addParameter("random_name",RandomUtil.getInstance().randomString(8)) //Adding text parameter to the request
                        .addParameter("app_name", "ZAIK AR") //Adding text parameter to the request
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload(); //Starting the upload

            } catch (Exception exc) {
                Toaster.LongToast(exc.toString());
            }
        }
    }


    /**
     * Posts the edited title, content and tag string under the discussion id given. A reply of
     * exactly "0" counts as success. In that case the inputs and selections are reset, a new
     * unique id is stored, the list and courses are reloaded and the sheet is cancelled. Any other
     * reply only shows a retry toast and leaves the sheet open.
     */
    private void updateToDB(final EditText title, final EditText content, final String tag, final String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/updateDiscussion.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body other than "0", including an error message from the server,
                        // falls through to the retry toast.
                        if(response.equals("0")) {
                            Toaster.LongToast("Question updated successfully!");
                            title.setText("");
                            content.setText("");
                            // Replaces the session id, so a later sheet does not reuse the one
                            // these files and edits were sent under.
                            DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(8));
                            multiSelect.clear();
                            tagsAdapter.notifyDataSetChanged();
                            media.clear();
                            mediaDiskAdapter.notifyDataSetChanged();
                            onStart();
                            getCourses();
                            mBottomSheetDialog.cancel();
                        }

                        else{
                            Toaster.LongToast("Retry again!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            // The text is read from the EditTexts when the request body is built, not when
            // updateToDB was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("title", title.getText().toString());
                params.put("tag", tag);
                params.put("content", content.getText().toString());
                params.put("uq_id", id);



                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }



    /**
     * Inserts a new question with the user's name, email and profile image, the title and content,
     * the tag string, the anonymous flag, the session's unique id and the branch id. The response
     * is handled like updateToDB: "0" resets the sheet and reloads the list, and anything else
     * shows a retry toast.
     */
    private void sendToDB(final EditText title, final EditText content, final String tag) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/android/insertDiscussions.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG_DISS_RES",response);

                        if(response.equals("0")) {
                            Toaster.LongToast("Question added successfully!");
                            title.setText("");
                            content.setText("");
                            DUMRPreferences.setUniqueId(RandomUtil.getInstance().randomString(8));
                            multiSelect.clear();
                            tagsAdapter.notifyDataSetChanged();
                            media.clear();
                            mediaDiskAdapter.notifyDataSetChanged();
                            onStart();
                            getCourses();
                            mBottomSheetDialog.cancel();
                        }

                        else{
                            Toaster.LongToast("Retry again!");
                        }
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

                params.put("name", DUMRPreferences.getUserName());
                params.put("email", DUMRPreferences.getEmail());
                params.put("pro_img", DUMRPreferences.getUserImage());
                params.put("title", title.getText().toString());
                params.put("content", content.getText().toString());
                params.put("tag", tag);
                // anonymousValue was set by the submit handler just before this request was
                // queued.
                params.put("anoynamus", anonymousValue);
                // This is the same id that addFilesToServer sent as dis_id, which links the
                // uploaded files to this question.
                params.put("uq_id", DUMRPreferences.getUniqueId());
                params.put("branch_id", DUMRPreferences.getBranchId());


                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }





    /**
     * Appends one page of parsed discussions to discussions, moves the single "footer" row to the
     * end, and republishes everything through tagFilter. If the JSON array cannot be parsed, only
     * the footer row is added. A single malformed object is skipped while the others load.
     */
    private void showResponse(String s) {

        loadButton.setVisibility(View.GONE);

        // Removes earlier footer rows, found by their email, so that only the one appended below
        // remains. The iterator's remove is used because removing from the list inside a for-each
        // loop would throw ConcurrentModificationException.
        for (Iterator<ModelDiscussion> iterator = discussions.iterator(); iterator.hasNext(); ) {
            ModelDiscussion discussion = iterator.next();
            if (discussion.getEmail().equals("footer")) {
                iterator.remove();
            }
        }

        JSONArray jObject = null;

        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelDiscussion discussion = new ModelDiscussion();

                    discussion.setId(obj.getString("id"));
                    discussion.setTitle(obj.getString("title"));
                    discussion.setContent(obj.getString("content"));
                    discussion.setEmail(obj.getString("user_email"));
                    discussion.setName(obj.getString("user_name"));
                    discussion.setTime(obj.getString("time"));
                    discussion.setProfile_img(obj.getString("user_img"));
                    discussion.setTag(obj.getString("tag"));
                    discussion.setAnoynamus(obj.getString("anoynamus"));
                    discussion.setTotalViews(obj.getString("total_views"));
                    discussion.setTotalCommnt(obj.getString("total_comment"));
                    // Overwritten once per row, so the stored count is the "total" value of the
                    // last row parsed.
                    DUMRPreferences.saveDiscussionCount(Integer.parseInt(obj.getString("total")));
                    discussions.add(discussion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //ADD FOOTER
        ModelDiscussion discussion = new ModelDiscussion();
        discussion.setId("footer");
        discussion.setTitle("footer");
        discussion.setContent("footer");
        discussion.setEmail("footer");
        discussion.setName("footer");
        discussion.setTime("footer");
        discussion.setProfile_img("footer");
        discussion.setTag("footer");
        discussion.setAnoynamus("footer");
        discussion.setTotalViews("footer");
        discussion.setTotalCommnt("footer");
        discussions.add(discussion);

        // tagFilter("") clears filterdDiss and refills it from discussions straight away, so
        // afterwards filterdDiss holds every loaded discussion and any tag filter chosen earlier
        // is dropped.
        filterdDiss.addAll(discussions);
        tagFilter("");

        // The footer was just appended, so discussions has at least one entry here and the adapter
        // is notified.
        if(discussions.size() > 0) {
            discussionAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Rebuilds the tag strip from the course JSON, starting with an "All" entry. If the JSON
     * cannot be parsed, the strip shows "All" alone.
     */
    private void showTags(String s) {
        filterTags.clear();

        JSONArray jObject = null;

        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "All" gets a random id instead of a course id. onTagClicked recognises it by its name,
        // not its id.
        ModelCourses model = new ModelCourses();
        model.setCourseName("All");
        model.setCourseId(RandomUtil.getInstance().randomUUID(5,3));
        filterTags.add(model);

        if(jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelCourses modelCourses = new ModelCourses();

                    modelCourses.setCourseName(obj.getString("name"));
                    modelCourses.setCourseId(obj.getString("id"));
                    filterTags.add(modelCourses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        filterTagsAdapter.notifyDataSetChanged();
    }



    /**
     * Opens a dialog where courses are toggled into multiSelect. The selection is emptied on
     * entry, so the sheet's chips start blank each time. Tapping a row calls onRowSelected, which
     * changes multiSelect immediately, so close and submit both only dismiss the dialog and the
     * picks stay.
     */
    private void showCourseResponse(String s) {
        multiSelect.clear();
        tagsAdapter.notifyDataSetChanged();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_spinner, null);

        coursesRecycler = (RecyclerView)dialogView.findViewById(R.id.recyclerview);
        Button close = (Button)dialogView.findViewById(R.id.close);
        Button submit = (Button)dialogView.findViewById(R.id.submit);


        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling does not undo any toggles, because they are already stored in
                // multiSelect.
                coursesDialog.cancel();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    coursesDialog.cancel();
                } catch (Exception e){
                    coursesDialog.cancel();
                }
            }
        });

        // Adds a divider between the course rows in the vertical list.
        RecyclerView.ItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The adapter is given both courses and multiSelect. It reads multiSelect to show which
        // rows are ticked and reports taps back to onRowSelected.
        coursesMultiSelectAdapter = new CoursesMultiSelectAdapter(getContext(), courses, multiSelect, this);
        coursesLinear = new LinearLayoutManager(getContext());
        coursesLinear.setOrientation(LinearLayoutManager.VERTICAL);


        coursesRecycler.setLayoutManager(coursesLinear);
        coursesRecycler.setHasFixedSize(true);
        coursesRecycler.setDrawingCacheEnabled(true);
        coursesRecycler.setItemAnimator(new DefaultItemAnimator());
        coursesRecycler.setAdapter(coursesMultiSelectAdapter);
        coursesRecycler.addItemDecoration(divider);


        // The adapter is attached before the list is refilled. The notify call below makes it pick
        // up the new rows.
        courses.clear();

        JSONArray jObject = null;

        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelCourses modelCourses = new ModelCourses();

                    modelCourses.setCourseName(obj.getString("name"));
                    modelCourses.setCourseId(obj.getString("id"));
                    courses.add(modelCourses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        coursesMultiSelectAdapter.notifyDataSetChanged();
        // show() both displays the dialog and returns the AlertDialog, which the button handlers
        // need in order to cancel it.
        coursesDialog = dialogBuilder.show();
    }



    /**
     * Deletes the discussion at pos in filterdDiss on the server. On a "0" reply, entries with the
     * same id are removed from discussions, the row is removed from filterdDiss, and the adapter
     * is told about the removal and the shift of the rows after it.
     */
    private void deleteDiscussion(final int pos) {
        final StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://portal.example/android/deleteDiscussion.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("0")) {
                            Toaster.LongToast("Done");
                            // Matching by id finds the row in the full list even when a filter
                            // makes its index there differ from pos.
                            for(int i = 0; i < discussions.size(); i++) {
                                if(filterdDiss.get(pos).getId().equals(discussions.get(i).getId())) {
                                    discussions.remove(i);
                                }
                            }
                            filterdDiss.remove(pos);
                            discussionAdapter.notifyItemRemoved(pos);
                            discussionAdapter.notifyItemRangeChanged(pos, filterdDiss.size());
                        } else {
                            Toaster.LongToast("Failed!");
                        }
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


                // Read when the body is built, so the id comes from whatever sits at pos in
                // filterdDiss at that moment.
                params.put("discussion_id", filterdDiss.get(pos).getId());

                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }



    /**
     * Grows the search box from the bottom-right corner of searchMask until it covers the whole
     * mask, using the app's ViewAnimationUtils. The final radius is the diagonal, so a 1080 by 168
     * mask gives hypot of about 1092.
     */
    private void startCircularReveal() {
        // get the center for the clipping circle
        int x = searchMask.getRight();
        int y = searchMask.getBottom();

        // get the final radius for the clipping circle
        int startRadius = 0;
        int endRadius = (int) Math.hypot(searchMask.getWidth(), searchMask.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(searchContainer, x, y, startRadius, endRadius, View.LAYER_TYPE_HARDWARE);

        // make the view visible and start the animation
        anim.setDuration(1500);
        // Made visible before the animation starts, so the reveal is seen from its first frame.
        searchContainer.setVisibility(View.VISIBLE);
        anim.start();
    }



    /**
     * Reverses the reveal by shrinking the circle from the box's diagonal down to zero at its
     * bottom-right corner.
     */
    private void exitCircularReveal() {
        int x = searchContainer.getRight();
        int y = searchContainer.getBottom();

        int startRadius = (int) Math.hypot(searchContainer.getWidth(), searchContainer.getHeight());
        int endRadius = 0;

        Animator anim = ViewAnimationUtils.createCircularReveal(searchContainer, x, y, startRadius, endRadius, View.LAYER_TYPE_HARDWARE);

        // make the view invisible when the animation is done
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set to INVISIBLE only after the animation ends, so the circle stays visible
                // while it shrinks. INVISIBLE keeps the box's space in the layout, unlike GONE.
                searchContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(1500);
        anim.start();
    }


    /**
     * Fills filterdDiss, which is cleared and refilled in place, with the discussions whose
     * comma-separated tag list contains the given course id exactly. An empty id keeps every
     * discussion. For example, tag "3, 7" matches "7" but not "17". The footer's tag is "footer",
     * so the footer row drops out whenever a course is chosen.
     */
    private void tagFilter(String text) {
        filterdDiss.clear();

        for (ModelDiscussion discussion : discussions) {
            if (text.isEmpty() || Arrays.asList(discussion.getTag().split("\\s*,\\s*")).contains(text)) {
                filterdDiss.add(discussion);
            }
        }
        // Toggles the empty-state label and hands the list to the adapter. Exceptions are logged
        // rather than thrown.
        try {
            if (filterdDiss.size() <= 0)
                no_data.setVisibility(View.VISIBLE);
            else
                no_data.setVisibility(View.INVISIBLE);

            discussionAdapter.filterList(filterdDiss);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows the progress widget, hides the load button and queues a request for the current page.
     * It then moves requestCount on to the next page. The order matters, because getData reads
     * requestCount when it builds its URL.
     */
    private void getTasks(final RelativeLayout widget, final Button load) {

        try {
            load.setVisibility(View.GONE);
            widget.setVisibility(View.VISIBLE);
        } catch(Exception e){
            e.printStackTrace();
        }

        getData(widget, load);

        requestCount++;
    }



    /**
     * Keeps the discussions whose content contains the text, ignoring case. The title and tags are
     * not searched. An empty text matches every discussion. filterdDiss is replaced with a new
     * list, so later edit and delete positions refer to the filtered rows.
     */
    private void filter(String text) {
        filterdDiss = new ArrayList<>();

        for (ModelDiscussion discussion : discussions) {
            if (discussion.getContent().toLowerCase().contains(text.toLowerCase())) {
                filterdDiss.add(discussion);
            }
        }
        // The empty-state label is shown when nothing matches, and hidden with INVISIBLE
        // otherwise.
        if (filterdDiss.size() <= 0)
            no_data.setVisibility(View.VISIBLE);
        else
            no_data.setVisibility(View.INVISIBLE);

        discussionAdapter.filterList(filterdDiss);
    }




    /**
     * Opens the tapped discussion. The row is taken from the adapter's filtered list, a view is
     * recorded remotely, and the tag list, the discussion list and each field of the row are
     * stored in DUMRPreferences. The host activity then switches to DiscussionView.
     */
    @Override
    public void onRowClicked(int position) {
        ModelDiscussion discussion = discussionAdapter.filteredList().get(position);
        RemoteOperations.getInstance().addDiscussionView(discussion.getId());
        DUMRPreferences.saveTagsList(filterTagsAdapter.getCourses());
        DUMRPreferences.saveDiscussionList(discussionAdapter.getDiscussionsList());
        DUMRPreferences.saveDiscussionId(discussion.getId());
        DUMRPreferences.saveDiscussionName(discussion.getName());
        DUMRPreferences.saveDiscussionTime(discussion.getTime());
        DUMRPreferences.saveDiscussionProfileImg(discussion.getProfile_img());
        DUMRPreferences.saveDiscussionTitle(discussion.getTitle());
        DUMRPreferences.saveDiscussionTag(discussion.getTag());
        DUMRPreferences.saveDiscussionContent(discussion.getContent());
        DUMRPreferences.saveDiscussionEmail(discussion.getEmail());
        DUMRPreferences.saveDiscussionMediaIds(discussion.getMedia_ids());
        DUMRPreferences.saveDiscussionAnoynamus(discussion.getAnoynamus());
        DUMRPreferences.saveDiscussionTotalViews(discussion.getTotalViews());
        DUMRPreferences.saveDiscussionTotalComnt(discussion.getTotalCommnt());

        try {
            ((MainActivity) getActivity()).transctFragment(new DiscussionView(), "VIEW_DISCUSSION");
        } catch (Exception e){
            ((TeacherMainActivity) getActivity()).transctFragment(new DiscussionView(), "VIEW_DISCUSSION");
        }
    }

    /**
     * pos is a position in filterdDiss. deleteDiscussion reads the row's id from there.
     */
    @Override
    public void onDeleteClicked(int pos) {
        deleteDiscussion(pos);
    }

    /**
     * Opens the edit sheet pre-filled from the row at pos in filterdDiss.
     */
    @Override
    public void onEditClicked(int pos) {
        openEditBottomSheet(pos);
    }

    /**
     * Called with the progress widget and button that the adapter passes in. The list scrolls to
     * its end and the next page is queued through getTasks, which then toggles these passed-in
     * views instead of the fragment's own ones.
     */
    @Override
    public void onLoadMore(int pos, RelativeLayout widget, Button load) {
        widget.setVisibility(View.VISIBLE);
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
        load.setVisibility(View.GONE);
        getTasks(widget, load);

    }

    @Override
    public void onRowSelected(int pos) {
        // Toggles the course at pos using the same ModelCourses instance taken from courses.
        // Tapping a row once adds it and tapping it again removes it.
        if(multiSelect.contains(courses.get(pos))) {
            multiSelect.remove(courses.get(pos));
        } else {
            multiSelect.add(courses.get(pos));
        }
        // The picker's tick marks and the sheet's chip row both read multiSelect, so both adapters
        // are refreshed.
        coursesMultiSelectAdapter.notifyDataSetChanged();
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRowImageClicked(int position, ImageView imageView) {
        // Removes the attachment at position from media and tells the adapter which rows shifted.
        // The ImageView argument is not used.
        media.remove(position);
        mediaDiskAdapter.notifyItemRemoved(position);
        mediaDiskAdapter.notifyItemRangeChanged(position, media.size());
    }

    /**
     * "All" is recognised by name and shows every discussion. Any other chip filters by its course
     * id. Errors such as an out-of-range position are logged.
     */
    @Override
    public void onTagClicked(int pos) {
        try{
            if(filterTags.get(pos).getCourseName().equals("All")) {
                tagFilter("");
            } else {
                tagFilter(filterTags.get(pos).getCourseId());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Called on the main thread for each picker result. When the picker code is "diss", any equal
     * path is removed first and the path is appended, so picking a file twice moves it to the end
     * instead of listing it twice. The attachment adapter is notified whatever the picker code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        if(DUMRPreferences.getPickerCode().equals("diss")){
            Iterator<String> i = media.iterator();
            while (i.hasNext()) {
                String s = i.next();
                if(s.equals(event.getResult())){
                    i.remove();
                }
            }
            media.add(event.getResult());
            Log.d("ALL_FILES_NAME", event.getResult());
        }

        mediaDiskAdapter.notifyDataSetChanged();
    }



    /**
     * Reloads page 1 each time the fragment starts. The sheet close handlers and the save success
     * handlers also call it directly for the same reset.
     */
    @Override
    public void onStart() {
        super.onStart();
        discussions.clear();
        requestCount = 1;
        getTasks(widgetview, loadButton);
    }


    /**
     * Records a "DISCUSSION" screen view every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        DUMRMaster.getInstance().trackScreenView("DISCUSSION");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the next onCreateView can register again
        // without EventBus throwing.
        EventBus.getDefault().unregister(this);
    }
}
