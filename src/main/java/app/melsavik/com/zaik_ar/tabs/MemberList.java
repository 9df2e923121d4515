/*
 * Shows the members who share one of the user's batches and opens a chat room with a tapped
 * member. Creating the view fires two independent requests: getBatchData fills batches and the
 * spinner, and getMemberList fills members. filterMembers then copies into filteredMembers the
 * members of the selected batch, leaving out the user, and the adapter shows that list. Either
 * response can arrive first, so filtering runs after the member response and again whenever a
 * batch is selected. A row tap runs checkRoomStatus, which reuses an existing room or falls back
 * to createChatRoom; both paths store the room id and receiver email in DUMRPreferences before
 * opening ChatRoom.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.MemberAdapter;
import app.melsavik.com.zaik_ar.fragment.ChatRoom;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberList extends Fragment implements Constants, AdapterListner {

    /**
     * Parallel to the spinner entries: spinner position i shows the name of batches.get(i), so
     * spinner positions index straight into this list.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    /**
     * Every member returned by the server, before filtering by batch.
     */
    private ArrayList<ModelMembers> members = new ArrayList<>();
    /**
     * The list the adapter displays; positions from row clicks index into this list, not into
     * members.
     */
    private ArrayList<ModelMembers> filteredMembers = new ArrayList<>();
    private RecyclerView recyclerView;
    private Spinner batchSpinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MemberAdapter memberAdapter;

    public MemberList() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);
        batchSpinner = view.findViewById(R.id.batch_dropdown);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        // A swipe reloads both lists. They share one refresh indicator, which is turned off by
        // whichever response arrives first.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMemberList();
                getBatchData();
            }
        });
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a batch re-filters the members already loaded. If members have not
                // arrived yet, this yields an empty list, and showMembers filters again later.
                filterMembers(batches.get(position).getBatch_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        // Both requests start before onViewCreated creates memberAdapter. Volley delivers
        // responses later on the main thread, so the adapter exists by the time filterMembers uses
        // it.
        getMemberList();
        getBatchData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // filteredMembers is the list handed to the adapter, and filterMembers passes that same
        // list to memberAdapter.filter after each rebuild.
        memberAdapter = new MemberAdapter(getContext(), filteredMembers, this);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(memberAdapter);
    }

    public void getBatchData() {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/userbatchData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showBatchResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        // Caching is off, so a swipe asks the server again instead of reusing a stored response.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showBatchResponse(String response) {
        // Turned off before parsing, so a batch reply that cannot be parsed still ends the refresh
        // animation.
        swipeRefreshLayout.setRefreshing(false);
        List<String> batchModel = new ArrayList<>();
        JSONArray jObject = null;
        try {
            jObject = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the response is not a JSON array, batches and the spinner keep their previous
        // contents.
        if (jObject != null) {
            batches.clear();
            for (int i = 0; i < jObject.length(); i++) {
                // A batch object missing any of the five fields throws JSONException and is left
                // out, so it never appears in the spinner.
                try {
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelBatches model = new ModelBatches();
                    model.setBatch_name(obj.getString("batch_name"));
                    model.setBatch_id(obj.getString("batch_id"));
                    model.setCoursename(obj.getString("course_name"));
                    model.setSubcourse(obj.getString("subcourse"));
                    model.setSubject(obj.getString("subject"));
                    batches.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < batches.size(); i++) {
                batchModel.add(batches.get(i).getBatch_name());
            }
            // Guarded so that a failure while building or setting the spinner adapter is only
            // printed.
            try {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, batchModel);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(spinnerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void getMemberList() {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/getMemberList.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                showMembers(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No parameters are sent; narrowing to one batch and excluding the user happen on
                // the client in filterMembers.
                HashMap<String, String> map = new HashMap<>();
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showMembers(String resopnse) {
        // Cleared before parsing, so an unreadable response leaves no members and the list empties
        // on the next filter.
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
                    JSONObject obj = jObject.getJSONObject(i);
                    ModelMembers models = new ModelMembers();
                    models.setBatch_id(obj.getString("batch_id"));
                    models.setEmail(obj.getString("email"));
                    models.setName(obj.getString("name"));
                    models.setProfileImage(obj.getString("profile_photo"));
                    members.add(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // If batches are not loaded yet, or the spinner has no selection, the lookup throws
            // and is swallowed; the spinner's selection listener filters once a batch is chosen.
            filterMembers(batches.get(batchSpinner.getSelectedItemPosition()).getBatch_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterMembers(String batch_id) {
        filteredMembers.clear();
        for (int i = 0; i < members.size(); i++) {
            // Keeps a member only when the batch matches and the email is not the signed-in user's
            // own. For example, batch B1 with members from B1 and B2, plus the user, yields only
            // the other B1 members.
            if ((members.get(i).getBatch_id().equals(batch_id)) && (!members.get(i).getEmail().equals(DUMRPreferences.getEmail()))) {
                filteredMembers.add(members.get(i));
            }
        }
        // The toast is held back while members is still empty, so a batch selection that lands
        // before the member list loads stays silent.
        if (filteredMembers.size() <= 0 && members.size() > 0) {
            Toaster.LongToast("No members found!");
        }
        memberAdapter.filter(filteredMembers);
    }

    /**
     * pos indexes filteredMembers; the request asks the server about a room between the user's
     * email and that member's email.
     */
    private void checkRoomStatus(final int pos) {
        Toaster.LongToast("'Please wait!");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/getRoomStatus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any response containing the text room_id counts as an existing room; anything
                // else, including an empty reply, leads to createChatRoom.
                if (response.contains("room_id")) {
                    for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                        // Each room_id overwrites the one saved before it, so with several rows
                        // the last row's room is the one opened.
                        String roomID = JSONPraser.getInstance().getString(response, "room_id", i);
                        DUMRPreferences.saveLastChat(roomID);
                    }
                    DUMRPreferences.saveRecieverEmail(filteredMembers.get(pos).getEmail());
                    try {
                        // getCurrentUser() returns null when no Firebase user is signed in. That
                        // throws here and is reported through trackException by the outer catch,
                        // and the chat is not opened.
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().length() <= 0) {
                            Toaster.LongToast("We didn't identify you login again or report to developer!");
                        } else {
                            // Same host fallback as elsewhere: MainActivity first, then
                            // TeacherMainActivity when that cast fails.
                            try {
                                ((MainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                            } catch (Exception e) {
                                ((TeacherMainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                            }
                        }
                    } catch (Exception e) {
                        DUMRMaster.getInstance().trackException(e);
                    }
                } else {
                    createChatRoom(pos);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("req_email", DUMRPreferences.getEmail());
                map.put("list_email", filteredMembers.get(pos).getEmail());
                return map;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void createChatRoom(final int pos) {
        Toaster.LongToast("Please wait!");
        // Generated once and kept final, so the id sent to the server in getParams is the same one
        // saved for the chat on success.
        final String random = RandomUtil.getInstance().randomUUID(32, 2);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/android/createChatRoom.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                // Only the exact reply 0 counts as success; any other text shows the failure
                // toast, and nothing is saved.
                if (response.equals("0")) {
                    DUMRPreferences.saveLastChat(random);
                    DUMRPreferences.saveRecieverEmail(filteredMembers.get(pos).getEmail());
                    try {
                        ((MainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                    } catch (Exception e) {
                        ((TeacherMainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
                    }
                } else {
                    Toaster.LongToast("Fail!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("room_id", random);
                map.put("req_email", DUMRPreferences.getEmail());
                // pos is read at send time from filteredMembers, as in checkRoomStatus.
                map.put("list_email", filteredMembers.get(pos).getEmail());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder v) {

    }

    @Override
    public void onRowClicked(int position) {
        // A row tap starts the room lookup; action-row clicks and long clicks do nothing.
        checkRoomStatus(position);
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen as MEMBER LIST on every resume.
        DUMRMaster.getInstance().trackScreenView("MEMBER LIST");
    }
}
