/*
 * Shows a circular-reveal splash animation, then decides whether the user goes to Login or sees a
 * forced-update dialog. Control runs from onCreate through the posted reveal, whose end callback
 * calls getStatus, which picks one of two POST status requests by stored session and member type.
 * Each request's Volley callback parses a JSON array reply, writes counts and a user-status flag
 * into DUMRPreferences and then finishes this activity while starting Login. The only exit that
 * does not reach Login is a reply whose app_version is not "2", which leaves a non-cancelable
 * dialog open that links to the store page.
 */
package app.melsavik.com.zaik_ar.activity;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.animation.ViewAnimationUtils;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants only to inherit its constants, and holds no state beyond the views and
 * database references set in onCreate.
 */
public class SplashActivity extends AppCompatActivity implements Constants {

    /**
     * Root container of the splash layout; it is both the view being revealed and the source of
     * the reveal's center and radius.
     */
    private RelativeLayout revealRelativeLayout;
    /**
     * lastChatRoom points at the "coaching" child keyed by the last chat stored in preferences;
     * neither reference is read again in this class after onCreate.
     */
    private DatabaseReference root,lastChatRoom;
    /**
     * Holds the update dialog built by either status request so it is reachable after creation.
     */
    private AlertDialog dialog_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        revealRelativeLayout = (RelativeLayout) findViewById(R.id.parent);

        root = FirebaseDatabase.getInstance().getReference();
        // DUMRPreferences.getLastChat() is used as a child key, so it must be a valid Firebase
        // path segment when this runs.
        lastChatRoom = root.child("coaching").child(DUMRPreferences.getLastChat());


