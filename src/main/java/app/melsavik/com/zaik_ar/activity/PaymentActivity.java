/*
 * Loads the balance with one POST keyed by the stored email and enables the pay button only for a
 * positive balance. The button then starts the gateway form for a result, and the status text that
 * comes back is shown. The balance field links the two steps: getBalance writes it and
 * startPayment sends it as the amount.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.PaymentActivity2;

/**
 * Fee payment: fetches the student's balance as FeeDetails shows it, hands it with the student's
 * details to the gateway form (PaymentActivity2) and shows the status the gateway returns.
 */
public class PaymentActivity extends AppCompatActivity {

    /**
     * Request code of the gateway form; onActivityResult ignores results carrying any other code.
     */
    private static final int PAYMENT_REQUEST = 1;
    private TextView balance_amount, status;
    private Button pay;
    private int balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.payment_title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        balance_amount = (TextView) findViewById(R.id.payment_balance);
        status = (TextView) findViewById(R.id.payment_status);
        pay = (Button) findViewById(R.id.payment_pay);
        // Stays disabled until a response yields a balance above zero, so an unloaded or settled
        // balance cannot be paid.
        pay.setEnabled(false);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
        getBalance();
    }

    private void getBalance() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-app.example/android/getOverallFeeDetails.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    // Balance is the total minus paid, discount and scholarship: total 5000, paid
                    // 3000, discount 500 and scholarship "null" give 5000 - 3500 = 1500. A value
                    // that does not parse throws before the assignment, so balance keeps its old
                    // value and the button keeps its old state.
                    balance = getWellFormedInt(JSONPraser.getInstance().getString(resp, "total_fee", 0))
                            - (getWellFormedInt(JSONPraser.getInstance().getString(resp, "paid_fee", 0))
                            + getWellFormedInt(JSONPraser.getInstance().getString(resp, "discount", 0))
                            + getWellFormedInt(JSONPraser.getInstance().getString(resp, "scholarship", 0)));
                    balance_amount.setText(getString(R.string.rupee) + balance);
                    // A zero or negative balance, as after an overpayment, leaves the button
                    // disabled.
                    pay.setEnabled(balance > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows only this toast; the balance text is left as
                // it was.
                Toaster.LongToast(getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                return params;
            }
        };
        // Not cached, so reopening the screen fetches the current balance again.
        stringRequest.setShouldCache(false);
        DUMRMaster.requestQueue().add(stringRequest);
    }

    private void startPayment() {
        // The gateway form URL-encodes these values into its request body.
        Intent intent = new Intent(this, PaymentActivity2.class);
        // The amount is the balance as decimal text, e.g. "1500".
        intent.putExtra("amount", "" + balance);
        intent.putExtra("currency", "INR");
        intent.putExtra("txnScAmount", "0");
        // The transaction id is the prefix plus the current time in milliseconds, so it differs
        // for payments started in different milliseconds.
        intent.putExtra("txnId", "FEE" + System.currentTimeMillis());
        // Locale.US keeps the digits ASCII whatever the device language is.
        intent.putExtra("date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
        intent.putExtra("custAcc", DUMRPreferences.getEmail());
        intent.putExtra("udf1", DUMRPreferences.getUserName());
        intent.putExtra("udf2", DUMRPreferences.getEmail());
        intent.putExtra("udf3", DUMRPreferences.getPhone());
        startActivityForResult(intent, PAYMENT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PAYMENT_REQUEST) {
            return;
        }
        String text;
        // A missing result intent counts as cancelled, and a result without a status counts as
        // failed. Otherwise the gateway's status text is shown as it is.
        if (data == null) {
            text = getString(R.string.payment_cancelled);
        } else if (data.getStringExtra("status") == null) {
            text = "Transaction Failed!";
        } else {
            text = data.getStringExtra("status");
        }
        status.setText(text);
        Toaster.LongToast(text);
    }

    // Empty or "null" amounts from the server count as zero.
    private int getWellFormedInt(String in) {
        // Any other text goes to Integer.parseInt, so "12.5" or "1,000" throws
        // NumberFormatException, which onResponse catches.
        if (in.equals("") || in.equals("null")) return 0;
        else return Integer.parseInt(in);
    }
}
