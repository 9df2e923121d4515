/*
 * Shows the syllabus topics of one of the user's batches with a completion percentage, and lets
 * users other than member type "1" post updated topic statuses. Loading runs as a chain.
 * getCloudDetails asks the server for the user's batches, showBatchResponse fills the spinner, and
 * a spinner selection stores the batch's ids and calls getSyllabusDetails. pouplateData then
 * parses the topics, filters them to the selected batch's course, subcourse and subject, and
 * computes the percentage. The filtered list and multiSelect are the objects handed to
 * TopicsAdapter, so they are refilled in place and followed by notifyDataSetChanged.
 * updateSyllabus reads statuses back from the adapter, posts them, and on success swaps in a fresh
 * Syllabus fragment.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.TopicsAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;
import app.melsavik.com.zaik_ar.model.ModelTopicStatus;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment creates a syllabus page for the user. UI generated accordingly
 */

public class Syllabus extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private View view;
    private Spinner batchSpinner;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar, percent;
    private TopicsAdapter topicsAdapter;
    /**
     * Holds batches in the same order as the spinner's names, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    /**
     * Every topic parsed from the last syllabus response, before filtering; it is cleared at the
     * start of each parse.
     */
    private ArrayList<ModelTestSyllabus> modelTestSyllabusSubjects = new ArrayList<>();
    /**
     * Topics of the selected batch only; this exact list backs the adapter, so it is cleared and
     * refilled rather than reassigned.
     */
    private ArrayList<ModelTestSyllabus> filteredTestSyllabusSubjects = new ArrayList<>();

    private ArrayList<ModelTestSyllabus> modelTestSyllabi = new ArrayList<>();
    /**
     * Replaced in updateSyllabus by the list the adapter returns.
     */
    private ArrayList<ModelTopicStatus> topicStatuses = new ArrayList<>();

    private ProgressBar progressStatus;
    /**
     * Copied from the selected batch in onItemSelected; the first three drive the topic filter in
     * pouplateData and batch_id is sent with the update.
     */
    private String course_id, sub_course, subject_id, batch_id;
    private Button submit;
    /**
     * Checked state keyed by position in the filtered list and shared with the adapter; it is set
     * from statuses after each load and toggled by item clicks.
     */
    private SparseBooleanArray multiSelect = new SparseBooleanArray();
    /**
     * topic_id and status_id are filled in step from the adapter's statuses, so index i of each
     * belongs to the same topic; they are then joined into topic_ids and status_ids.
     */
    private ArrayList<String> topic_id = new ArrayList<>();
    private String topic_ids;
    private ArrayList<String> status_id = new ArrayList<>();
    private String status_ids;

    /**
     * Completion percentage from the last load, between 0 and 100; value in pouplateData holds its
     * truncated int.
     */
    private double progress;
    private AlertDialog loader_dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Toggle the host activity's toolbar, falling back to the teacher activity
        try {
            ((MainActivity) getActivity()).toggleToolbar(1, 0);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(1, 7);
        }

        // Inflate view and initialize UI elements
        view = inflater.inflate(R.layout.fragment_syllabus, container, false);
        batchSpinner = view.findViewById(R.id.batch_dropdown);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        toolbar = view.findViewById(R.id.toolbar);
        percent = view.findViewById(R.id.filterIcon);
        progressStatus = view.findViewById(R.id.progressStatus);
        submit = view.findViewById(R.id.submit);
        progressStatus.setScaleY(3f);
        // The adapter receives the filtered list and multiSelect here, and later loads mutate
        // these same objects instead of creating new ones.
        topicsAdapter = new TopicsAdapter(getContext(), filteredTestSyllabusSubjects, multiSelect, this);

        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the host is not a MainActivity the cast throws, and the drawer is opened
                // through TeacherMainActivity instead.
                try {
                    ((MainActivity) getActivity()).openDrawer();
                } catch (Exception e) {
                    ((TeacherMainActivity) getActivity()).openDrawer();
                }
            }
        });

        // Hide submit button for member type "1"
        if (DUMRPreferences.getMemberType().equals("1")) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Define layout manager for the recycler
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(topicsAdapter);


        // Batch spinner selection listener
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's adapter was built from batches in order, so this position matches.
                // Setting a fresh adapter after each batch load makes the spinner report its first
                // item, which starts the syllabus fetch for it.
                ModelBatches batch = batches.get(position);
                batch_id = batch.getBatch_id();
                course_id = batch.getCoursename();
                sub_course = batch.getSubcourse();
                subject_id = batch.getSubject();
                getSyllabusDetails(batch_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fetches data from cloud
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads batches, which in turn reloads the syllabus through
                // the spinner selection.
                getCloudDetails();
            }
        });

        // Submit to update syllabus
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSyllabus();
            }
        });

        // Starts the first load as soon as the view exists.
        getCloudDetails();
    }

    private void getCloudDetails() {
        getBatchData();
    }

    // Fetches batch details of a user
    public void getBatchData() {
        // The indicator stays on until the response or the error arrives; a failure only stops it
        // and shows no message.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/userbatchData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showBatchResponse(response);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Batches are looked up by the stored user email.
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    // Results are populated in batches model
    private void showBatchResponse(String response) {

        List<String> batchModel = new ArrayList<>();
        JSONArray jsonArray = null;
        // If the body is not a JSON array, batches and the spinner keep whatever they held before.
        try {
            jsonArray = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            batches.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // An entry missing any of the five keys is logged and skipped, so the spinner
                // lists only complete batches.
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setCoursename(obj.getString("course_name"));
                    modelBatches.setSubcourse(obj.getString("subcourse"));
                    modelBatches.setSubject(obj.getString("subject"));
                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }
            // A failure while building the adapter is logged and leaves the spinner as it was.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached after a parse failure. An unreadable first response therefore shows the
        // toast, while a later one does not if old batches are still held.
        if (batches.size() <= 0) {
            Toaster.LongToast("No batches found!");
        }
    }

    private void getSyllabusDetails(final String id) {
        // Refreshing is turned off by pouplateData once parsing finishes, or here on error.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/getSyllabus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Parsing and filtering run in an AsyncTask so the response is not processed
                // inside the Volley callback.
                new pouplateData(s).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("batch_id", id);
                return map;
            }
        };
        // Caching is off so each selection or refresh fetches current statuses instead of a stored
        // response.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void updateSyllabus() {
        // The three lists are cleared so that repeated submits do not append to ids from earlier
        // ones.
        topicStatuses.clear();
        topic_id.clear();
        status_id.clear();

        // Dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_status_loader, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // The second setCancelable overrides the first, so back or an outside tap cannot dismiss
        // the dialog; only the close and retry buttons do.
        dialogBuilder.setCancelable(false);

        // initialize objects
        final TextView content = dialogView.findViewById(R.id.content);
        Button close = dialogView.findViewById(R.id.close);
        Button retry = dialogView.findViewById(R.id.retry);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader_dialog.cancel();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader_dialog.cancel();
            }
        });

        // Get status from adapter and populate it into model
        topicStatuses = topicsAdapter.getTopicStatuses();
        for (int i = 0; i < topicStatuses.size(); i++) {
            Log.d("TAG_ARRAY_DATA", topicStatuses.get(i).getId() + "  " + topicStatuses.get(i).getStatus());
            topic_id.add(topicStatuses.get(i).getId());
            status_id.add(topicStatuses.get(i).getStatus());
        }

        // Join the lists into comma separated strings
        topic_ids = TextUtils.join(",", topic_id);
        // For example, statuses for topics 12 and 15 with statuses "0" and "1" give topic_ids
        // "12,15" and status_ids "0,1"; an empty adapter list gives two empty strings.
        status_ids = TextUtils.join(",", status_id);

        content.setText("Please wait..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/updateSyllabus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all UI work if the fragment was detached while the request ran, because
                // getActivity and getContext would then not be usable.
                if (!isAdded()) return;
                Log.d("TAG_RESPONSE_DATA", response);
                // A body containing the character "0" anywhere counts as success. The dialog then
                // closes and the activity swaps in a new Syllabus, which reloads batches and
                // statuses from the server; the cast assumes the host is a TeacherMainActivity.
                if (response.contains("0")) {
                    loader_dialog.cancel();
                    ((TeacherMainActivity) getActivity()).transctFragment(new Syllabus(), "SYLLABUS");
                } else {
                    content.setText("Try again later!");
                    content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure a toast appears but the dialog stays up with its waiting text until
                // the user presses one of its buttons.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The params are read when the request is sent, using batch_id from the current
                // spinner selection and the strings joined above.
                map.put("batch_id", batch_id);
                map.put("topic_id", topic_ids);
                map.put("status_id", status_ids);
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
        // The dialog is assigned before any response can arrive, because Volley posts its
        // callbacks to the main thread, which is busy running this method; the listeners above
        // rely on loader_dialog being set.
        loader_dialog = dialogBuilder.show();
        loader_dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the app's tracking under a fixed name each time the fragment
        // resumes.
        DUMRMaster.getInstance().trackScreenView("TEACHER SYLLABUS");
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // Flips the checked state at the clicked position. For example, an unchecked row 2 becomes
        // checked; a position never set reads as false and so becomes true.
        if (multiSelect.get(position)) {
            multiSelect.put(position, false);
        } else {
            multiSelect.put(position, true);
        }
        // Redraws every row, not just the clicked one.
        topicsAdapter.notifyDataSetChanged();
    }


    /**
     * Turns a syllabus response into the filtered list, the percentage and the initial check
     * states. The list backing the adapter changes only in onPostExecute, which runs on the main
     * thread.
     */
    private class pouplateData extends AsyncTask<String, String, Integer> {
        private String s;
        private int value;
        /**
         * Built per task in the background and copied into filteredTestSyllabusSubjects
         * afterwards.
         */
        private ArrayList<ModelTestSyllabus> filtered = new ArrayList<>();

        public pouplateData(String s) {
            this.s = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            modelTestSyllabusSubjects.clear();
            if (JSONPraser.getInstance().getArray(s) != null) {
                // A failure reading one entry is logged and that topic is skipped; the rest are
                // still parsed.
                for (int i = 0; i < JSONPraser.getInstance().getArray(s).length(); i++) {
                    try {
                        ModelTestSyllabus modelTestSyllabus = new ModelTestSyllabus();
                        modelTestSyllabus.setId(JSONPraser.getInstance().getString(s, "id", i));
                        modelTestSyllabus.setTopic(JSONPraser.getInstance().getString(s, "topic", i));
                        modelTestSyllabus.setCourse(JSONPraser.getInstance().getString(s, "course", i));
                        modelTestSyllabus.setSub_course(JSONPraser.getInstance().getString(s, "sub_course", i));
                        modelTestSyllabus.setSubject(JSONPraser.getInstance().getString(s, "subject", i));
                        modelTestSyllabus.setCourse_id(JSONPraser.getInstance().getString(s, "course_id", i));
                        modelTestSyllabus.setSubcourse_id(JSONPraser.getInstance().getString(s, "subcourse_id", i));
                        modelTestSyllabus.setSubject_id(JSONPraser.getInstance().getString(s, "subject_id", i));
                        modelTestSyllabus.setStatus(JSONPraser.getInstance().getString(s, "status", i));
                        modelTestSyllabusSubjects.add(modelTestSyllabus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ArrayList<String> completed = new ArrayList<>();
            for (int i = 0; i < modelTestSyllabusSubjects.size(); i++) {
                ModelTestSyllabus modelTestSyllabus = modelTestSyllabusSubjects.get(i);
                // Keeps only topics whose course, subcourse and subject ids all equal the values
                // stored from the selected batch.
                if (modelTestSyllabus.getCourse_id().equals(course_id) && modelTestSyllabus.getSubcourse_id().equals(sub_course) && modelTestSyllabus.getSubject_id().equals(subject_id)) {
                    filtered.add(modelTestSyllabusSubjects.get(i));

                    // Count topics with status "0" as completed
                    if (modelTestSyllabus.getStatus().equals("0")) {
                        completed.add(course_id);
                    }
                }
            }
            // For example, 4 matching topics of which 3 have status "0" give (3.0 / 4.0) * 100 =
            // 75.0 and a value of 75, while 1 of 3 gives 33.33, truncated to 33. With no matching
            // topics the division is 0.0 / 0.0, which is NaN, and the int cast makes value 0.
            double comp = Double.parseDouble(String.valueOf(completed.size()));
            double size = Double.parseDouble(String.valueOf(filtered.size()));
            progress = (comp / size) * 100;
            value = (int) progress;

            // The return value is not read; results travel through the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            filteredTestSyllabusSubjects.clear();
            filteredTestSyllabusSubjects.addAll(filtered);
            // When the raw list is also empty, both checks pass and the same toast shows twice.
            if (filteredTestSyllabusSubjects.size() <= 0) {
                Toaster.LongToast("No Syllabus found!");
            }
            if (modelTestSyllabusSubjects.size() <= 0) {
                Toaster.LongToast("No Syllabus found!");
            }
            // Touches views only while the fragment is attached, since getResources needs the
            // fragment to be attached.
            if (isAdded()) {
                try {
                    progressStatus.setProgress(value);
                    percent.setTitle(value + "%");
                    percent.setTitleTextColor(getResources().getColor(R.color.colorAccent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Pre-checks each row whose status is "0", the same status counted as completed, so
            // the checked rows agree with the percentage.
            for (int i = 0; i < filteredTestSyllabusSubjects.size(); i++) {
                if (filteredTestSyllabusSubjects.get(i).getStatus().equals("0")) {
                    multiSelect.put(i, true);
                } else {
                    multiSelect.put(i, false);
                }
            }
            topicsAdapter.notifyDataSetChanged();
            // Ends the refresh indicator turned on by getSyllabusDetails and onPreExecute.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