        // Posting defers the reveal until after the first layout pass, so the measured width and
        // height used for the circle are non-zero; called directly in onCreate they would still be
        // 0.
        revealRelativeLayout.post(() -> startCircularReveal());

    }

    //To Start Splash logo animation
    private void startCircularReveal() {
        //Find the center
        int cx = (revealRelativeLayout.getMeasuredWidth() / 2);
        // Example: a 1080x1920 layout gives cx 540, cy 960 and finalRadius max(1080, 1920) / 2 =
        // 960, with the circle growing from radius 0 over 1500 ms.
        int cy = (revealRelativeLayout.getMeasuredHeight() / 2);

        //takes the greatest of the width and height (biggest view dimension) and uses that as a final radius of the animation.
        int finalRadius = Math.max(revealRelativeLayout.getWidth(), revealRelativeLayout.getHeight()) / 2;

        //Create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(revealRelativeLayout, cx, cy, 0, finalRadius);


        //How fast should it take to finish the animation started at the beginning
        anim.setDuration(1500);

        //Make the view visible
        revealRelativeLayout.setVisibility(View.VISIBLE);

        //Start the animation
        anim.start();

        // Only onAnimationEnd does work; the other three callbacks are empty because the
        // AnimatorListener interface requires them.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The status check starts only once the animation has finished, so the splash is
                // always shown for the full 1500 ms before any network request is sent.
                getStatus();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    //checks the user login status
    private void getStatus() {

        // An empty stored session means no one is logged in, so Login opens at once with no server
        // call and no change to the stored user status.
        if(DUMRPreferences.getSession().equals("")){
            finish();
            startActivity(new Intent(SplashActivity.this,Login.class));
        }
        else {
            // Member type "0" takes the getTeacherStatus request; every other value, including
            // unexpected ones, takes getStudentStatus.
            if (DUMRPreferences.getMemberType().equals("0")) {
                getTeacherStatus();
            } else {
                getStudentStatus();
            }
        }
    }

    //Student Session check
    private void getStudentStatus() {

        // Volley delivers this listener on the main thread, which is why it can show dialogs and
        // start activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://splash-api.example/android/getUserStatus.php", response -> {
            //If we are getting success from server

            JSONArray jObject = null;
            try {
                // A body that is not a JSON array leaves jObject null, which is handled below by
                // saving status false and opening Login.
                jObject = new JSONArray(response);
            } catch (JSONException e1) {
                ThrowableExtension.printStackTrace(e1);
            }

            if(jObject!=null){
                try {
                    // Only the first element of the array is read; an empty array throws
                    // JSONException here and takes the status-false path.
                    JSONObject obj = jObject.getJSONObject(0);
                    String verf_id = obj.getString("verification_status");
                    String status = obj.getString("status");
                    String subs = obj.getString("interval");
                    String discussion_count = obj.getString("discussion_count");
                    String post_count = obj.getString("post_count");
                    String message_count = obj.getString("message_count");
                    String assign_count = obj.getString("assign_count");
                    String app_version = obj.getString("app_version");

                            // If any count is not an integer, all four counts are reset to 0
                            // together, so the stored counts never mix server values with
                            // defaults. The subscription date is saved in both branches.
                            try {
                                DUMRPreferences.saveServerDiscussionCount(Integer.parseInt(discussion_count));
                                DUMRPreferences.saveServerPostCount(Integer.parseInt(post_count));
                                DUMRPreferences.saveServerMessageCount(Integer.parseInt(message_count));
                                DUMRPreferences.saveServerAssignmentCount(Integer.parseInt(assign_count));
                                DUMRPreferences.saveSubscribedDate(subs);
                            } catch (Exception e1) {
                                DUMRPreferences.saveServerDiscussionCount(Integer.parseInt("0"));
                                DUMRPreferences.saveServerPostCount(Integer.parseInt("0"));
                                DUMRPreferences.saveServerMessageCount(Integer.parseInt("0"));
                                DUMRPreferences.saveServerAssignmentCount(Integer.parseInt("0"));
                                DUMRPreferences.saveSubscribedDate(subs);
                            }
                            // The reply's app_version must equal "2" to proceed; any other value,
                            // higher or lower, shows the update dialog instead.
                            if(app_version.equals("2")) {


                                // The user status is true only when both verification_status and
                                // status are "0"; for example verification "0" with status "1"
                                // stores false. Both branches still open Login.
                                if (verf_id.equals("0") && status.equals("0")) {
                                    try {
                                        DUMRPreferences.saveUserStatus(true);
                                        finish();
                                        startActivity(new Intent(SplashActivity.this, Login.class));
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }

                                } else {
                                    DUMRPreferences.saveUserStatus(false);
                                    finish();
                                    startActivity(new Intent(SplashActivity.this, Login.class));
                                }
                            }
                            else{
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                                LayoutInflater inflater = this.getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_update, null);
                                dialogBuilder.setView(dialogView);
                                // setCancelable(false) keeps back presses and outside taps from
                                // dismissing the dialog, so the user stays here until leaving the
                                // app or using the update button.
                                dialogBuilder.setCancelable(false);
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.setCancelable(false);
                                Button submit = (Button) dialogView.findViewById(R.id.update);

                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The market: scheme opens the store app; when no activity
                                        // handles it, ActivityNotFoundException falls through to
                                        // the web store page for the same package name.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName())));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                        }
                                    }
                                });
                                dialog_view = dialogBuilder.create();
                                dialog_view.show();
                            }

                } catch (JSONException e) {
                    // A missing key in the first object lands here, storing status false and
                    // opening Login without touching the counts.
                    ThrowableExtension.printStackTrace(e);
                    DUMRPreferences.saveUserStatus(false);
                    finish();
                    startActivity(new Intent(SplashActivity.this, Login.class));
                }

            } else {
                DUMRPreferences.saveUserStatus(false);
                finish();
                startActivity(new Intent(SplashActivity.this, Login.class));
            }

        }




        , error -> {
            // Any network or HTTP error stores status false before opening Login.
            DUMRPreferences.saveUserStatus(false);
            finish();
            startActivity(new Intent(SplashActivity.this,Login.class));
        }) {
            // Volley sends this map as form-encoded POST parameters; the stored email is the only
            // value identifying the user to the server.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("email", DUMRPreferences.getEmail());

                return params;
            }
        };

        // Caching is turned off so every launch gets a fresh status and version check rather than
        // a stored reply.
        stringRequest.setShouldCache(false);
        //Creating a Request Queue
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        //Adding request to the queue
        requestQueue.add(stringRequest);

    }

    //Teacher Session Check
    private void getTeacherStatus() {
        // The teacher reply carries only discussion and post counts plus app_version; message and
        // assignment counts stay as they were.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://splash-api.example/android/getTeacherStatus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {
                JSONArray jObject = null;
                try {
                    jObject = new JSONArray(response);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if(jObject!=null){
                    try {
                        JSONObject obj = jObject.getJSONObject(0);

                        String discussion_count = obj.getString("discussion_count");
                        String post_count = obj.getString("post_count");
                        String app_version = obj.getString("app_version");

                        // These parse directly, without an inner fallback; a non-integer count
                        // throws NumberFormatException, which the catch below handles.
                        DUMRPreferences.saveServerDiscussionCount(Integer.parseInt(discussion_count));
                        DUMRPreferences.saveServerPostCount(Integer.parseInt(post_count));
                        Log.d("TAG_CHK", app_version+"   "+app_version);
                        // The version test matches the student path: anything other than "2" shows
                        // the same non-cancelable update dialog and the activity is not finished.
                        if (!app_version.equals("2")) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                            LayoutInflater inflater = SplashActivity.this.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_update, null);
                            dialogBuilder.setView(dialogView);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setView(dialogView);
                            dialogBuilder.setCancelable(false);
                            Button submit = (Button) dialogView.findViewById(R.id.update);

                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                    }
                                }
                            });
                            dialog_view = dialogBuilder.create();
                            dialog_view.show();
                        } else {
                            // On this path the user status is stored as true with no further check
                            // of the reply.
                            DUMRPreferences.saveUserStatus(true);
                            finish();
                            startActivity(new Intent(SplashActivity.this, Login.class));
                        }

                    } catch (JSONException | NumberFormatException e) {
                        // For a missing key or non-integer count, both counts reset to 0 and the
                        // status is stored as true, unlike the student path, which stores false.
                        DUMRPreferences.saveServerDiscussionCount(Integer.parseInt("0"));
                        DUMRPreferences.saveServerPostCount(Integer.parseInt("0"));
                        DUMRPreferences.saveUserStatus(true);
                        finish();
                        startActivity(new Intent(SplashActivity.this, Login.class));

                    }
                }
                else {
                    // A reply that is not a JSON array also stores zero counts and status true
                    // here.
                    DUMRPreferences.saveServerDiscussionCount(Integer.parseInt("0"));
                    DUMRPreferences.saveServerPostCount(Integer.parseInt("0"));
                    DUMRPreferences.saveUserStatus(true);
                    finish();
                    startActivity(new Intent(SplashActivity.this, Login.class));
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP error is the only teacher outcome that stores status
                        // false.
                        DUMRPreferences.saveUserStatus(false);
                        finish();
                        startActivity(new Intent(SplashActivity.this,Login.class));

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("email", DUMRPreferences.getEmail());

                return params;
            }
        };

        // As for the student request, this is sent through the shared DUMRMaster queue with
        // caching off.
        stringRequest.setShouldCache(false);
        //Creating a Request Queue
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        //Adding request to the queue
        requestQueue.add(stringRequest);



    }
}
