/*
 * Shows the signed-in user's batches and lets them ask to join a new one. getBatchData posts the
 * stored email to the batch endpoint, and showResponse rebuilds the shared batches list in place
 * and refreshes the adapter. A pull-to-refresh or a successful join request starts getBatchData
 * again. The floating button opens an id dialog that leads to sendRequest, which shows a status
 * dialog for the server's reply code. Tapping a row opens a details dialog. The three AlertDialog
 * fields hold the latest dialog of each kind so their button listeners can cancel it.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.UserBatchAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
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
import java.util.Map;

public class BatchesList extends Fragment implements Constants, OnRecyclerViewItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UserBatchAdapter userBatchAdapter;
    /**
     * The adapter receives this same instance, and showResponse clears and refills it in place.
     * Reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private FloatingActionButton fab;

    /**
     * Latest batch-id entry dialog, replaced on each openAddBatch call.
     */
    private AlertDialog dialog_view;
    /**
     * Latest details dialog. It stays null until the first row tap.
     */
    private AlertDialog dialog_box;
    /**
     * Latest join-status dialog, replaced on every sendRequest call, retries included.
     */
    private AlertDialog loader_dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity first. A ClassCastException falls through to the
        // TeacherMainActivity cast, so a host of any other type still throws from the catch block.
        try{
            ((MainActivity) getActivity()).toggleToolbar(0,2);
        }
        catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0,2);
        }
        View view = inflater.inflate(R.layout.fragment_batches, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);

        // Passing this as the click listener routes row taps to onRecyclerViewItemClicked with the
        // tapped position.
        userBatchAdapter = new UserBatchAdapter(getContext(), batches, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(userBatchAdapter);
        // The floating button is shown only when the stored member type is exactly "1". If reading
        // it throws, for example a NullPointerException on a null value, the button keeps the
        // visibility set in the layout.
        try {
            if (DUMRPreferences.getMemberType().equals("1")) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // Listeners are attached here rather than in onCreateView, after the views captured there
        // exist. The first load is started at the end.
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBatchData();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddBatch("Enter Batch Id");
            }
        });
        getBatchData();
    }

    public void getBatchData() {
        // The spinner stays on until one of the two callbacks clears it.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/android/userbatchData.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is rebuilt before the spinner stops, so the new rows appear as
                        // refreshing ends.
                        showResponse(response);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is not cleared, so batches from the last successful
                // load stay visible.
                swipeRefreshLayout.setRefreshing(false);
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",DUMRPreferences.getEmail());
                return params;
            }
        };
        // With caching off, every refresh reaches the server instead of replaying an earlier
        // reply.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }
    private void showResponse(String response) {
        // The list is cleared before parsing. If any parser call throws, the toast appears and
        // only the items added before the failure remain. A failure on the first call leaves the
        // list empty.
        batches.clear();
        try {
            // The array length is read again through getArray on every pass, and each field is
            // looked up by key and index i.
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                ModelBatches modelBatches = new ModelBatches();
                modelBatches.setBatch_id(JSONPraser.getInstance().getString(response, "batch_id", i));
                modelBatches.setBatch_name(JSONPraser.getInstance().getString(response, "batch_name", i));
                modelBatches.setTeacher(JSONPraser.getInstance().getString(response, "teacher", i));
                modelBatches.setStart_time(JSONPraser.getInstance().getString(response, "start_time", i));
                modelBatches.setEnd_time(JSONPraser.getInstance().getString(response, "end_time", i));
                modelBatches.setDuration(JSONPraser.getInstance().getString(response, "duration", i));
                modelBatches.setSchedule(JSONPraser.getInstance().getString(response, "schedule", i));
                batches.add(modelBatches);
            }
        } catch (Exception e) {
            Toaster.LongToast("No batches found!");
        }
        try {
            // The adapter is notified even after a parse failure, so an empty or partial result
            // replaces what was on screen.
            userBatchAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void openAddBatch(String title){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // This later call overrides the earlier setCancelable(true), so only the submit or close
        // buttons dismiss the dialog.
        dialogBuilder.setCancelable(false);

        TextView titleTxt = (TextView)dialogView.findViewById(R.id.title);
        final EditText editText = (EditText)dialogView.findViewById(R.id.text);
        Button submit = (Button)dialogView.findViewById(R.id.submit);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        titleTxt.setText(title);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected here. Input made only of spaces passes this check
                // and is sent as an empty id after trim.
                if (editText.getText().length()<=0){
                    Toaster.LongToast("Please enter a valid batch id!");
                }
                else {
                    sendRequest(editText.getText().toString().trim());
                }
                // The entry dialog closes whether or not the input was accepted, so a rejected id
                // means reopening the dialog.
                dialog_view.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.cancel();
            }
        });

        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }
    /**
     * Shows a blocking status dialog while the join request for batchId runs, then reports the
     * server's single-character reply in it.
     */
    private void sendRequest(final String batchId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_status_loader, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final TextView content = (TextView) dialogView.findViewById(R.id.content);
        Button close = (Button) dialogView.findViewById(R.id.close);
        Button retry = (Button) dialogView.findViewById(R.id.retry);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader_dialog.cancel();
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry closes this dialog and calls sendRequest again, which builds a fresh
                // dialog and request and overwrites loader_dialog.
                loader_dialog.cancel();
                sendRequest(batchId);
            }
        });
        content.setText("Please wait..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/android/sendRequest.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After the fragment is detached, getContext would return null and the
                        // colour lookups below would fail, so late replies are dropped.
                        if (!isAdded()) return;
                        // "0" closes the dialog and reloads the list. Codes "1" to "4" keep the
                        // dialog open with a message in the absent colour. Any other reply leaves
                        // "Please wait.." unchanged.
                        if (response.equals("0")){
                            loader_dialog.cancel();
                            getBatchData();
                        }
                        else if (response.equals("1")){
                            content.setText("Something went wrong!");
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                        }
                        else if (response.equals("2")){
                            content.setText("Batch request already sent!");
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                        }
                        else if (response.equals("3")){
                            content.setText("No such batch found!");
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                        }
                        else if (response.equals("4")){
                            content.setText("Already in the batch!");
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text keeps its default colour, unlike the server-reported failures.
                content.setText("Something went wrong!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("user_email",DUMRPreferences.getEmail());
                params.put("batch_id",batchId);
                params.put("branch_id", DUMRPreferences.getBranchId());
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

        // The dialog is created after the request is queued. Volley posts its callbacks to the
        // main thread, so loader_dialog is assigned before onResponse can use it.
        loader_dialog = dialogBuilder.create();
        loader_dialog.show();
    }
    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // The position is taken as an index into batches, which matches the adapter because both
        // use the same list.
        final ModelBatches modelBatches = batches.get(position);
        // Closes any details dialog still open. On the first tap dialog_box is null, and the
        // resulting exception is swallowed.
        try{
            dialog_box.cancel();
        }catch (Exception e){
            e.toString();
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_batch_details, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        ImageView close = (ImageView)dialogView.findViewById(R.id.close);
        TextView batch_name = (TextView)dialogView.findViewById(R.id.batch_name);
        TextView teacher_name = (TextView)dialogView.findViewById(R.id.teacher_name);
        TextView batch_time = (TextView)dialogView.findViewById(R.id.batch_time);
        TextView batch_cycle = (TextView)dialogView.findViewById(R.id.batch_cycle);
        TextView batch_duration = (TextView)dialogView.findViewById(R.id.batch_duration);

        batch_name.setText(modelBatches.getBatch_name());
        teacher_name.setText(modelBatches.getTeacher());
        // Start and end are joined with a spaced dash, so "09:00" and "10:30" display as "09:00 -
        // 10:30".
        batch_time.setText(modelBatches.getStart_time()+" - "+modelBatches.getEnd_time());
        batch_cycle.setText(modelBatches.getSchedule());
        batch_duration.setText(modelBatches.getDuration());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_box.cancel();
            }
        });
        dialog_box = dialogBuilder.create();
        dialog_box.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not just on the first creation.
        DUMRMaster.getInstance().trackScreenView("BATCHES LIST");
    }
}
