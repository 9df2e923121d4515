/*
 * Shows the batches returned by the server and lets the user send a request for one. The fragment
 * keeps one batches list that the adapter displays; getBatchData posts the stored email, and
 * showResponse empties and refills that list from the JSON reply before telling the adapter.
 * Tapping a row calls sendRequest with that batch's id, which opens a status dialog, posts the
 * request and reloads the list when the server answers "0".
 */
package app.melsavik.com.zaik_ar.tabs;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapter.AllBatchAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBatches extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AllBatchAdapter userBatchAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced,
     * for notifyDataSetChanged to show new data.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private AlertDialog loader_dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_batches, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        userBatchAdapter = new AllBatchAdapter(getContext(), batches, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(userBatchAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBatchData();
            }
        });

        // The first load starts as soon as the view exists; later loads come from the swipe
        // gesture, which calls the same method.
        getBatchData();
    }

    public void getBatchData() {
        // The spinner is turned on here for both entry points, and each of the two listeners turns
        // it off, so it stops on success and on network failure alike.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/allBatches.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showResponse(response);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toaster.LongToast(getString(R.string.check_internet));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showResponse(String s) {

        // The list is cleared before parsing, so a reply that is not a JSON array leaves the list
        // empty instead of keeping old batches.
        batches.clear();

        JSONArray jObject = null;
        try {
            jObject = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            for (int i = 0; i < jObject.length(); i++) {
                // Each element is parsed in its own try, so an object missing batch_id, batch_name
                // or status is skipped; with three elements where the second lacks status, two
                // batches are shown.
                try {
                    JSONObject obj = jObject.getJSONObject(i);

                    ModelBatches modelBatches = new ModelBatches();
                    modelBatches.setBatch_id(obj.getString("batch_id"));
                    modelBatches.setBatch_name(obj.getString("batch_name"));
                    modelBatches.setStatus(obj.getString("status"));

                    batches.add(modelBatches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // notifyDataSetChanged is in a try so an exception from the adapter is printed rather
            // than thrown out of the response callback.
            userBatchAdapter.notifyDataSetChanged();
        } catch (Exception e) {e.printStackTrace();}
    }

    private void sendRequest(final String batchId) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_status_loader, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // setCancelable is called twice and the later false wins, so back presses and outside taps
        // do not close the dialog; only the Close and Retry buttons or a "0" reply dismiss it.
        dialogBuilder.setCancelable(false);

        final TextView content = (TextView) dialogView.findViewById(R.id.content);
        Button close = (Button) dialogView.findViewById(R.id.close);
        Button retry = (Button) dialogView.findViewById(R.id.retry);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader_dialog.cancel();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry closes this dialog and calls sendRequest again with the same batch id,
                // which builds a fresh dialog and a new request.
                loader_dialog.cancel();
                sendRequest(batchId);
            }
        });

        content.setText("Please wait..");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/android/sendRequest.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server signals success with the exact body "0": the dialog closes
                        // and the list is reloaded; any other body keeps it open showing "Try
                        // again later!" in the absent colour.
                        if (response.equals("0")) {
                            loader_dialog.cancel();
                            getBatchData();
                        } else {
                            content.setText("Try again later!");
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.absent));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the text changes, leaving the dialog open so the
                        // user can choose Retry or Close.
                        content.setText("Something went wrong!");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_email", DUMRPreferences.getEmail());
                map.put("batch_id", batchId);
                map.put("branch_id", DUMRPreferences.getBranchId());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);

        // Volley posts its responses to the main thread, so the listeners above run after this
        // method has assigned loader_dialog.
        loader_dialog = dialogBuilder.create();
        loader_dialog.show();
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
        // The clicked position indexes the same batches list the adapter shows, and the id
        // argument is not used.
        sendRequest(batches.get(position).getBatch_id());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground it reports an "ALL BATCHES" screen
        // view.
        DUMRMaster.getInstance().trackScreenView("ALL BATCHES");
    }
}
