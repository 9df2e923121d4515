/*
 * Shows the user's notifications page by page. Each request carries the page number and the stored
 * email in its URL query. requestCount holds the next page to ask for, and getNotification
 * increments it right after queuing a request. Loaded rows accumulate in the notifications list,
 * which ends with one placeholder row marked "footer". The adapter's onLoadMore callback fetches
 * the next page using the layout and button it supplies. Pull-to-refresh clears the list and
 * restarts at page 1, and tapping a row whose target is EVENT opens EventFragment in the host
 * activity.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.NotificationAdapter;
import app.melsavik.com.zaik_ar.animation.IndiLoadingIndicatorView;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelNotification;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.NotificationListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationFragment extends Fragment implements Constants, NotificationListner {

    private View view;

    private SwipeRefreshLayout swipe_refersh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter notificationAdapter;
    private ArrayList<ModelNotification> notifications = new ArrayList<>();
    /**
     * Holds the page number for the next request, starting at 1. getData builds its URL before
     * getNotification increments this value, so each request uses the value from before the
     * increment.
     */
    private int requestCount = 1;
    private Button loadButton;
    private RelativeLayout widgetview;
    private IndiLoadingIndicatorView loadingIndicatorView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Casting to MainActivity throws when the host is a TeacherMainActivity; the catch falls
        // back to that activity with different toolbar arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 13);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 10);
        }
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        swipe_refersh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refersh);
        widgetview = (RelativeLayout) view.findViewById(R.id.widget);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        loadingIndicatorView = (IndiLoadingIndicatorView) view.findViewById(R.id.avi);
        loadButton = (Button) view.findViewById(R.id.load_more);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationAdapter = new NotificationAdapter(getContext(), notifications, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationAdapter);

        swipe_refersh.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        swipe_refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh empties the list and resets the page to 1 before fetching, so earlier
                // pages are not appended a second time.
                notifications.clear();
                notificationAdapter.notifyDataSetChanged();
                requestCount = 1;
                getNotification(widgetview, loadButton);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page uses the fragment's own loading widget and load-more button; later pages
        // use whatever views onLoadMore passes in.
        getNotification(widgetview, loadButton);
    }

    private void getNotification(RelativeLayout layout, Button loadMore) {
        // The visibility calls are wrapped so that a null layout or button from a caller is only
        // logged, and the request is still sent.
        try {
            loadMore.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData(layout, loadMore);
        // The counter advances whether or not the request later succeeds, so the next call asks
        // for the following page.
        requestCount++;
    }

    private void getData(final RelativeLayout layout, final Button loadMore) {
        // The map stays empty because the page and email travel in the URL query string; getParams
        // returns it as the POST body.
        Map<String, String> params = new HashMap<>();

        swipe_refersh.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://school-app.example/android/getNotification.php" + "?page=" + String.valueOf(requestCount) + "&email=" + DUMRPreferences.getEmail(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A body that is exactly "[]" or empty means the page had no items. In that case
                // the passed-in load-more button is shown again, the loading widget is hidden and
                // a toast is shown, while requestCount has already moved on.
                if (("" + response).equals("[]") || response.equals("")) {
                    loadMore.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    Toaster.LongToast("No notification found!");
                } else {
                    // The fragment's own button and widget are hidden alongside the passed-in
                    // ones, which can be different views when the call came from onLoadMore; the
                    // passed-in button is then shown again.
                    loadButton.setVisibility(View.GONE);
                    widgetview.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    showResponse(response);
                }
                swipe_refersh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // requestCount is not rolled back here, so the next fetch after an error asks for
                // the page after the one that failed.
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                swipe_refersh.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        strReq.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(strReq);
    }

    private void showResponse(String response) {
        loadButton.setVisibility(View.GONE);
        // Drop the previous footer row before appending the next page.
        Iterator<ModelNotification> itr = notifications.iterator();
        // Removing through the iterator lets entries be deleted while walking the list without a
        // ConcurrentModificationException.
        while (itr.hasNext()) {
            ModelNotification temp = itr.next();
            if (temp.getBatch_id().equals("footer")) {
                itr.remove();
            }
        }

        // Each element is read by index from the parsed array. Nothing in this method catches a
        // parse failure or a missing key.
        for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
            ModelNotification notification = new ModelNotification();
            notification.setId(JSONPraser.getInstance().getString(response, "id", i));
            notification.setBatch_id(JSONPraser.getInstance().getString(response, "batch_id", i));
            notification.setTitle(JSONPraser.getInstance().getString(response, "title", i));
            notification.setContent(JSONPraser.getInstance().getString(response, "content", i));
            notification.setTime(JSONPraser.getInstance().getString(response, "time", i));
            notification.setTarget(JSONPraser.getInstance().getString(response, "target", i));
            notifications.add(notification);
            // The saved count comes from the total field of element 0, so every pass writes the
            // same value; it is saved once per row, and not at all when the page is empty.
            DUMRPreferences.saveNotificationCount(Integer.parseInt(JSONPraser.getInstance().getString(response, "total", 0)));
        }

        // A fresh placeholder with every field set to "footer" is appended after each page.
        // Together with the removal loop above, which matches it by batch_id, this keeps a single
        // footer row at the end of the list.
        ModelNotification modelNotification = new ModelNotification();
        modelNotification.setBatch_id("footer");
        modelNotification.setContent("footer");
        modelNotification.setId("footer");
        modelNotification.setTarget("footer");
        modelNotification.setTime("footer");
        modelNotification.setTitle("footer");
        notifications.add(modelNotification);
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(int position, RelativeLayout layout, Button loadMorebutton) {
        getNotification(layout, loadMorebutton);
    }

    @Override
    public void onRowClick(int position) {
        // Only rows whose target equals EVENT navigate; other targets do nothing. The same
        // MainActivity-then-TeacherMainActivity cast fallback chooses which host performs the
        // transaction.
        if (notifications.get(position).getTarget().equals("EVENT")) {
            try {
                ((MainActivity) getActivity()).transctFragment(new EventFragment(), "EVENT_FRAGMENT");
            } catch (Exception e) {
                ((TeacherMainActivity) getActivity()).transctFragment(new EventFragment(), "EVENT_FRAGMENT");
            }
        }
    }
}
