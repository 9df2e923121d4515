/*
 * Shows the attendance recorded for one batch on one chosen day. Once the view exists, it posts
 * the stored email to fetch the user's batches and fills the spinner. Choosing a batch stores its
 * id, and picking a date builds the date string and calls getUserData, which posts branch, batch
 * and date. The reply is parsed in PouplateData on a worker thread, then copied into the list the
 * adapter was built with on the main thread. The batch_id and attnd_date fields are the state
 * shared between the pickers and that request.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.UpdateAttendenceAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelUpdateAttendence;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAttendence extends Fragment implements Constants, DatePickerDialog.OnDateSetListener{

    private View view;
    private RecyclerView recyclerView;
    private Spinner batchSpinner;

    private UpdateAttendenceAdapter updateAttendenceAdapter;
    private LinearLayoutManager layoutManager;

    private LinearLayout date_picker;
    private TextView date_display;

    private Button update;
    private TextView no_data;


    /**
     * Seeds for the date dialog only, set to today each time it opens; the picked values arrive as
     * onDateSet arguments instead.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Month and day as text, built in onDateSet and combined into both attnd_date and the
     * displayed date.
     */
    private String month;
    private String date;

    /**
     * Stays null until the spinner reports a selection, and is sent as-is in the attendance
     * request.
     */
    private String batch_id;

    /**
     * Spinner position i maps to batches.get(i), because the spinner's name list is built from
     * this list after parsing.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();

    /**
     * Created once and handed to the adapter, so it is refilled in place with clear and addAll
     * rather than reassigned.
     */
    private ArrayList<ModelUpdateAttendence> modelUpdateAttendences = new ArrayList<>();

    /**
     * Empty until a date is picked; holds month/day/year and is posted as the "date" parameter.
     */
    private String attnd_date="";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The host may be either activity type: a failed cast to MainActivity falls through to
        // TeacherMainActivity, which gets different toolbar arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 0);
        } catch (Exception e){
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 5);
        }

        view = inflater.inflate(R.layout.fragment_take_attendence, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        batchSpinner = (Spinner) view.findViewById(R.id.batch_dropdown);
        date_display = (TextView) view.findViewById(R.id.date_display);
        date_picker = (LinearLayout) view.findViewById(R.id.date_picker);

        update = (Button) view.findViewById(R.id.update);
        no_data = (TextView) view.findViewById(R.id.no_data);

        updateAttendenceAdapter = new UpdateAttendenceAdapter(getContext(), modelUpdateAttendences);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(updateAttendenceAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the id by position in batches, which holds one entry per spinner row.
                batch_id = batches.get(position).getBatch_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        // The update button stays hidden here, and no_data is INVISIBLE so it keeps its space
        // until a result sets its text.
        update.setVisibility(View.GONE);
        no_data.setVisibility(View.INVISIBLE);

        // Runs after the spinner listener is attached, so the listener is in place before any
        // batches arrive.
        getBatchData();
    }

    private void getBatchData() {


        // A POST whose form body comes from getParams, so the values are read when Volley sends
        // the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/userbatchData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                showBatchResponse(response);
            }

        }, new Response.ErrorListener() {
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

        // Caching is off so every call reaches the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds batches and the spinner's adapter from a JSON array of objects that carry
     * batch_name and batch_id.
     */
    private void showBatchResponse(String response) {
        List<String> batchModel = new ArrayList<>();

        batches.clear();

        JSONArray jObject = null;

        // If the reply is not a JSON array, jObject stays null and the spinner adapter is not
        // replaced.
        try {
             jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObject != null) {
            for (int i =0; i<jObject.length(); i++){
                // An object missing either key throws before it is added, so it is skipped and the
                // entries after it keep their order.
                try {
                    JSONObject obj = jObject.getJSONObject(i);

                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setBatch_id(obj.getString("batch_id"));

                    batches.add(modelBatches);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Names are taken from the parsed list, not the raw array, so skipped objects leave no
            // gap between spinner rows and batches.
            for (int i =0; i<batches.size(); i++){
                batchModel.add(batches.get(i).getBatch_name());
            }

            // Any exception while building or attaching the adapter is logged and the spinner
            // keeps its previous adapter.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e){
                e.printStackTrace();
            }



        }

    }

    /**
     * Fetches attendance for the current batch_id and attnd_date; it is called from the date
     * listener each time a date is chosen.
     */
    private void getUserData() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/getFilterAttendence.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A new task is needed for each reply because an AsyncTask instance can run only
                // once.
                new PouplateData(response).execute();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("branch_id", DUMRPreferences.getBranchId());
                params.put("batch_id", batch_id);
                params.put("date", attnd_date);

                return params;
            }

        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the attendance reply off the main thread into its own list; onPostExecute swaps it
     * into the list the adapter shares.
     */
    private class PouplateData extends AsyncTask<String, String, Integer> {


        private String response;
        private int value = 0;
        /**
         * Filled off the main thread and read only in onPostExecute, so the adapter's list is
         * never touched by the worker.
         */
        private ArrayList<ModelUpdateAttendence> rows = new ArrayList<>();

        public PouplateData(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text is set while no_data may still be invisible; onPostExecute decides whether
            // it is shown.
            no_data.setText("Please wait!");
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                // Each JSONPraser call is given the raw response string, and the count is re-read
                // on every loop pass.
                if (JSONPraser.getInstance().getArray(response) != null) {

                    for (int i = 0; i<JSONPraser.getInstance().getArray(response).length(); i++){
                        ModelUpdateAttendence modelUpdateAttendence = new ModelUpdateAttendence();
                        modelUpdateAttendence.setId(JSONPraser.getInstance().getString(response, "id", i));
                        modelUpdateAttendence.setName(JSONPraser.getInstance().getString(response, "name", i));
                        modelUpdateAttendence.setEmail(JSONPraser.getInstance().getString(response, "email", i));
                        modelUpdateAttendence.setProfile_pic(JSONPraser.getInstance().getString(response, "profile_photo", i));
                        modelUpdateAttendence.setStatus(JSONPraser.getInstance().getString(response, "status", i));

                        rows.add(modelUpdateAttendence);

                    }

                }
            } catch (Exception e){
                // Rows parsed before the exception stay in rows and are still shown; value 1 only
                // adds the warning toast.
                value = 1;
            }


            return value;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // The adapter's list is refilled here, on the main thread, and the adapter told of it
            // whether or not rows came.
            modelUpdateAttendences.clear();
            modelUpdateAttendences.addAll(rows);
            updateAttendenceAdapter.notifyDataSetChanged();

            if (value == 1){
                Toaster.LongToast("Something went wrong!");
            }

            // With no rows, no_data becomes visible and its wait text is replaced; with rows, it
            // is removed from the layout.
            if (modelUpdateAttendences.size() > 0){
                no_data.setVisibility(View.GONE);
            } else {
                no_data.setVisibility(View.VISIBLE);
                no_data.setText("No data found!");
            }
        }
    }


    /**
     * Opens a dialog starting on today's date; only this inline listener reacts to the choice.
     */
    private void openDatePicker(){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at zero, so the month text is monthOfYear+1; for
                        // example monthOfYear 2 gives "3".
                        if (monthOfYear+1+"".length()<1){
                            month = "0"+monthOfYear+1;
                        } else {
                            month = monthOfYear+1+"";
                        }

                        if (dayOfMonth+"".length()<1) {
                            date = "0" + dayOfMonth;
                        } else {
                            date = dayOfMonth+"";
                        }


                            // The request gets month/day/year while the screen shows
                            // day/month/year; month "3" and day "9" give "3/9/…" sent and "9/3/…"
                            // shown.
                            attnd_date = month+"/"+date+"/"+year;
                            date_display.setText(date+"/"+month+"/"+year);

                        // Each date choice sends the request at once with whatever batch_id is
                        // current, even if no batch has been selected yet.
                        getUserData();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Records a screen view under a fixed name every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Track the screen view
        DUMRMaster.getInstance().trackScreenView("TEACHER ATTENDENCE");

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }
}
