/*
 * Shows learning resources for one of the user's batches, split by file type. After the view
 * exists, two independent POST requests run: one fetches the batches linked to the stored email
 * and fills the spinner, the other fetches every resource with no parameters. Both the spinner
 * selection and the bottom navigation set the shared batch_id and file_filter fields and call
 * filterByCourse, which rebuilds the filter list from modelResourcePoints and refreshes the
 * adapter. Because the two replies can arrive in either order, filtering is triggered from both
 * paths.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.ResourcesPointAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelResourcePoint;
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

public class ResourcePoint extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private BottomNavigationView bottomNavigationView;
    private RecyclerView recyclerView;
    private Spinner batchSpinner;
    private TextView no_data;
    private LinearLayoutManager layoutManager;
    /**
     * batch_id stays null until the spinner reports a selection, and String.equals(null) is false,
     * so no resource matches before that.
     */
    private String course_id, file_filter, batch_id;
    /**
     * Holds batches in the same order as the spinner entries, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private ResourcesPointAdapter resourcesPointAdapter;
    /**
     * modelResourcePoints is the full download; filter is the subset for the current batch and
     * type.
     */
    private ArrayList<ModelResourcePoint> modelResourcePoints = new ArrayList<>(), filter = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hosted by either activity; fall back to the other one if the cast fails
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 12);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }
        View view = inflater.inflate(R.layout.fragment_resource_point, container, false);
        bottomNavigationView = (BottomNavigationView) view.findViewById(R.id.navigation);
        batchSpinner = (Spinner) view.findViewById(R.id.batch_dropdown);
        no_data = (TextView) view.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.resource);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter is given the filter list itself, and filterByCourse refills that same
        // instance in place rather than creating a new list.
        resourcesPointAdapter = new ResourcesPointAdapter(getContext(), filter, this);
        // Audio is the starting type, set before any tab is pressed.
        file_filter = "Audio";
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab sets the string compared against a resource's type field; an id outside
                // these four leaves file_filter unchanged, yet returning true still marks the tab
                // selected.
                switch (item.getItemId()) {
                    case R.id.video:
                        file_filter = "Video";
                        filterByCourse();
                        break;
                    case R.id.audio:
                        file_filter = "Audio";
                        filterByCourse();
                        break;
                    case R.id.image:
                        file_filter = "Image";
                        filterByCourse();
                        break;
                    case R.id.doc:
                        file_filter = "Document";
                        filterByCourse();
                        break;
                }
                return true;
            }
        });


        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resourcesPointAdapter);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the spinner adapter built from batches in the same order, so
                // it is a valid index here; course_id is stored but the filter matches on batch_id
                // only.
                course_id = batches.get(position).getCoursename();
                batch_id = batches.get(position).getBatch_id();
                filterByCourse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both requests go out at once, and their replies are handled in whatever order they
        // arrive.
        getBatchData();
        getData();
    }

    public void getBatchData() {
        // Posts the stored email and hands the raw reply to showBatchResponse; a network error
        // only shows a check-internet toast and leaves the spinner as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/userbatchData.php",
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
                Map<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showBatchResponse(String response) {
        List<String> batchModel = new ArrayList<>();
        JSONArray jObject = null;
        try {
            // A reply that is not a JSON array leaves jObject null, so the whole update below is
            // skipped and the previous batches and spinner entries stay.
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObject != null) {
            // Cleared only after a successful parse, so a repeat call replaces the list instead of
            // appending to it.
            batches.clear();
            for (int i = 0; i < jObject.length(); i++) {
                JSONObject obj;
                try {
                    // An element missing any of the five keys throws before add and is dropped.
                    // For a three-element reply whose second element lacks subject, batches holds
                    // elements 0 and 2 at positions 0 and 1.
                    obj = jObject.getJSONObject(i);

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
            // Names are copied in batches order, which keeps spinner position and list index in
            // step even after dropped elements.
            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }

            // Any exception while building the adapter, for example with no context available, is
            // printed and the spinner keeps its old entries.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getData() {
        // No parameters are sent, so every resource arrives and filtering by batch and type
        // happens only on the device.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/android/getResources.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showResponse(response);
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
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };

        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showResponse(String response) {
        // The full list is cleared first, so each reply replaces the previous download rather than
        // adding to it.
        modelResourcePoints.clear();
        if (JSONPraser.getInstance().getArray(response) != null) {
            // JSONPraser is given the raw reply both for the length and for each field read by
            // index; an item whose fields cannot be read is skipped by the catch below.
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                try {
                    ModelResourcePoint modelResourcePoint = new ModelResourcePoint();
                    modelResourcePoint.setName(JSONPraser.getInstance().getString(response, "display_name", i));
                    modelResourcePoint.setYear(JSONPraser.getInstance().getString(response, "year", i));
                    modelResourcePoint.setMonth(JSONPraser.getInstance().getString(response, "month", i));
                    modelResourcePoint.setType(JSONPraser.getInstance().getString(response, "type", i));
                    modelResourcePoint.setLink(JSONPraser.getInstance().getString(response, "link", i));
                    modelResourcePoint.setCourse(JSONPraser.getInstance().getString(response, "course", i));
                    // The batch field is what filterByCourse compares with the spinner's batch_id,
                    // and type is compared with the tab's file_filter.
                    modelResourcePoint.setBatch_id(JSONPraser.getInstance().getString(response, "batch", i));
                    modelResourcePoints.add(modelResourcePoint);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty or unreadable reply skips filtering, so the list and the no_data view keep
        // whatever the last filter showed.
        if (modelResourcePoints.size() > 0) {
            filterByCourse();
        }
    }

    private void filterByCourse() {
        // Matching is exact string equality on both fields. For example, with batch_id B1 and
        // Audio selected, resources (B1, Audio), (B1, Video) and (B2, Audio) leave only the first
        // in filter.
        filter.clear();
        for (ModelResourcePoint resource :
                modelResourcePoints) {
            if (resource.getBatch_id().equals(batch_id) && resource.getType().equals(file_filter)) {
                filter.add(resource);
            }
        }
        // filterList is called only when something matched, but notifyDataSetChanged below runs in
        // both branches, alongside the no_data message.
        if (filter.size() > 0) {
            resourcesPointAdapter.filterList(filter);
            no_data.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.VISIBLE);
        }
        resourcesPointAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under a fixed name each time the fragment resumes, including on
        // return from another screen.
        DUMRMaster.getInstance().trackScreenView("RESOURCE POINT");
    }
}
