/*
 * Lets a user pick a date and lists the assignments returned for that date. The date picker fills
 * date_filter and relabels the select_date button. The show button only sends a request once that
 * label has changed, to the student or teacher endpoint depending on the stored member type. The
 * response is parsed into the tasks list, which the adapter shares, and a row tap copies that task
 * into DUMRPreferences before swapping in a detail fragment on whichever of the two host
 * activities is present.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.AssignedTaskAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelTasks;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.PostListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the adapter's PostListner, but only the row callback does anything; the other callbacks
 * are empty.
 */
public class AssignedFilter extends Fragment implements Constants, PostListner {


    private View view;
    private Button show, select_date;
    private TextView no_data;
    /**
     * Seeded with today's date each time the picker opens, so the dialog starts on the current day
     * rather than the last choice.
     */
    private int mYear, mMonth, mDay;
    /**
     * date_filter stays null until a date is picked in onDateSet and is then sent as the request's
     * date_filter parameter.
     */
    private String date,month,date_filter;
    /**
     * The adapter is built over this same list instance, so getTaskData must clear and refill it
     * in place rather than reassign it, or the adapter would keep showing the old list.
     */
    private ArrayList<ModelTasks> tasks = new ArrayList<>();
    private RecyclerView recyclerView;
    private AssignedTaskAdapter assignedTaskAdapter;
    private Toolbar toolbar;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_filter_task, container, false);

        show = (Button) view.findViewById(R.id.show);
        select_date = (Button) view.findViewById(R.id.select_date);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        no_data = (TextView) view.findViewById(R.id.no_data);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The host activity is either MainActivity or TeacherMainActivity
                try{

                    ((MainActivity)getActivity()).transctFragment(new AssignedTask(),"ASSIGNED_TASK");

                }catch (Exception e){

                    ((TeacherMainActivity)getActivity()).transctFragment(new AssignedTask(),"ASSIGNED_TASK");
                }


            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing this fragment as the listener routes row taps back to onRowClicked.
        assignedTaskAdapter = new AssignedTaskAdapter(getContext(),tasks,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(assignedTaskAdapter);


        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // The button label is the only guard against a missing date; once onDateSet has
                // replaced it with "Selected Date - ...", date_filter has been set and the request
                // can go out.
                if (select_date.getText().toString().equals("Select Date")) {

                    Toaster.LongToast("Select a date");

                } else {

                    // A member type of "1" uses the student endpoint; every other value, including
                    // an unexpected one, falls through to the teacher endpoint.
                    if (DUMRPreferences.getMemberType().equals("1")) {

                        getStudentTasks();

                    } else {

                        getTeacherTask();

                    }



                }



            }
        });

        select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDatePicker();

            }
        });

    }

    private void getStudentTasks() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/getAllStudentAssignments.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Both endpoints reply in the same shape, so one parser serves them.
                getTaskData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley failure, including a server error and not just lost connectivity,
                // shows the same check-internet toast and leaves the current list untouched.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("email", DUMRPreferences.getEmail());
                params.put("date_filter",date_filter);

                return params;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void getTeacherTask() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/getAllTeacherAssignments.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                getTaskData(response);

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
                params.put("date_filter",date_filter);

                return params;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }



    private void getTaskData(String response) {

        // Cleared before parsing so a new search replaces, rather than appends to, the previous
        // results; an unparseable response therefore ends with an empty list and the no-data
        // label.
        tasks.clear();

        if (JSONPraser.getInstance().getArray(response) != null) {

            // getArray re-parses the whole response on every loop check and every field read, so
            // the cost grows with rows times fields.
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {

                // Each row is built inside its own try, so a row whose field lookup throws is
                // skipped while the rows after it are still added.
                try {

                    ModelTasks modelTasks = new ModelTasks();

                    modelTasks.setAssignment_id(JSONPraser.getInstance().getString(response, "assignment_id", i));
                    modelTasks.setBatch_id(JSONPraser.getInstance().getString(response, "batch_id", i));
                    modelTasks.setTitle(JSONPraser.getInstance().getString(response, "title", i));
                    modelTasks.setContent(JSONPraser.getInstance().getString(response, "content", i));
                    modelTasks.setTime(JSONPraser.getInstance().getString(response, "time", i));
                    modelTasks.setName(JSONPraser.getInstance().getString(response, "name", i));
                    modelTasks.setImg(JSONPraser.getInstance().getString(response, "profile_pic", i));
                    // The "count" field is stored as the task's media value.
                    modelTasks.setMedia(JSONPraser.getInstance().getString(response,"count",i));

                    tasks.add(modelTasks);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }

        try {

        // Both branches refresh the adapter; they differ only in whether the no-data label is
        // shown, so zero results show the label over an empty list.
        if (tasks.size() > 0) {

            assignedTaskAdapter.notifyDataSetChanged();
            no_data.setVisibility(View.INVISIBLE);

        } else if (tasks.size() <= 0) {

            assignedTaskAdapter.notifyDataSetChanged();
            no_data.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {

            e.printStackTrace();

        }
    }

    private void openDatePicker() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog, Calendar.MONTH and GregorianCalendar all count months from zero, so
        // the month passes through without adjustment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        // The format follows the device's locale short-date pattern, so the label
                        // and the filter value change with device settings.
                        DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
                        select_date.setText("Selected Date - " + df.format(cal.getTime()));
                        // Only slash separators become hyphens; a locale pattern using dots or
                        // other separators reaches the server unchanged.
                        date_filter = df.format(cal.getTime()).replace("/","-");


                    }

                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    @Override
    public void onLikeClicked(int position) {

    }

    @Override
    public void onCommentClicked(int position) {

    }

    @Override
    public void onEditClicked(int position) {

    }

    @Override
    public void onDeleteClicked(int position) {

    }

    @Override
    public void onLoadMore(int position, RelativeLayout widget, Button load) {

    }

    @Override
    public void onVideoClicked(int position) {

    }


    @Override
    public void onRowClicked(int position) {

        // The selected task's fields are copied into DUMRPreferences before the transaction, so
        // they are already stored when the new fragment is created.
        DUMRPreferences.saveTaskId(tasks.get(position).getAssignment_id());
        DUMRPreferences.saveTaskTitle(tasks.get(position).getTitle());
        DUMRPreferences.saveTaskContent(tasks.get(position).getContent());
        DUMRPreferences.saveTaskBatch(tasks.get(position).getBatch_id());
        DUMRPreferences.saveTaskTime(tasks.get(position).getTime());
        DUMRPreferences.saveTaskTeacherEmail(tasks.get(position).getTeacher_email());
        DUMRPreferences.saveTaskSenderName(tasks.get(position).getName());
        DUMRPreferences.saveTaskSenderImage(tasks.get(position).getImg());

        // A failed cast to MainActivity throws ClassCastException, which the catch answers by
        // casting to TeacherMainActivity instead.
        try {

            ((MainActivity) getActivity()).transctFragment(new TaskDetails(), "TASK_DETAILS");

        } catch (Exception e) {

            ((TeacherMainActivity) getActivity()).transctFragment(new TaskDetails(), "TASK_DETAILS");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen records another view of this
        // screen.
        DUMRMaster.getInstance().trackScreenView("ASSIGNED FILTER");
    }
}
