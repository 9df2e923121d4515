/*
 * Shows the discussions stored in preferences, narrowed to the one tag saved in preferences, with
 * a search box that narrows them further by title. onCreateView registers with EventBus, binds the
 * views and reads the tag. onViewCreated then wires the listeners and the adapter, loads and
 * tag-filters the list through showResponse, and starts a course request whose raw reply is stored
 * in preferences. The discussions field is the full list, while row callbacks give positions in
 * the adapter's filtered list. Deleting a discussion therefore removes it from both lists. Host
 * calls first cast to MainActivity and fall back to TeacherMainActivity when that throws.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.DiscussionAdapter;
import app.melsavik.com.zaik_ar.animation.ViewAnimationUtils;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.model.ModelDiscussion;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.DiscussionListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DiscussionListner so the adapter reports row, delete, edit and load-more clicks back
 * to this fragment.
 */
public class TagFragment extends Fragment implements Constants, DiscussionListner {

    // toolbar
    private Toolbar toolbar, searchBar, back, delete;
    /**
     * searchContainer is the box the circular animations show and hide, and searchMask supplies
     * the corner and size the opening animation uses.
     */
    private LinearLayout searchContainer, searchMask;
    private EditText searchTxt, content;
    private FloatingActionButton askButton;

    private Dialog mBottomSheetDialog;
    private ListView fileList;
    private ArrayAdapter<String> arrayAdapter;

    /**
     * filter holds the saved tag. Both tagFilter and filter match discussions against it, and the
     * search text never changes it.
     */
    private String filter, anonymousValue;

