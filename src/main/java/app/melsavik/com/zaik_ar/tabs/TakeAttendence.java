/*
 * Lets a teacher pick a batch and a date, toggle each student in that batch, and post the toggled
 * set to the server. When the view is created, two independent POSTs load the batch names into the
 * spinner and every student into members. filter narrows members to the selected batch_id in
 * filteredMembers, the list the adapter was built with. Switch taps build attendenceArray and mark
 * rows in itemStateArray, and changing the batch or the date clears both. The update button
 * serializes attendenceArray with Gson, and insertData sends it with the branch, batch and date.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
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
import app.melsavik.com.zaik_ar.adapter.AttendenceAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.model.ModelUserAttendence;
import app.melsavik.com.zaik_ar.utils.AttendenceClickListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAttendence extends Fragment implements Constants, AttendenceClickListner {
    private View view;
    private RecyclerView recyclerView;
    private Spinner batchSpinner;
    private LinearLayout date_picker;
    private LinearLayoutManager layoutManager;
    private Button update;
    /**
     * Id of the batch picked in the spinner; it stays null until the first selection, which
     * showMembers checks before filtering.
     */
    private String batch_id;

    private ArrayList<ModelBatches> batches = new ArrayList<>();
    /**
     * Every student returned for the user across all batches; filteredMembers holds the subset
     * shown for batch_id.
     */
    private ArrayList<ModelMembers> members = new ArrayList<>();
    private ArrayList<ModelMembers> filteredMembers = new ArrayList<>();
    /**
     * Records built by switch taps for the current batch and date; they are cleared whenever the
     * batch, the date or the member filter changes, so records from another batch are not sent.
     */
    private ArrayList<ModelUserAttendence> attendenceArray = new ArrayList<>();
    /**
     * Snapshot of attendenceArray taken on each update tap and serialized into attendenceJSON.
     */
    private ArrayList<ModelUserAttendence> userAttendenceArrayList = new ArrayList<>();

    /**
     * Last serialized snapshot; insertData reads it in getParams, so a snackbar retry resends the
     * snapshot made at the last update tap.
     */
    private JsonArray attendenceJSON;

    /**
     * Maps a row position to its toggled state and is shared with the adapter; keys are positions
     * in filteredMembers, so it must be cleared whenever that list changes.
     */
    private SparseBooleanArray itemStateArray = new SparseBooleanArray();

    private Gson gson = new Gson();


    private TextView date_display;
    /**
     * attnd_date stays empty until a date is picked, and the update button refuses to send while
     * it is empty.
     */
    private String month, date, attnd_date = "";
    private int mYear, mMonth, mDay;

    private AttendenceAdapter memberAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The host is tried as MainActivity first; if that cast throws, it is treated as a
        // TeacherMainActivity, whose toolbar gets different arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 0);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 5);
        }
        view = inflater.inflate(R.layout.fragment_take_attendence, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        batchSpinner = view.findViewById(R.id.batch_dropdown);
        date_display = view.findViewById(R.id.date_display);
        date_picker = view.findViewById(R.id.date_picker);
        update = view.findViewById(R.id.update);

        // The adapter keeps filteredMembers and itemStateArray by reference, so changes made here
        // show after notifyDataSetChanged.
        memberAdapter = new AttendenceAdapter(getContext(), filteredMembers, itemStateArray, this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(memberAdapter);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes batches directly, which works because
                // showBatchResponse builds the labels in batches order. Toggles are reset because
                // row positions now refer to other students.
                batch_id = batches.get(position).getBatch_id();
                itemStateArray.clear();
                attendenceArray.clear();
                memberAdapter.notifyDataSetChanged();
                filter(batch_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying attendenceArray freezes the current selection, so later taps do not
                // alter what a retry sends.
                userAttendenceArrayList.clear();
                userAttendenceArrayList.addAll(attendenceArray);
                JsonElement jsonArray = gson.toJsonTree(userAttendenceArrayList, new TypeToken<List<ModelUserAttendence>>() {
                }.getType());
                attendenceJSON = jsonArray.getAsJsonArray();
                // Serialization runs before the date check, so attendenceJSON is refreshed even
                // when the send is refused.
                if (attnd_date.equals("")) {
                    Toaster.LongToast("Select a date first!");
                } else {
                    insertData();
                }
            }
        });
        // The two requests finish in no fixed order. If students arrive after a batch was
        // selected, showMembers filters again; otherwise the spinner's selection listener filters
        // once a batch is selected.
        getBatchData();
        getUserData();
    }

    private void getBatchData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/userbatchData.php", new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    private void getUserData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/getStudentList.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showMembers(response);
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
                params.put("email", DUMRPreferences.getEmail());
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Reads objects with batch_name and batch_id; an object missing either key is skipped. Labels
     * are added in the same order as batches, so a spinner position equals an index into batches.
     */
    private void showBatchResponse(String s) {

        List<String> batchModel = new ArrayList<>();
        batches.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject jsonObject = jObject.getJSONObject(i);
                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_name(jsonObject.getString("batch_name"));
                    modelBatches.setBatch_id(jsonObject.getString("batch_id"));
                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }

            // A failure while creating or attaching the spinner adapter is only logged, and the
            // spinner keeps its previous adapter.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(),
                        R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads student objects with batch_id, email, name and profile_photo; an object missing a key
     * is skipped. The toast appears when nothing was parsed, including when the text is not a JSON
     * array.
     */
    private void showMembers(String resopnse) {
        members.clear();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(resopnse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                try {
                    JSONObject jsonObject = jObject.getJSONObject(i);
                    ModelMembers modelMembers = new ModelMembers();
                    modelMembers.setBatch_id(jsonObject.getString("batch_id"));
                    modelMembers.setEmail(jsonObject.getString("email"));
                    modelMembers.setName(jsonObject.getString("name"));
                    modelMembers.setProfileImage(jsonObject.getString("profile_photo"));
                    members.add(modelMembers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (members.size() <= 0) {
            Toaster.LongToast("No students found!");
        }
        try {
            // The filter runs again here because a batch may have been selected while members was
            // still empty, which would have left filteredMembers empty.
            if (batch_id != null) filter(batch_id);
            memberAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds filteredMembers in place from members whose batch_id exactly equals value. For
     * example, with batch ids "A", "B", "A" and value "A", two rows remain. Pending records are
     * cleared as well, since they refer to the previous rows.
     */
    private void filter(String value) {
        attendenceArray.clear();
        filteredMembers.clear();
        ArrayList<ModelMembers> batchMembers = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            final ModelMembers member = members.get(i);
            if ((member.getBatch_id()).equals(value)) {
                batchMembers.add(member);
            }
        }
        filteredMembers.addAll(batchMembers);
        memberAdapter.filterList(filteredMembers);
    }

    /**
     * Posts the attendance snapshot. Replies are compared after trimming: "0" clears the snapshot
     * and reports success, "3" reports that the date already exists, and any other text is toasted
     * verbatim and paired with a snackbar whose action calls this method again.
     */
    private void insertData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/addStudentAttendence.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("0")) {
                    Toaster.LongToast("Inserted");
                    userAttendenceArrayList.clear();
                } else if (response.trim().equals("3")) {
                    Toaster.LongToast("Attendance with same date already exists!");
                } else {
                    // The fragment must still be attached, because the snackbar needs recyclerView
                    // and getContext for its action color.
                    if (!isAdded()) return;
                    Toaster.LongToast(response);
                    final Snackbar snackbar = Snackbar
                            .make(recyclerView, "Something went wrong!", Snackbar.LENGTH_LONG)
                            .setAction("Try again!", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    insertData();
                                }
                            });
                    snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentTrans));
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same attachment check as for an unexpected reply; the error's text is toasted
                // before the retry snackbar.
                if (!isAdded()) return;
                Toaster.LongToast(error.toString());
                final Snackbar snackbar = Snackbar
                        .make(recyclerView, "Something went wrong!", Snackbar.LENGTH_LONG)
                        .setAction("Try again!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                insertData();
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentTrans));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("branch_id", DUMRPreferences.getBranchId());
                params.put("batch_id", batch_id);
                // The date goes out as month/day/year followed by the fixed time 13:00:00.
                params.put("date", attnd_date + " 13:00:00");
                // attendenceJSON has always been set by now, since this method is reached only
                // from the update button, which serializes first, or from its retry.
                params.put("array", String.valueOf(attendenceJSON).trim());
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void openDatePicker() {
        // The dialog always opens on today's date, not on a date picked earlier.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // "".length() is 0, so this tests monthOfYear + 1 <= 1, which holds only for
                // January (monthOfYear 0); there monthOfYear + "1" gives "01". Any other month
                // gives its unpadded number, so March is "3".
                if (monthOfYear + 1 + "".length() <= 1) {
                    month = monthOfYear + "1";
                } else {
                    month = monthOfYear + 1 + "";
                }
                // Both branches give the unpadded day, so the seventh becomes "7".
                if ("".length() + dayOfMonth <= 1) {
                    date = dayOfMonth + "";
                } else {
                    date = dayOfMonth + "";
                }
                // Picking a date drops all toggles, so one submitted set always belongs to a
                // single date.
                itemStateArray.clear();
                attendenceArray.clear();
                memberAdapter.notifyDataSetChanged();
                // The value sent is month/day/year, while the display shows day/month/year; March
                // 7 gives attnd_date "3/7/" plus the year, and the display shows "7/3/" plus the
                // year.
                attnd_date = month + "/" + date + "/" + year;
                date_display.setText(date + "/" + month + "/" + year);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    @Override
    public void onRowClicked(int position) {

    }

    /**
     * A val of "0" marks the row true and appends a record with the student's email and that
     * status. Any other val marks it false and removes records whose email matches the row's
     * student. Positions index filteredMembers, the list the adapter shows.
     */
    @Override
    public void onSwitchClicked(int adapterPosition, String val) {
        if (val.equals("0")) {
            itemStateArray.put(adapterPosition, true);
            ModelUserAttendence attendence = new ModelUserAttendence();
            attendence.setEmail(filteredMembers.get(adapterPosition).getEmail());
            attendence.setStatus(val);
            attendenceArray.add(attendence);
        } else {
            itemStateArray.put(adapterPosition, false);
            for (int i = 0; i < attendenceArray.size(); i++) {
                if (attendenceArray.get(i).getEmail().equals(filteredMembers.get(adapterPosition).getEmail())) {
                    attendenceArray.remove(i);
                }
            }
        }

        // The redraw is posted to the RecyclerView's queue, so it runs after this callback returns
        // instead of inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported to the app-wide tracker each time the screen becomes visible.
        DUMRMaster.getInstance().trackScreenView("TEACHER ATTENDENCE");
    }
}
