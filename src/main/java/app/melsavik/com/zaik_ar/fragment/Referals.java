/*
 * Lists members returned by the referrals endpoint for the signed-in user's email, fetched with
 * one POST request. Every fetch, at start and on pull-to-refresh, first empties the members list.
 * The response then adds a name, profile photo and email for each array element, and the adapter
 * is refreshed. All three AdapterListner row callbacks are empty, so the list is display-only.
 */
package app.melsavik.com.zaik_ar.fragment;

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

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.MemberAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelMembers;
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

public class Referals extends Fragment implements Constants, AdapterListner {

    private View view;
    private RecyclerView recyclerView;
    private MemberAdapter memberAdapter;
    /**
     * Handed to MemberAdapter and cleared or appended in place, so the adapter and this fragment
     * always work on the same list object.
     */
    private ArrayList<ModelMembers> members = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Casting to MainActivity throws when the host is a TeacherMainActivity; the catch repeats
        // the toolbar call on that activity with other arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 15);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }
        // This reuses the fragment_attempted_question layout, so the ids swipe and recycler looked
        // up below must exist in that layout.
        view = inflater.inflate(R.layout.fragment_attempted_question, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);

        memberAdapter = new MemberAdapter(getContext(), members, this);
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
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReferalList();
            }
        });
        getReferalList();
    }

    private void getReferalList() {
        // Clearing before the request leaves the list empty while loading. It stays empty if the
        // request fails, because the error handler only stops the spinner and shows a toast.
        members.clear();
        memberAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-app.example/android/getReferals.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                showReferals(response);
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
                // The stored email is the only POST form parameter.
                Map<String, String> parms = new HashMap<>();
                parms.put("email", DUMRPreferences.getEmail());
                return parms;
            }
        };

        // Caching is off so that each refresh fetches the current list instead of a stored
        // response.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void showReferals(String response) {
        try {
            // If parsing throws partway through, rows already added are kept and shown, since the
            // exception is only logged.
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                ModelMembers member = new ModelMembers();
                member.setName(JSONPraser.getInstance().getString(response, "name", i));
                member.setProfileImage(JSONPraser.getInstance().getString(response, "profile_photo", i));
                member.setEmail(JSONPraser.getInstance().getString(response, "email", i));
                members.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is notified only when rows exist. For an empty result no call is needed,
        // because getReferalList already notified after clearing.
        if (members.size() > 0)
            memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRowClicked(int pos) {

    }

    @Override
    public void onRowLongClicked(int pos) {

    }

    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder viewHolder) {

    }
}