    private RecyclerView recyclerView;
    private DiscussionAdapter discussionAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Master list rebuilt by showResponse. Searches always start again from this list rather than
     * from the adapter's current filtered list.
     */
    private ArrayList<ModelDiscussion> discussions = new ArrayList<>();
    private ArrayList<ModelCourses> courses = new ArrayList<>();
    /**
     * Receives the result of each "file" event and backs arrayAdapter directly, so additions show
     * once the adapter is notified.
     */
    private ArrayList<String> files = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a TeacherMainActivity host the cast throws ClassCastException, and the catch repeats
        // the call with the teacher cast and the teacher discussion mode.
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, STUDENT_DISCUSSION);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, TEACHER_DISCUSSION);
        }
        // The check avoids a second registration, which EventBus rejects with an exception when
        // the view is recreated. The matching unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_discussion, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        searchBar = view.findViewById(R.id.searchIcon);
        back = view.findViewById(R.id.toolbarBack);
        delete = view.findViewById(R.id.toolbarDelete);
        recyclerView = view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        searchContainer = view.findViewById(R.id.searchBox);
        searchMask = view.findViewById(R.id.searchMask);
        searchTxt = view.findViewById(R.id.searchTxt);
        askButton = view.findViewById(R.id.ask);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        searchBar.setNavigationIcon(R.drawable.ic_search_white_24dp);
        back.setNavigationIcon(R.drawable.ic_arrow_back);
        delete.setNavigationIcon(R.drawable.ic_clear);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        // Must be read here, before onViewCreated calls showResponse, because tagFilter uses this
        // value.
        filter = DUMRPreferences.getTag();
        arrayAdapter = new ArrayAdapter<String>
                (getContext(), android.R.layout.simple_list_item_1, files);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        searchBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCircularReveal();
            }
        });
        delete.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTxt.setText("");
            }
        });
        back.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text and calling filter("") brings back every discussion that
                // carries the saved tag, since every title contains the empty string.
                exitCircularReveal();
                searchTxt.setText("");
                filter("");
            }
        });

        askButton.setImageResource(R.drawable.ic_close_white);
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).transctFragment(new DiscussionView(), "DISCUSSION_VIEW");
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).transctFragment(new DiscussionView(), "DISCUSSION_VIEW");
                }
            }
        });

        // Passing this as the listener routes row clicks and delete clicks to onRowClicked and
        // onDeleteClicked.
        discussionAdapter = new DiscussionAdapter(getContext(), discussions, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(discussionAdapter);

        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit and always filters the full discussions list, so deleting
                // characters widens the results again.
                filter(editable.toString());
            }
        });

        // Must follow the adapter setup above, because showResponse notifies discussionAdapter and
        // hands it the filtered list.
        showResponse();
        getCourses();
    }

    public void getCourses() {
        // Sends a POST with no parameters and stores the response string unparsed in preferences.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-server.example/android/getCourses.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DUMRPreferences.saveCourses(response);
                    }
                }, new Response.ErrorListener() {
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
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects with "name" and "id". If the array cannot be parsed, the
     * spinner is left untouched, and an element missing either key is skipped. For
     * [{"name":"Math","id":"3"}] the spinner shows "Select One" then "Math", so spinner index i
     * matches courses.get(i - 1).
     */
    private void showCourseResponse(String response, Spinner spinner) {
        List<String> modelCourse = new ArrayList<>();
        courses.clear();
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
                    ModelCourses modelCourses = new ModelCourses();
                    modelCourses.setCourseName(obj.getString("name"));
                    modelCourses.setCourseId(obj.getString("id"));
                    courses.add(modelCourses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            modelCourse.add("Select One");
            for (int i = 0; i < courses.size(); i++) {
                modelCourse.add(courses.get(i).getCourseName());
            }
            // getContext() returns null once the fragment is detached, and any exception from
            // building the adapter is caught and printed.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, modelCourse);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stored list into discussions, writes it back, refreshes the adapter, and then
     * replaces the shown rows with only those carrying the saved tag.
     */
    private void showResponse() {
        discussions.clear();
        discussions.addAll(DUMRPreferences.getDiscussionList());
        DUMRPreferences.saveDiscussionList(discussions);
        discussionAdapter.notifyDataSetChanged();
        tagFilter(filter);
    }

    private void deleteDiscussion(int pos) {
        // pos indexes the filtered list, so the discussion is looked up there. It is captured
        // before the request so the callbacks and the parameters refer to the same item.
        final ModelDiscussion discussion = discussionAdapter.filteredList().get(pos);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://app-server.example/android/deleteDiscussion.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server reply "0" counts as success, and any other body shows
                        // "Failed!" and leaves both lists unchanged.
                        if (response.equals("0")) {
                            Toaster.LongToast("Done");
                            // Removing it from the master list as well stops a later search from
                            // bringing the deleted row back.
                            discussions.remove(discussion);
                            discussionAdapter.filteredList().remove(discussion);
                            discussionAdapter.notifyItemRemoved(pos);
                            // Rebinds the rows after the removed one so their positions, which
                            // click callbacks use, shift down by one.
                            discussionAdapter.notifyItemRangeChanged(pos, discussionAdapter.getItemCount());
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("discussion_id", discussion.getId());
                return params;
            }
        };
        // Caching is turned off so each delete request goes to the server.
        postRequest.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(postRequest);
    }

    /***
     * Method to start the circular reveal animation
     */
    private void startCircularReveal() {
        // get the center for the clipping circle
        int x = searchMask.getRight();
        // The circle is centred on searchMask's right and bottom edges. The end radius is its
        // diagonal, which reaches the far corner: a 300 by 400 mask gives hypot 500.
        int y = searchMask.getBottom();
        // get the initial radius for the clipping circle
        int startRadius = 0;
        // get the final radius for the clipping circle
        int endRadius = (int) Math.hypot(searchMask.getWidth(), searchMask.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(searchContainer, x, y, startRadius, endRadius, View.LAYER_TYPE_HARDWARE);
        // Both reveal directions last 1500 ms.
        anim.setDuration(1500);

        // make the view visible
        searchContainer.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();
    }

    private void exitCircularReveal() {
        // get the center for the clipping circle
        int x = searchContainer.getRight();
        // Reverses the opening animation, shrinking from the container's diagonal to zero around
        // its bottom-right point.
        int y = searchContainer.getBottom();

        // get the initial radius for the clipping circle
        int startRadius = (int) Math.hypot(searchContainer.getWidth(), searchContainer.getHeight());

        // get the final radius for the clipping circle
        int endRadius = 0;

        // create the animation (the final radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(searchContainer, x, y, startRadius, endRadius, View.LAYER_TYPE_HARDWARE);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Visibility changes only when the animation ends. Hiding the container earlier would
            // cut the shrinking circle short.
            @Override
            public void onAnimationEnd(Animator animator) {
                // make the view invisible when the animation is done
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
        // start the animation
        anim.start();
    }

    /**
     * Splits the tag string on commas and trims the spaces around them, then requires an exact
     * match. For "java, android ,ui" the parts are java, android and ui, so "android" matches and
     * "andr" does not.
     */
    private void tagFilter(String text) {
        //new array list that will hold the filtered data
        ArrayList<ModelDiscussion> filtered = new ArrayList<>();

        //looping through existing elements
        for (ModelDiscussion discussion : discussions) {
            //if the existing element carries the tag
            if (Arrays.asList(discussion.getTag().split("\\s*,\\s*")).contains(text)) {
                //adding the element to filtered list
                filtered.add(discussion);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        discussionAdapter.filterList(filtered);
    }

    /**
     * Keeps a discussion only if one of its comma-split tags equals the saved filter field and its
     * title contains text, ignoring case. The title "Intro to Java" with text "JAVA" is kept if it
     * carries the saved tag.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<ModelDiscussion> filtered = new ArrayList<>();

        //looping through existing elements
        for (ModelDiscussion discussion : discussions) {
            //if the existing element carries the tag and contains the search input
            if (Arrays.asList(discussion.getTag().split("\\s*,\\s*")).contains(filter)
                    && discussion.getTitle().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filtered.add(discussion);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        discussionAdapter.filterList(filtered);
    }

    /**
     * Action methods
     */

    @Override
    public void onRowClicked(int position) {
        // position comes from the adapter and refers to the filtered list, not to discussions.
        ModelDiscussion modelDiscussion = discussionAdapter.filteredList().get(position);

        // The chosen discussion's fields are written to preferences one by one before the
        // transaction, because the new DiscussionView is created without a Bundle.
        DUMRPreferences.saveDiscussionId(modelDiscussion.getId());
        DUMRPreferences.saveDiscussionName(modelDiscussion.getName());
        DUMRPreferences.saveDiscussionTime(modelDiscussion.getTime());
        DUMRPreferences.saveDiscussionProfileImg(modelDiscussion.getProfile_img());
        DUMRPreferences.saveDiscussionTitle(modelDiscussion.getTitle());
        DUMRPreferences.saveDiscussionTag(modelDiscussion.getTag());
        DUMRPreferences.saveDiscussionContent(modelDiscussion.getContent());
        DUMRPreferences.saveDiscussionEmail(modelDiscussion.getEmail());
        DUMRPreferences.saveDiscussionMediaIds(modelDiscussion.getMedia_ids());
        DUMRPreferences.saveDiscussionAnoynamus(modelDiscussion.getAnoynamus());
        DUMRPreferences.saveDiscussionTotalViews(modelDiscussion.getTotalViews());
        DUMRPreferences.saveDiscussionTotalComnt(modelDiscussion.getTotalCommnt());

        try {
            ((MainActivity) getActivity()).transctFragment(new DiscussionView(), "VIEW_DISCUSSION");
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).transctFragment(new DiscussionView(), "VIEW_DISCUSSION");
        }
    }

    @Override
    public void onEditClicked(int pos) {

    }

    @Override
    public void onDeleteClicked(int pos) {
        // Removal from the lists waits for the server's reply inside deleteDiscussion.
        deleteDiscussion(pos);
    }

    @Override
    public void onLoadMore(int pos, RelativeLayout widget, Button loadMore) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        // Only "file" events add an entry, but the adapter is notified for every EventResult.
        if (event.getMessageType().equals("file")) {
            files.add(event.getResult());
        }

        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen view on every resume, including returns from DiscussionView.
        DUMRMaster.getInstance().trackScreenView("TAG DISCUSSIONS");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }
}
