/*
 * Shows a student's syllabus topics for a chosen batch, with a percentage bar, using data from two
 * POST endpoints. On view creation and on each swipe-to-refresh it loads the user's batches by
 * email into a spinner. Picking a batch stores that batch's course, sub-course and subject ids and
 * requests its syllabus. An AsyncTask parses the reply off the main thread, keeps the topics
 * matching the stored ids and computes the share whose status is "0". It publishes into lists
 * shared with the adapter, and filter() then repeats the matching on the main thread before the
 * list is redrawn.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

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
 * Implements OnRecyclerViewItemClickListener only to hand itself to TopicsAdapter; the click
 * callback does nothing.
 */
public class SyllabusStudent extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private View view;
    private RecyclerView recyclerView;
    private Spinner batchSpinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * percent is a Toolbar used only to show the percentage as its title text.
     */
    private Toolbar toolbar, percent;
    private Button submit;

    private ProgressBar progressStatus;
    /**
     * Last computed percentage as a double, written by both filter() and the background task; only
     * its int truncation is ever displayed.
     */
    private double progress;

    private TopicsAdapter topicsAdapter;
    /**
     * Parsed batches in the same order as the spinner's labels, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<ModelBatches> batches =new ArrayList<>();

    /**
     * Set from the selected batch; course_id, sub_course and subject_id are the three keys a topic
     * must all match to be listed and counted.
     */
    private String batch_id, course_id, sub_course, subject_id;

    /**
     * Every topic of the last syllabus reply; the task replaces the whole list rather than editing
     * it.
     */
    private ArrayList<ModelTestSyllabus> modelTestSyllabusSubjects = new ArrayList<>();
    /**
     * The list the adapter was built with; it is only cleared and refilled, never reassigned, so
     * the adapter keeps seeing the same object.
     */
    private ArrayList<ModelTestSyllabus> filteredTestSyllabusSubjects = new ArrayList<>();
    /**
     * Passed to the adapter; nothing in this class reads or writes it.
     */
    private SparseBooleanArray multiSelect = new SparseBooleanArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the host is not a MainActivity the cast throws and the catch retries as
        // TeacherMainActivity; the drawer button below uses the same fallback.
        try{
            ((MainActivity)getActivity()).toggleToolbar(1, 0);
        }

        catch (Exception e){
            ((TeacherMainActivity)getActivity()).toggleToolbar(1, 7);
        }


        view=inflater.inflate(R.layout.fragment_syllabus, container, false);

        batchSpinner =(Spinner) view.findViewById(R.id.batch_dropdown);
        recyclerView =(RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.swipe);
        progressStatus=(ProgressBar)view.findViewById(R.id.progressStatus);
        toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        percent=(Toolbar)view.findViewById(R.id.filterIcon);
        submit = (Button) view.findViewById(R.id.submit);


        progressStatus.setScaleY(3f);

        // The adapter holds references to the shared filtered list and selection array, so later
        // changes to them show up after a notify call.
        topicsAdapter= new TopicsAdapter(getContext(), filteredTestSyllabusSubjects, multiSelect, this);


        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((MainActivity) getActivity()).openDrawer();
                }

                catch (Exception e){
                    ((TeacherMainActivity) getActivity()).openDrawer();
                }

            }
        });

        // Hidden on this screen; no click handler is attached to it here.
        submit.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(topicsAdapter);

        // Selecting a batch is the only path that requests a syllabus; getBatchData just fills the
        // spinner, whose positions match batches.
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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






        // Loads batches at once; the swipe listener below repeats the same load.
        getCloudDetails();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getCloudDetails();
            }
        });
    }

    /**
     * Single entry point for both the first load and swipe refresh; it only reloads batches.
     */
    private void getCloudDetails()
    {
        getBatchData();
    }

    public void getBatchData(){
        // The indicator is cleared in both the success and error listeners.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://app.example/android/userbatchData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showBatchResponse(response);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipeRefreshLayout.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as form fields of the POST body; the email comes from saved
                // preferences.
                Map<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Expects a JSON array of batch objects. If the text is not an array, jObject stays null and
     * the old batches and spinner stay as they were.
     */
    private void showBatchResponse(String s){


        List<String> batchModel = new ArrayList<String>();

        JSONArray jObject = null;

        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject!=null){
            // Cleared only after the array parsed, so a malformed reply does not empty the
            // spinner.
            batches.clear();

            for(int i=0;i<jObject.length();i++) {



                // An object missing any of the five keys throws and is skipped, so it appears
                // neither in batches nor in the spinner and positions stay aligned.
                try {
                    JSONObject obj = jObject.getJSONObject(i);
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


            // Labels are built from batches in order; an exception while building the adapter is
            // printed and leaves the previous adapter in place.
            try {
                for (int i = 0; i < batches.size(); i++)
                    batchModel.add(batches.get(i).getBatch_name());
                // Creating adapter for spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, batchModel);

                // Drop down layout style - list view with radio button
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                batchSpinner.setAdapter(spinnerAdapter);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Posts the batch id and hands the raw reply to pouplateData; the indicator is switched on
     * here, in the reply and in onPreExecute, and off only on error or in onPostExecute.
     */
    private void getSyllabusDetails(final String id)
    {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://app.example/android/getSyllabus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                swipeRefreshLayout.setRefreshing(true);
                new pouplateData(response).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipeRefreshLayout.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("batch_id", id);
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Rebuilds the shared filtered list from all topics using the current ids and sets the bar;
     * the task calls it after publishing, so the ids in force at that moment decide what is shown.
     */
    private void filter()
    {
        ArrayList<String> completed = new ArrayList<>();
        filteredTestSyllabusSubjects.clear();

        for (int i = 0; i < modelTestSyllabusSubjects.size(); i++) {

            ModelTestSyllabus modelTestSyllabus = modelTestSyllabusSubjects.get(i);
            if (modelTestSyllabus.getCourse_id().equals(course_id) && modelTestSyllabus.getSubcourse_id().equals(sub_course)
                    && modelTestSyllabus.getSubject_id().equals(subject_id)) {

                filteredTestSyllabusSubjects.add(modelTestSyllabusSubjects.get(i));
                // Only the exact status string "0" is counted; the list stores copies of course_id
                // purely so its size can be taken.
                if(modelTestSyllabus.getStatus().equals("0"))
                    completed.add(course_id);


            }

        }

        try {
            // Example: 3 counted out of 8 matching topics gives 37.5, shown as 37% because the int
            // cast truncates. With no matches, 0.0/0.0 is NaN, which the cast turns into 0.
            double comp = Double.parseDouble(String.valueOf(completed.size()));
            double size = Double.parseDouble(String.valueOf(filteredTestSyllabusSubjects.size()));

            progress = (comp / size) * 100;

            int progess = (int) progress;

            progressStatus.setProgress(progess);
            percent.setTitle(progess + "%");
            percent.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Redraws from the refilled list the adapter holds.
        topicsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name each time the fragment resumes.
        DUMRMaster.getInstance().trackScreenView("SYLLABUS STUDENT");
    }

    /**
     * Parses and filters one syllabus reply off the main thread into its own lists, then publishes
     * them in onPostExecute on the main thread; a new instance is made for each reply.
     */
    private class pouplateData extends AsyncTask<String, String ,Integer>{


        /**
         * Int percentage passed from doInBackground to onPostExecute; the Integer result itself is
         * null and unused.
         */
        private int value;
        private String s;
        private ArrayList<ModelTestSyllabus> subjects = new ArrayList<>(), filtered = new ArrayList<>();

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


            // JSONPraser is asked for the array again for the check, the loop bound and every
            // field; a null array leaves subjects empty.
            if (JSONPraser.getInstance().getArray(s)!=null){
                for(int i=0; i < JSONPraser.getInstance().getArray(s).length(); i++){

                    try{

                        // A topic whose fields throw while being read is skipped and the loop
                        // moves on.
                        ModelTestSyllabus modelTestSyllabus = new ModelTestSyllabus();

                        modelTestSyllabus.setId(JSONPraser.getInstance().getString(s,"id", i));
                        modelTestSyllabus.setTopic(JSONPraser.getInstance().getString(s, "topic", i));
                        modelTestSyllabus.setCourse(JSONPraser.getInstance().getString(s, "course", i));
                        modelTestSyllabus.setSub_course(JSONPraser.getInstance().getString(s, "sub_course", i));
                        modelTestSyllabus.setSubject(JSONPraser.getInstance().getString(s, "subject", i));
                        modelTestSyllabus.setCourse_id(JSONPraser.getInstance().getString(s, "course_id", i));
                        modelTestSyllabus.setSubcourse_id(JSONPraser.getInstance().getString(s, "subcourse_id", i));
                        modelTestSyllabus.setSubject_id(JSONPraser.getInstance().getString(s, "subject_id", i));
                        modelTestSyllabus.setStatus(JSONPraser.getInstance().getString(s, "status", i));


                        subjects.add(modelTestSyllabus);



                    }

                    catch (Exception e){

                        e.printStackTrace();
                    }
                }
            }

            ArrayList<String> completed = new ArrayList<>();

            // Same matching as filter(), reading course_id, sub_course and subject_id as set by
            // the most recent spinner selection.
            for (int i = 0; i < subjects.size(); i++) {

                ModelTestSyllabus modelTestSyllabus = subjects.get(i);
                if (modelTestSyllabus.getCourse_id().equals(course_id) && modelTestSyllabus.getSubcourse_id().equals(sub_course)
                        && modelTestSyllabus.getSubject_id().equals(subject_id)) {

                    filtered.add(subjects.get(i));
                    if(modelTestSyllabus.getStatus().equals("0"))
                        completed.add(course_id);


                }

            }

            double comp = Double.parseDouble(String.valueOf(completed.size()));
                double size = Double.parseDouble(String.valueOf(filtered.size()));

            // An empty filtered list makes this 0/0, which is NaN and is stored in value as 0.
            progress = (comp/size)*100;

            value = (int)progress;



            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Runs on the main thread, so the shared lists are swapped only here: the full list by
            // reference, the filtered one by refilling the adapter's own object.
            modelTestSyllabusSubjects = subjects;
            filteredTestSyllabusSubjects.clear();
            filteredTestSyllabusSubjects.addAll(filtered);
            if(filteredTestSyllabusSubjects.size()<=0)
            {
                Toaster.LongToast("No Syllabus found!");
            }
            // An empty full list implies an empty filtered list, so both toasts can show for one
            // reply.
            if(modelTestSyllabusSubjects.size()<=0)
                Toaster.LongToast("No Syllabus found!");

            // UI updates run only while the fragment is attached; otherwise the refresh indicator
            // is left unchanged.
            if (isAdded()) {
                try {
                    progressStatus.setProgress(value);
                    percent.setTitle(value + "%");
                    percent.setTitleTextColor(getResources().getColor(R.color.colorAccent));
                    topicsAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // Recomputes the list and bar with the ids current now, overwriting the values
                    // just set if the selection changed during parsing.
                    filter();
                }

                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
