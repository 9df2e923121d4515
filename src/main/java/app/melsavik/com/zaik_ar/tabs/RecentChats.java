/*
 * Shows the signed-in user's recent chats in a RecyclerView. The list is first filled from a copy
 * kept in DUMRPreferences, then from a POST to the server keyed by the user's email. Both paths
 * end in showResponse, which rebuilds modelRecentChats in place because the adapter holds that
 * same list. A successful fetch overwrites the saved copy, and a failed fetch reloads it.
 * Pull-to-refresh repeats the fetch, and tapping a row saves the room and the other party in
 * preferences before switching to the chat screen.
 */
package app.melsavik.com.zaik_ar.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.RecentChatAdapter;
import app.melsavik.com.zaik_ar.fragment.ChatRoom;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelRecentChat;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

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

public class RecentChats extends Fragment implements Constants, AdapterListner {
    private RecentChatAdapter recentChatAdapter;
    private RecyclerView recyclerView;
    /**
     * Shared with RecentChatAdapter by reference, so showResponse clears and refills this one
     * instance and never replaces it.
     */
    private ArrayList<ModelRecentChat> modelRecentChats = new ArrayList<>();
    private SwipeRefreshLayout swipe_refersh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chats, container, false);
        swipe_refersh = view.findViewById(R.id.swipe_refersh);
        recyclerView = view.findViewById(R.id.recycler);
        recentChatAdapter = new RecentChatAdapter(getContext(), modelRecentChats, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recentChatAdapter);


        // The saved copy is drawn at once so the list has rows before any network reply arrives;
        // when getUserStatus is true, the fetch that follows replaces them.
        showResponse(DUMRPreferences.getRecentChats());

        if (DUMRPreferences.getUserStatus()) {
            getData();
        } else {
            showResponse(DUMRPreferences.getRecentChats());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipe_refersh.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        swipe_refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void getData() {
        // The spinner starts here so that a fetch begun from onCreateView shows it as well as a
        // swipe; each listener stops it.
        swipe_refersh.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/android/getRecentChats.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe_refersh.setRefreshing(false);
                // Rows are drawn before the reply is saved, and the raw reply is stored even if it
                // does not parse, in which case the next cached load shows an empty list.
                showResponse(response);
                DUMRPreferences.saveRecentChats(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe_refersh.setRefreshing(false);
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                // On any network failure the list falls back to the last saved reply.
                showResponse(DUMRPreferences.getRecentChats());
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
     * Parses a JSON array of chat objects into modelRecentChats. If the text is not a JSON array,
     * the list stays empty. An object missing any of the eight string keys is skipped while the
     * others are kept. The empty-list toast therefore appears both for "[]" and for text that does
     * not parse.
     */
    private void showResponse(String s) {
        modelRecentChats.clear();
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
                    ModelRecentChat modelRecentChat = new ModelRecentChat();
                    modelRecentChat.setRoom_id(jsonObject.getString("room_id"));
                    modelRecentChat.setSender_img_url(jsonObject.getString("sender_img_url"));
                    modelRecentChat.setSender_name(jsonObject.getString("sender_name"));
                    modelRecentChat.setSender_email(jsonObject.getString("sender_email"));
                    modelRecentChat.setSender_uid(jsonObject.getString("sender_uid"));
                    modelRecentChat.setMessage(jsonObject.getString("message"));
                    modelRecentChat.setMessage_type(jsonObject.getString("message_type"));
                    modelRecentChat.setMessageTime(jsonObject.getString("message_time"));
                    modelRecentChats.add(modelRecentChat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is attached again only when the text parsed as an array;
            // notifyDataSetChanged below runs in either case so a cleared list is also redrawn.
            recyclerView.setAdapter(recentChatAdapter);
        }
        recentChatAdapter.notifyDataSetChanged();
        if (modelRecentChats.size() <= 0) {
            Toaster.LongToast("No recent chats!");
        }
    }


    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder v) {

    }

    @Override
    public void onRowClicked(int position) {
        // Room id, the sender's email (saved as the receiver) and the sender's image go into
        // preferences before the fragment switch, and ChatRoom is created with no arguments.
        String room = modelRecentChats.get(position).getRoom_id();
        DUMRPreferences.saveLastChat(room);
        DUMRPreferences.saveRecieverEmail(modelRecentChats.get(position).getSender_email());
        DUMRPreferences.saveSenderImage(modelRecentChats.get(position).getSender_img_url());
        // If the host is not a MainActivity, the cast throws ClassCastException and the
        // TeacherMainActivity cast is tried instead; a host of neither type makes that second cast
        // throw.
        try {
            ((MainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).transctFragment(new ChatRoom(), "CHAT_ROOM");
        }
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported to the app-wide tracker each time the tab becomes visible.
        DUMRMaster.getInstance().trackScreenView("RECENT CHATS");
    }
}
