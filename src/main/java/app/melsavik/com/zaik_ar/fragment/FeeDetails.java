/*
 * Shows a student's fee summary and payment history, loaded by two separate POST requests that
 * each send only the saved email. onViewCreated starts both requests, and the swipe-to-refresh
 * listener repeats them. One response fills five amount labels and computes the balance; the other
 * rebuilds the modelFees list that FeeAdapter renders. Both requests share one SwipeRefreshLayout
 * spinner, so whichever response arrives first turns it off while the other may still be pending.
 * The pay button's click opens PaymentActivity, but the view starts with that button hidden.
 */
package app.melsavik.com.zaik_ar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.PaymentActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.adapter.FeeAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelFee;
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

public class FeeDetails extends Fragment implements Constants, OnRecyclerViewItemClickListener {

    private View view;
    private TextView total_fee, paid_fee, scholarship, discount, balance_amount;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeeAdapter feeAdapter;
    /**
     * Passed to FeeAdapter at creation and refilled in place by showResponse rather than replaced,
     * so the adapter only needs notifyDataSetChanged to pick up new rows.
     */
    private ArrayList<ModelFee> modelFees = new ArrayList<>();
    private Button pay_now;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Casting to MainActivity throws when the host is a TeacherMainActivity; the catch then
        // makes the toolbar call on TeacherMainActivity with its own fixed arguments.
        try {
            ((MainActivity) getActivity()).toggleToolbar(0, 9);
        } catch (Exception e) {
            ((TeacherMainActivity) getActivity()).toggleToolbar(0, 0);
        }
        view = inflater.inflate(R.layout.fragment_fee, container, false);
        total_fee = (TextView) view.findViewById(R.id.total_fee);
        paid_fee = (TextView) view.findViewById(R.id.paid_fee);
        scholarship = (TextView) view.findViewById(R.id.scholarship);
        discount = (TextView) view.findViewById(R.id.discount);
        balance_amount = (TextView) view.findViewById(R.id.balance_amount);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refersh);
        pay_now = (Button) view.findViewById(R.id.pay_now);

        // The fragment registers itself as the row click listener, but onRecyclerViewItemClicked
        // is empty, so tapping a fee row does nothing.
        feeAdapter = new FeeAdapter(getContext(), modelFees, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(feeAdapter);
        // Nothing in this class makes the button visible again, so its click listener cannot fire
        // while it stays hidden.
        pay_now.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccentTrans, R.color.colorPrimaryTrans);
        // A refresh reissues both requests; each call switches the spinner on, and the first
        // callback to finish switches it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStudentOverallFeeDetails();
                getStudentFeeDetails();
            }
        });

        pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), PaymentActivity.class));
            }
        });

        // The initial load runs here, after onCreateView has assigned the spinner and labels that
        // both response callbacks write to.
        getStudentOverallFeeDetails();
        getStudentFeeDetails();
    }

    private void getStudentOverallFeeDetails() {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-app.example/android/getOverallFeeDetails.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Every summary field is read at index 0, so only the first element of the
                    // response array is used.
                    String total = JSONPraser.getInstance().getString(resp, "total_fee", 0);
                    String paid = JSONPraser.getInstance().getString(resp, "paid_fee", 0);
                    String dis = JSONPraser.getInstance().getString(resp, "discount", 0);
                    String scholar = JSONPraser.getInstance().getString(resp, "scholarship", 0);

                    // The balance is total minus the sum of paid, discount and scholarship. For
                    // example, total 5000, paid 3000, discount 500 and scholarship 0 give 5000 -
                    // 3500 = 1500. A negative result is shown as is when deductions exceed the
                    // total.
                    int balance = getWellFormedInt(total) - (getWellFormedInt(paid) + getWellFormedInt(dis) + getWellFormedInt(scholar));

                    // Each label re-parses the same strings that already succeeded on the balance
                    // line, so once that line passes, every setText below receives a number.
                    total_fee.setText(getString(R.string.rupee) + getWellFormedInt(total));
                    paid_fee.setText(getString(R.string.rupee) + getWellFormedInt(paid));
                    discount.setText(getString(R.string.rupee) + getWellFormedInt(dis));
                    scholarship.setText(getString(R.string.rupee) + getWellFormedInt(scholar));
                    balance_amount.setText(getString(R.string.rupee) + balance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed summary request only stops the spinner; there is no message, and the
                // labels keep what they showed before.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The email is sent as a form parameter in the POST body and is the only
                // parameter.
                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                return params;
            }
        };
        // Caching is disabled so that a refresh fetches current amounts instead of a stored
        // response.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private void getStudentFeeDetails() {
        swipeRefreshLayout.setRefreshing(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-app.example/android/getFeeDetails.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                showResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has been detached; without this check,
                // getContext would return null and ContextCompat.getColor would fail.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                // The indefinite Snackbar stays until it is dismissed or its action is tapped. The
                // action reissues only this history request, not the summary request.
                Snackbar snackbar = Snackbar.make(total_fee, "Something went wrong!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Try again!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getStudentFeeDetails();
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentTrans));
                snackbar.show();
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

    private void showResponse(String response) {
        // The list is cleared and the adapter notified before parsing. A response that fails to
        // parse at its first element therefore leaves an empty list and the "No data found!"
        // toast.
        modelFees.clear();
        feeAdapter.notifyDataSetChanged();
        try {
            // Rows are read by index from the response array. If an exception occurs partway
            // through, rows already added stay in the list and remain visible, because the adapter
            // is notified after each add.
            for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                ModelFee modelFee = new ModelFee();
                modelFee.setDate(JSONPraser.getInstance().getString(response, "date", i));
                modelFee.setAmount(JSONPraser.getInstance().getString(response, "amount", i));
                modelFee.setMode(JSONPraser.getInstance().getString(response, "mode", i));
                modelFee.setReceipt(JSONPraser.getInstance().getString(response, "receipt", i));
                modelFee.setDetails(JSONPraser.getInstance().getString(response, "details", i));
                modelFees.add(modelFee);
                feeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Toaster.LongToast("No data found!");
        }
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id) {
    }

    // Empty or "null" amounts from the server count as zero.
    private int getWellFormedInt(String in) {
        // The input must not be null. Any other non-numeric text, such as "12.5", makes parseInt
        // throw NumberFormatException to the caller.
        if (in.equals("") || in.equals("null")) return 0;
        else return Integer.parseInt(in);
    }
}
