/*
 * Shows a paged list of assignments from the server, with a horizontal strip of batches above it
 * that filters the list by batch id. When the view is created, the batch list is requested once.
 * onStart and swipe-to-refresh clear tasks, reset requestCount to 1 and call getTasks, which
 * chooses an endpoint from the stored member type and advances the page counter after the request
 * is queued. Each response page is appended to the shared tasks list, and a single trailing
 * "footer" row is kept at its end. tagFilter then copies matching rows into filteredTasks, which
 * is what the adapter shows and what row clicks index into.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.AssignedTaskAdapter;
import app.melsavik.com.zaik_ar.adapter.UserTagsBatchAdapter;
import app.melsavik.com.zaik_ar.animation.IndiLoadingIndicatorView;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelTasks;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;
import app.melsavik.com.zaik_ar.utils.PostListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assigned Task
 */


public class AssignedTask extends Fragment implements Constants, PostListner, OnRecyclerViewItemClickListener {


    private RecyclerView recyclerView, batchRecycler;
    private Toolbar toolbar, filter;
    private ArrayList<ModelTasks> tasks = new ArrayList<>();
    /**
     * Rows of tasks whose batch id contains the current tag; positions reported by the adapter
     * index into this list, not into tasks.
     */
    private ArrayList<ModelTasks> filteredTasks = new ArrayList<>();
    private TextView no_data;
    private RelativeLayout widgetview;
    private Button loadButton;
    private IndiLoadingIndicatorView loadingIndicatorView;
    private SwipeRefreshLayout swipe_refersh;
    /**
     * Page number for the next task request. It is set to 1 on start and on refresh, and getTasks
     * increments it after each request is built, so successive calls ask for pages 1, 2, 3 and so
     * on.
     */
    private int requestCount = 1;
    private AssignedTaskAdapter assignedTaskAdapter;
    private UserTagsBatchAdapter userBatchAdapter;
    /**
     * Entries for the batch strip; showBatchResponse always puts a synthetic "All" entry at index
     * 0 before the server rows.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private FloatingActionButton fab;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The host may be either activity: the cast to MainActivity throws ClassCastException
        // under TeacherMainActivity, and the catch retries with that activity and its own toolbar
        // arguments. The same pattern recurs for the drawer, filter, and details navigation below.
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, 4);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 9);
        }
        View view = inflater.inflate(R.layout.fragment_assigned_task, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        batchRecycler = (RecyclerView) view.findViewById(R.id.batch_recycler);
        //bottom bar view
        widgetview = (RelativeLayout) view.findViewById(R.id.widget);
        //load more button
        loadButton = (Button) view.findViewById(R.id.load_more);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        //swipe to refresh
        swipe_refersh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refersh);
        no_data = (TextView) view.findViewById(R.id.no_data);
        loadingIndicatorView = (IndiLoadingIndicatorView) view.findViewById(R.id.avi);
        // Both adapters get this fragment as their listener, so row, load-more and batch clicks
        // come back to the callbacks defined further down.
        assignedTaskAdapter = new AssignedTaskAdapter(getContext(), tasks, this);
        userBatchAdapter = new UserTagsBatchAdapter(getContext(), batches, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(assignedTaskAdapter);

        //batch recycler view
        LinearLayoutManager batchLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the batches out as a single scrollable row above the task
        // list.
        batchLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        batchRecycler.setLayoutManager(batchLayoutManager);
        batchRecycler.setHasFixedSize(true);
        batchRecycler.setDrawingCacheEnabled(true);
        batchRecycler.setItemAnimator(new DefaultItemAnimator());
        batchRecycler.setAdapter(userBatchAdapter);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        filter = (Toolbar) view.findViewById(R.id.filterIcon);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Member type "0" shows the floating button and, in getTasks, selects the teacher request.
        // Any other value hides the button and uses the student request.
        if (DUMRPreferences.getMemberType().equals("0")) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        filter.setNavigationIcon(R.drawable.ic_filter);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        swipe_refersh.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);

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
                try {
                    ((MainActivity) getActivity()).transctFragment(new AssignedFilter(), "ASSIGN_FILTER");
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).transctFragment(new AssignedFilter(), "ASSIGN_FILTER");
                }
            }
        });

        // Opens TeacherTask through TeacherMainActivity; the button is only visible when the
        // member type is "0".
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TeacherMainActivity) getActivity()).transctFragment(new TeacherTask(), "TEACHER_TASK");
            }
        });

        // Refresh restarts paging: clearing tasks and setting requestCount to 1 before getTasks
        // makes the response rebuild the list from page 1 instead of appending the next page.
        swipe_refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tasks.clear();
                requestCount = 1;
                getTasks(widgetview, loadButton);
            }
        });
        // Batches are fetched only here, once per view creation, while tasks are loaded in
        // onStart, which the fragment lifecycle runs after this method.
        getBatches();
    }


    /**
     * POSTs the stored email as a form parameter and passes the raw body to showBatchResponse. On
     * a network error only a connectivity toast appears, and batches keeps whatever it held
     * before.
     */
    private void getBatches() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/userbatchData.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showBatchResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", DUMRPreferences.getEmail());
                return params;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * @param response response from server
     */
    //show response
    private void showBatchResponse(String response) {
        // The list is rebuilt from scratch on every response, so repeated loads never duplicate
        // entries.
        batches.clear();
        JSONArray jObject = null;
        // If the body does not parse as a JSON array, jObject stays null and the strip ends up
        // holding only the "All" entry.
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "All" entry is recognised by onRecyclerViewItemClicked through its course name and
        // clears the filter.
        ModelBatches models = new ModelBatches();
        models.setBatch_name("All");
        models.setBatch_id("All");
        models.setCoursename("All");
        models.setSubcourse("All");
        models.setSubject("All");
        batches.add(models);

        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                // An element missing any of the five keys is logged and skipped without stopping
                // the rest of the array.
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    modelBatches.setCoursename(obj.getString("course_name"));
                    modelBatches.setSubcourse(obj.getString("subcourse"));
                    modelBatches.setSubject(obj.getString("subject"));
                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        userBatchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading widget, hands off to the role-specific request, then advances
     * requestCount. The URL is built inside that call before the increment, so with requestCount 1
     * the request asks for page 1 and leaves the counter at 2 for the next load-more.
     */
    private void getTasks(RelativeLayout widget, Button load) {

        // If either visibility change throws, the failure is only logged and the request below is
        // still sent.
        try {
            load.setVisibility(View.GONE);
            widget.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DUMRPreferences.getMemberType().equals("0")) {
            getTeacherAssigned(widget, load);
        } else {
            getStudentAssigned(widget, load);
        }
        requestCount++;
    }

    /**
     * @param widget widget for loading
     * @param load   button
     */

    //for student
    private void getStudentAssigned(RelativeLayout widget, Button load) {
        // The refresh spinner stays on until one of the two listeners turns it off.
        swipe_refersh.setRefreshing(true);
        // Page and email go in the query string; getParams returns an empty map, so the POST
        // carries no form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/getStudentAssignment.php?page=" + String.valueOf(requestCount) + "&email=" + DUMRPreferences.getEmail(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Prefixing "" turns a null body into the text "null" rather than
                        // throwing. Only the exact body "[]" counts as an empty page: it restores
                        // the load button, hides the widget and leaves tasks untouched.
                        if (("" + response).equals("[]")) {
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            Toaster.LongToast("No Assignment found!");
                        } else {
                            // For a non-empty page, both the fields and the passed views are
                            // hidden or shown before parsing. When load is loadButton itself, it
                            // ends up VISIBLE here, and getTaskData hides it again.
                            loadButton.setVisibility(View.GONE);
                            widgetview.setVisibility(View.GONE);
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            getTaskData(response);
                        }
                        swipe_refersh.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipe_refersh.setRefreshing(false);
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * @param widget widget loader
     * @param load   button
     */
    //teacher assigned task
    private void getTeacherAssigned(RelativeLayout widget, Button load) {
        // Follows the same flow as getStudentAssigned with a different endpoint. Both read the
        // shared requestCount and parse through getTaskData.
        swipe_refersh.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/getAssignments.php?page=" + String.valueOf(requestCount) + "&email=" + DUMRPreferences.getEmail(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (("" + response).equals("[]")) {
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            Toaster.LongToast("No Assignment found!");
                        } else {
                            loadButton.setVisibility(View.GONE);
                            widgetview.setVisibility(View.GONE);
                            load.setVisibility(View.VISIBLE);
                            widget.setVisibility(View.GONE);
                            getTaskData(response);
                        }
                        swipe_refersh.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        swipe_refersh.setRefreshing(false);
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    //parse tasks from the server response

    /**
     * @param response response from server
     */
    private void getTaskData(String response) {

        // Appends one page to tasks. Any existing footer row is removed first and a new one is
        // added at the end, so there is at most one footer and it is always last. For example, 10
        // rows plus a footer followed by a 5-row page gives 15 rows plus a footer.
        loadButton.setVisibility(View.GONE);

        // An explicit iterator is needed because removing through the list during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ModelTasks> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            ModelTasks task = iterator.next();
            if (task.getBatch_id().equals("footer")) {
                iterator.remove();
            }
        }

        // Every field is read from the raw response string by element index. A null array skips
        // parsing entirely, and only the footer and empty-state handling below runs.
        if (JSONPraser.getInstance().getArray(response) != null) {
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                // Any failure within one element is logged and that element is skipped. Because
                // the row is added before "total" is parsed, a non-numeric total still keeps the
                // row.
                try {

                    Log.d("TAG_TASK_MEDIA", JSONPraser.getInstance().getString(response, "count", i));
                    ModelTasks modelTasks = new ModelTasks();
                    modelTasks.setAssignment_id(JSONPraser.getInstance().getString(response, "assignment_id", i));
                    modelTasks.setBatch_id(JSONPraser.getInstance().getString(response, "batch_id", i));
                    modelTasks.setTitle(JSONPraser.getInstance().getString(response, "title", i));
                    modelTasks.setContent(JSONPraser.getInstance().getString(response, "content", i));
                    modelTasks.setTime(JSONPraser.getInstance().getString(response, "time", i));
                    modelTasks.setName(JSONPraser.getInstance().getString(response, "name", i));
                    modelTasks.setImg(JSONPraser.getInstance().getString(response, "profile_pic", i));
                    modelTasks.setMedia(JSONPraser.getInstance().getString(response, "count", i));
                    tasks.add(modelTasks);
                    // The saved assignment count is overwritten once per row, so the total from
                    // the last parsed row is the value that remains.
                    DUMRPreferences.saveAssignmentCount(Integer.parseInt(JSONPraser.getInstance().getString(response, "total", i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The footer is added only when at least one task exists. Its batch id "footer" lets the
        // next page find and drop it, and it also passes the empty-tag filter, so it reaches the
        // adapter.
        if (tasks.size() > 0) {
            ModelTasks modelTasks = new ModelTasks();
            modelTasks.setAssignment_id("footer");
            modelTasks.setBatch_id("footer");
            modelTasks.setTeacher_email("footer");
            modelTasks.setTitle("footer");
            modelTasks.setContent("footer");
            modelTasks.setTime("footer");
            tasks.add(modelTasks);
        }

        // The filter is reset to an empty tag after every page, so a batch chosen earlier is not
        // kept, and every row, including the footer, goes to filteredTasks.
        tagFilter("");

        try {
            // tasks can be empty here only if it was empty before and this page produced no rows,
            // since otherwise a footer would have been added.
            if (tasks.size() == 0) {
                no_data.setVisibility(View.VISIBLE);
            } else {
                no_data.setVisibility(View.INVISIBLE);
                assignedTaskAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param tag String tag for search
     */
    private void tagFilter(String tag) {
        // Matching is a case-insensitive substring test on batch id. Tag "" keeps every row, and
        // tag "1" keeps batch ids such as "1", "12" and "21".
        filteredTasks.clear();
        for (ModelTasks s : tasks) {
            if (s.getBatch_id().toLowerCase().contains(tag.toLowerCase())) {
                filteredTasks.add(s);
            }
        }
        if (filteredTasks.size() <= 0) {
            no_data.setVisibility(View.VISIBLE);
        } else {
            no_data.setVisibility(View.INVISIBLE);
        }

        try {
            assignedTaskAdapter.filterTags(filteredTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //on row clicked
    @Override
    public void onRowClicked(int position) {
        // position indexes filteredTasks, the list last handed to the adapter. TaskDetails is
        // created without arguments, so the selected task reaches it only through these saved
        // preferences.
        DUMRPreferences.saveTaskId(filteredTasks.get(position).getAssignment_id());
        DUMRPreferences.saveTaskTitle(filteredTasks.get(position).getTitle());
        DUMRPreferences.saveTaskContent(filteredTasks.get(position).getContent());
        DUMRPreferences.saveTaskBatch(filteredTasks.get(position).getBatch_id());
        DUMRPreferences.saveTaskTime(filteredTasks.get(position).getTime());
        DUMRPreferences.saveTaskTeacherEmail(filteredTasks.get(position).getTeacher_email());
        DUMRPreferences.saveTaskSenderName(filteredTasks.get(position).getName());
        DUMRPreferences.saveTaskSenderImage(filteredTasks.get(position).getImg());
        try {
            ((MainActivity) getActivity()).transctFragment(new TaskDetails(), "TASK_DETAILS");
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).transctFragment(new TaskDetails(), "TASK_DETAILS");
        }
    }

    /**
     * Required by the listener interface; this callback and the other empty ones below do nothing
     * on this screen.
     */
    @Override
    public void onLikeClicked(int position) {

    }

    //on load more
    @Override
    public void onLoadMore(int position, RelativeLayout widget, Button load) {
        // Works on the widget and button of the row that was tapped, then asks getTasks for page
        // requestCount, which the previous call has already advanced.
        widget.setVisibility(View.VISIBLE);
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
        load.setVisibility(View.GONE);
        getTasks(widget, load);
    }

    //on comment clicked
    @Override
    public void onCommentClicked(int position) {

    }

    //on edit clicked
    @Override
    public void onEditClicked(int position) {

    }

    //on delete clicked
    @Override
    public void onDeleteClicked(int position) {

    }

    //on video clicked
    @Override
    public void onVideoClicked(int position) {

    }

    //reload tasks on start
    @Override
    public void onStart() {
        // Runs every time the fragment starts, so the list is reloaded from page 1 rather than
        // kept from before.
        super.onStart();
        tasks.clear();
        requestCount = 1;
        getTasks(widgetview, loadButton);
    }

    //on listening to item clicked on recyclerview
    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // Any exception, such as a position beyond the end of batches, ends the click without
        // changing the filter.
        try {
            // The "All" entry is detected by its course name; any other batch filters the list by
            // its batch id.
            if (batches.get(position).getCoursename().equals("All")) {
                tagFilter("");
            } else {
                tagFilter(batches.get(position).getBatch_id());
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to the app-level tracker each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("ASSIGNED TASK");
    }
    
}
