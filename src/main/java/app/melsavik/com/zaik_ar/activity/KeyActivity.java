/*
 * Checks a key typed by the user against a remote endpoint. Pressing submit runs chkAPI, which
 * shows a spinner and posts the key and the stored email as form fields through the shared Volley
 * queue from DUMRMaster. The reply decides the outcome: a match saves the session and user status
 * and opens MainActivity, while a mismatch or network error hides the spinner and shows an error
 * icon with a message.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class KeyActivity extends AppCompatActivity implements Constants {

    private EditText keyvalue;
    private Button submit;
    private ImageView statusImage;
    private ProgressBar progressStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key);

        keyvalue=(EditText)findViewById(R.id.api_value);
        submit=(Button)findViewById(R.id.api_submit);
        statusImage=(ImageView) findViewById(R.id.api_status_drawable);
        progressStatus=(ProgressBar)findViewById(R.id.api_progress);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkAPI();
            }
        });

    }


    /**
     * Sends the entered key together with the stored email to the server for validation.
     */
    private void chkAPI() {

        progressStatus.setVisibility(View.VISIBLE);
        // Any error icon from an earlier attempt is hidden while the new request runs.
        statusImage.setVisibility(View.INVISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://keys.example/android/keyValidation.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply counts as valid whenever its trimmed text contains the character
                        // 0 anywhere; every other reply, including an empty one, is treated as a
                        // failed check.
                        if (response.trim().contains("0")){
                            progressStatus.setVisibility(View.INVISIBLE);
                            /**
                             On a valid key the session is saved and the user is taken to the main screen.
                             */
                            DUMRPreferences.saveSession("true");
                            DUMRPreferences.saveUserStatus(true);
                            // This activity is not finished here, so it stays beneath MainActivity
                            // in the task.
                            startActivity(new Intent(KeyActivity.this, MainActivity.class));
                        }else {
                            progressStatus.setVisibility(View.INVISIBLE);
                            statusImage.setVisibility(View.VISIBLE);
                            statusImage.setImageResource(R.mipmap.ic_error_outline);
                            // The snackbar is anchored to the progress bar only so it can find a
                            // parent view to show in.
                            Snackbar.make(progressStatus,R.string.verification_failed, Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        /**
                         On a network error a toast asks the user to check the internet connection.
                         */
                        Toaster.LongToast(getString(R.string.check_internet));
                        progressStatus.setVisibility(View.INVISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.mipmap.ic_error_outline);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("key", keyvalue.getText().toString().trim());
                // The email comes from preferences saved elsewhere; this screen never asks for it.
                stringMap.put("email", DUMRPreferences.getEmail());
                return stringMap;
            }
        };

        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finishAffinity also closes the activities below this
        // one in the task that share its affinity, so back leaves the app instead of returning to
        // an earlier screen.
        finishAffinity();
    }

}
