/*
 * Runs the sign-in screen for two member kinds and the guest actions around it. On start it checks
 * stored session values and may hand off at once to the student, teacher or intro screen;
 * otherwise it binds the form, sets listeners and fetches the branch list. Login posts the typed
 * email and password to a student or teacher endpoint chosen by the spinner. It parses the first
 * JSON object of the reply into DUMRPreferences and records member type 1 for students or 0 for
 * teachers, which checkSession reads on the next launch. The fetched branches feed both the
 * enquiry form's spinner and the call dialog, which index them by position. Password-reset and
 * enquiry forms post their fields and report the server's reply in a toast.
 */
package app.melsavik.com.zaik_ar.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBranch;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements Constants {

    private EditText emailLogin;
    private EditText passwordLogin;
    private Button btnLogin;
    private Button enqSubmit,btnCallnow;
    private ProgressBar progressLogin;
    private FirebaseAuth auth;
    private ImageView statusImage;
    private TextView reset;
    /**
     * Status text from the latest login reply. Because it is a field, a reply that fails to parse
     * before the status is read leaves the value from an earlier attempt in place.
     */
    private String resp_code;
    private Spinner dropdown;
    private AlertDialog dialog_view;
    /**
     * Order matters: validateValue treats the text Student as the student login and any other
     * choice as a teacher login.
     */
    private String[] login_type = {"Student","Teacher"};
    private TextView intro;
    /**
     * Receives the api_key of a student reply; it is read before the other keys, so its absence
     * stops parsing.
     */
    private String value;
    private Dialog enquireDialog;
    private EditText enqName, enqPhone, enqMail, enqCourse, enqParentName, enqParentMobile;
    private TextView enqDOB;
    private Spinner branchList;
    private ProgressBar enqProgress;
    /**
     * branches and branchNames are filled together by getBranches, so index i in one matches index
     * i in the other. The enquiry spinner and the call list rely on this to map a chosen position
     * back to a branch.
     */
    private ArrayList<ModelBranch> branches = new ArrayList<>();
    private ArrayList<String> branchNames = new ArrayList<>();
    /**
     * Null until getBranches gets a reply; each later reply replaces it with a new adapter.
     */
    private ArrayAdapter<String> branchAdapter;
    /**
     * Today's date, captured each time the picker opens and used as its starting date.
     */
    private int mYear, mMonth, mDay;
    private String month,date,branch_id;
    /**
     * Call dialog currently shown, kept so the close icon or a second open can cancel it.
     */
    private AlertDialog branchesPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before any view is bound. If it redirects, finish() only schedules the close, so
        // the rest of onCreate still runs against this layout.
        checkSession();

        auth = FirebaseAuth.getInstance();

        btnLogin = (Button) findViewById(R.id.btnLogin);
        enqSubmit = (Button) findViewById(R.id.btnEnquirenow);
        btnCallnow = (Button) findViewById(R.id.btnCallnow);
        emailLogin = (EditText) findViewById(R.id.emailLogin);
        passwordLogin = (EditText) findViewById(R.id.passwordLogin);
        progressLogin = (ProgressBar) findViewById(R.id.login_progress);
        statusImage = (ImageView) findViewById(R.id.status_drawable);
        reset = (TextView) findViewById(R.id.reset);
        dropdown = (Spinner)findViewById(R.id.dropdown);
        intro = (TextView)findViewById(R.id.intitute_intro);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateValue(v);
            }
        });


        // Two-item adapter over login_type; open rows use the item_spinner layout while the closed
        // spinner uses the platform item layout.
        ArrayAdapter<String> memberType = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,login_type);
        memberType.setDropDownViewResource(R.layout.item_spinner);
        dropdown.setAdapter(memberType);

        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedView returns null when nothing is selected, so the cast and colour
                // change are wrapped to keep that case from reaching the user.
                try {
                    ((TextView) dropdown.getSelectedView()).setTextColor(getResources().getColor(R.color.colorAccent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEnterEmail();
            }
        });

        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, InstituteIntro.class));
            }
        });

        //Enquire about the institue
        enqSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnquiryForm();
            }
        });

        btnCallnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
        // Started at creation so the branch list can arrive before the user opens the enquiry or
        // call dialogs; those dialogs show whatever has arrived when they open.
        getBranches();

        startService(new Intent(this, FirebaseInstanceId.class));

    }

    /**
     * Creates a Firebase account from the current email and password fields. Both branches of the
     * completion handler start MainActivity and finish this screen, so a failed creation, such as
     * for an address already registered by an earlier login, still leads into the app.
     */
    private void signUpTofirebase() {

        progressLogin.setVisibility(View.VISIBLE);

        // The listener is bound to this activity, so Firebase drops it if the activity stops
        // before the result arrives.
        auth.createUserWithEmailAndPassword(emailLogin.getText().toString(), passwordLogin.getText().toString()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    progressLogin.setVisibility(View.VISIBLE);
                    startActivity(new Intent(Login.this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(Login.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Shows a dialog asking for an email, checks it with validateUserEmail and passes the trimmed
     * text to sendMail. The second setCancelable call wins, so back presses and outside taps do
     * not close it. The close icon is the way out, and a successful submit leaves the dialog open.
     */
    private void openEnterEmail()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_profile,null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final TextView titleTxt = dialogView.findViewById(R.id.title);
        final EditText editText = dialogView.findViewById(R.id.text);
        final Button submit = dialogView.findViewById(R.id.submit);
        final ImageView close = dialogView.findViewById(R.id.close);

        titleTxt.setText("Enter your email");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation sees the untrimmed text, while sendMail receives it trimmed.
                if(!validateUserEmail(editText.getText().toString()))
                {
                    Toaster.LongToast(getString(R.string.error_email));
                }
                else
                {
                    sendMail(editText.getText().toString().trim());
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog_view is read at click time, after create() below has assigned it.
                dialog_view.cancel();
            }
        });

        dialog_view = dialogBuilder.create();
        dialog_view.show();
    }

    /**
     * Posts the address as the email form field. A body of exactly 0 is read as sent; any other
     * body, including 0 with surrounding whitespace, shows the retry toast.
     */
    private void sendMail(final String value)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/android/sendResetEmail.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //If we are getting success from server
                if(response.equals("0")){
                    Toaster.LongToast("Check your mailbox!");
                }else{
                    Toaster.LongToast("Try again later!");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(error.toString());
                    }
                }){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<>();
                //Adding parameters to request
                params.put("email", value);

                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        stringRequest.setShouldCache(false);
        // DUMRMaster supplies the shared queue used by every request in this class.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Checks run in order and stop at the first failure, so a bad email hides a bad password. Only
     * when both pass does the spinner text pick the endpoint. The clicked button serves as the
     * Snackbar anchor.
     */
    private void validateValue(View view) {
        if (!validateEmail()) {
            Snackbar.make(view, R.string.error_email, Snackbar.LENGTH_SHORT).show();
        } else if (!validatePass()) {
            Snackbar.make(view, R.string.error_password, Snackbar.LENGTH_SHORT).show();
        } else if (dropdown.getSelectedItem().toString().equals("Student")){
            chkStudentLogin();
        } else {
            chkTeacherLogin();
        }

    }

    /**
     * Posts the credentials to the teacher endpoint. A body of exactly 1 is the rejection reply.
     * Anything else is parsed as a JSON array whose first object carries branch_id, name, profile
     * and status, and these are saved before the status is checked. A status containing 0 stores
     * member type 0 and session true, which checkSession later reads to go straight to
     * TeacherMainActivity.
     */
    private void chkTeacherLogin() {
        progressLogin.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://backend.example/android/teacher_login.php",new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("TAG_KEY_VALUE",response.toString());
                if(response.equals("1"))
                {
                    progressLogin.setVisibility(View.INVISIBLE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.ic_error_outline);
                    Snackbar.make(progressLogin, R.string.unable_to_login, Snackbar.LENGTH_LONG).show();

                }else {

                    //If we are getting success from server

                    try {
                        // Profile values and the trimmed credentials are saved even when the
                        // status turns out not to be a success.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jObj = jsonArray.getJSONObject(0);
                        String branchId = jObj.getString("branch_id");
                        String name = jObj.getString("name");
                        String imgUrl = jObj.getString("profile");
                        resp_code = jObj.getString("status");
                        Log.d("TAG_RESPO", response);
                        DUMRPreferences.saveBranchId(branchId);
                        DUMRPreferences.saveUserName(name);
                        DUMRPreferences.saveEmailId(emailLogin.getText().toString().trim());
                        DUMRPreferences.saveEmailPassword(passwordLogin.getText().toString().trim());
                        DUMRPreferences.saveUserImage(imgUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //If status is 0 then show success and go ahead
                    if (resp_code != null && resp_code.trim().contains("0")) {

                        //Success
                        DUMRPreferences.saveUserStatus(true);
                        // Type 0 marks a teacher; checkSession compares against this exact string.
                        DUMRPreferences.saveMemberType("0");
                        DUMRPreferences.saveSession("true");
                        // Calling finish() before startActivity still opens the next screen,
                        // because this activity only closes after the callback returns.
                        finish();
                        startActivity(new Intent(Login.this, TeacherMainActivity.class));
                    } else {
                        progressLogin.setVisibility(View.INVISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.mipmap.ic_error_outline);
                        Snackbar.make(progressLogin, R.string.unable_to_login, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(getString(R.string.check_internet));
                        progressLogin.setVisibility(View.INVISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.mipmap.ic_error_outline);

                    }
                }){
            @Override
            protected Map<String,String> getParams(){

                // Volley calls getParams when it builds the request body, so the two fields are
                // read at send time, not when the request object was created.
                Map<String,String> params = new HashMap<>();
                //Adding parameters to request
                params.put("email",emailLogin.getText().toString());
                params.put("password",passwordLogin.getText().toString());

                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Student counterpart of chkTeacherLogin, on the student endpoint. A 1 reply only swaps the
     * progress bar for the error icon, with no Snackbar. Otherwise it saves branch, name and
     * image. On a status containing 0 it also saves member type 1, the session flag and the
     * untrimmed credentials, then hands off to signUpTofirebase, whose callback opens
     * MainActivity.
     */
    private void chkStudentLogin() {
        progressLogin.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://backend.example/android/login.php",
                response -> {
                    //If we are getting success from server
                    if(response.equals("1")){
                        progressLogin.setVisibility(View.INVISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.mipmap.ic_error_outline);
                    }else{
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            // api_key is read first, so a reply lacking it throws before anything
                            // is saved to preferences.
                            value = jObj.getString("api_key");
                            String branchId = jObj.getString("branch_id");
                            String name = jObj.getString("name");
                            String imgUrl = jObj.getString("profile");
                            resp_code = jObj.getString("status");
                            DUMRPreferences.saveBranchId(branchId);
                            DUMRPreferences.saveUserName(name);
                            DUMRPreferences.saveUserImage(imgUrl);
                            // No null check is needed here, since resp_code was assigned from this
                            // reply a few lines above whenever this line runs.
                            if (resp_code.trim().contains("0")) {
                                DUMRPreferences.saveMemberType("1");
                                DUMRPreferences.saveUserStatus(true);
                                DUMRPreferences.saveSession("true");
                                DUMRPreferences.saveEmailId(emailLogin.getText().toString());
                                DUMRPreferences.saveEmailPassword(passwordLogin.getText().toString());

                                // the chat account is made with the password the server has accepted
                                signUpTofirebase();
                                // The progress bar is hidden as soon as the Firebase call is
                                // issued, not when it completes.
                                progressLogin.setVisibility(View.INVISIBLE);

                            } else {
                                progressLogin.setVisibility(View.INVISIBLE);
                                statusImage.setVisibility(View.VISIBLE);
                                statusImage.setImageResource(R.mipmap.ic_error_outline);
                                Snackbar.make(progressLogin, R.string.unable_to_login, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {
                    Toaster.LongToast(getString(R.string.check_internet));
                    progressLogin.setVisibility(View.INVISIBLE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.mipmap.ic_error_outline);

                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                //Adding parameters to request
                params.put("email",emailLogin.getText().toString());
                params.put("password",passwordLogin.getText().toString());

                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    private boolean validateUserEmail(String email){
        if(!email.contains("@") || !email.contains(".")){
            return false;
        }
        return true;
    }

    /**
     * Applies the same @-and-dot rule to the login email field.
     */
    private boolean validateEmail() {
        String mail = emailLogin.getText().toString();
        if (!mail.contains("@") || !mail.contains(".")) {
            return false;
        }
        return true;
    }

    /**
     * Accepts lengths 6 to 15 inclusive, so 6 and 15 characters pass while 5 or 16 fail.
     */
    private boolean validatePass() {
        String pass = passwordLogin.getText().toString();
        if (pass.length() < 6 || pass.length() > 15) {
            return false;
        }
        return true;
    }

    /**
     * Until the intro session flag is true, the user is sent to InstituteIntro. After that, a true
     * session with member type 1 goes to MainActivity and type 0 to TeacherMainActivity. Any other
     * combination, such as no saved session, keeps this login screen.
     */
    private void checkSession() {

        if (DUMRPreferences.getIntroSession().equals("true")) {

            if (DUMRPreferences.getSession().equals("true") && DUMRPreferences.getMemberType().equals("1")) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (DUMRPreferences.getSession().equals("true") && DUMRPreferences.getMemberType().equals("0")) {
                startActivity(new Intent(this, TeacherMainActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, InstituteIntro.class));
            finish();
        }
    }

    /**
     * Opens a bottom-sheet enquiry dialog, replacing any earlier one. It rebinds the enq fields to
     * the new dialog's views on each call, so the submit handler always reads the form on screen.
     * On the first call there is no dialog yet; cancelling null throws, and the catch absorbs it.
     */
    private void showEnquiryForm() {
        try {
            enquireDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_enquiry, null);
        enquireDialog = new Dialog(this, R.style.MaterialDialogSheet);
        enquireDialog.setContentView(view);
        enquireDialog.setCancelable(true);
        enquireDialog.getWindow().setSoftInputMode(-1);
        enquireDialog.getWindow().setGravity(Gravity.BOTTOM);
        enquireDialog.show();


        enqName = (EditText) view.findViewById(R.id.enqName);
        enqPhone = (EditText) view.findViewById(R.id.enqPhone);
        enqMail = (EditText) view.findViewById(R.id.enqMail);
        enqCourse = (EditText) view.findViewById(R.id.enqCourse);
        enqParentName = (EditText) view.findViewById(R.id.enqParentName);
        enqParentMobile = (EditText) view.findViewById(R.id.enqParentMobile);
        enqDOB = (TextView) view.findViewById(R.id.enqDOB);
        branchList = (Spinner) view.findViewById(R.id.branchList);
        // enqSubmit now points at the dialog's button; the main screen's enquire button keeps the
        // listener set in onCreate.
        enqSubmit = (Button) view.findViewById(R.id.enqSubmit);
        enqProgress = (ProgressBar) view.findViewById(R.id.enqProgress);

        enqDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // branchAdapter is null until getBranches answers. Until then notifyDataSetChanged throws,
        // the catch swallows it and the branch spinner stays empty.
        try {
            branchList.setAdapter(branchAdapter);
            branchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        enqSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules run in order: name non-empty, email non-empty with an @, phone at least 10
                // characters, course at least 2, parent name non-empty, parent mobile at least 10.
                // The first failing rule shows its toast, so a 9-digit phone fails because 9 <= 9.
                if (enqName.getText().toString().length() <= 0) {
                    Toaster.LongToast("Enter a valid name!");
                } else if (enqMail.getText().toString().length() <= 0 || !enqMail.getText().toString().contains("@")) {
                    Toaster.LongToast("Enter a valid email!");
                } else if (enqPhone.getText().toString().length() <= 9) {
                    Toaster.LongToast("Enter a valid phone number!");
                } else if (enqCourse.getText().toString().length() <= 1) {
                    Toaster.LongToast("Enter a valid course!");
                } else if (enqParentName.getText().toString().length() <= 0) {
                    Toaster.LongToast("Enter a valid parent name!");
                } else if (enqParentMobile.getText().toString().length() <= 9) {
                    Toaster.LongToast("Enter a valid parent mobile number!");
                } else if (enqDOB.getText().toString().contains("DOB")) {
                    // A date text still containing DOB counts as no date chosen; openDatePicker
                    // replaces it with digits and dashes.
                    Toaster.LongToast("Select a valid date of birth!");
                } else{
                    enqProgress.setVisibility(View.VISIBLE);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/android/addEnquiry.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            enqProgress.setVisibility(View.INVISIBLE);
                            // 0 means the enquiry was stored. The dialog closes on any server
                            // reply, while a network error keeps it open so the user can resend.
                            if (response.equals("0")) {
                                Toaster.LongToast("We will contact you soon");
                            } else {
                                Toaster.LongToast("Try again something went wrong!");
                            }
                            enquireDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            enqProgress.setVisibility(View.INVISIBLE);
                            Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("course_name", enqCourse.getText().toString().trim());
                            params.put("student_name", enqName.getText().toString().trim());
                            params.put("student_mobile", enqPhone.getText().toString().trim());
                            params.put("parent_name", enqParentName.getText().toString().trim());
                            params.put("parent_mobile", enqParentMobile.getText().toString().trim());
                            params.put("email", enqMail.getText().toString().trim());
                            params.put("dob", enqDOB.getText().toString().trim());
                            // For an ArrayAdapter, the selected item id equals its position, so
                            // this maps the spinner row back to the matching entry in branches.
                            params.put("branch_id", branches.get(Integer.parseInt(String.valueOf(branchList.getSelectedItemId()))).getId());
                            return params;
                        }
                    };
                    stringRequest.setShouldCache(false);
                    RequestQueue requestQueue = DUMRMaster.requestQueue();
                    requestQueue.add(stringRequest);
                }
            }
        });
    }

    /**
     * Posts an empty form to fetch all branches and rebuilds both lists from the JSON array reply,
     * each entry i giving id, name and mobile. The adapter is created only here, so dialogs opened
     * before the reply show no branches.
     */
    private void getBranches() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/android/getBranches.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    branches.clear();
                    branchNames.clear();
                    for (int i = 0; i < JSONPraser.getInstance().getArray(response).length(); i++) {
                        ModelBranch modelBranch = new ModelBranch();
                        modelBranch.setId(JSONPraser.getInstance().getString(response, "id", i));
                        modelBranch.setName(JSONPraser.getInstance().getString(response, "name", i));
                        modelBranch.setMobile(JSONPraser.getInstance().getString(response, "mobile", i));
                        // Each name is added in the same pass as its model, keeping branchNames
                        // aligned with branches.
                        branchNames.add(JSONPraser.getInstance().getString(response, "name", i));
                        branches.add(modelBranch);
                    }
                    // This adapter and the call dialog's adapter both wrap the same branchNames
                    // list.
                    branchAdapter = new ArrayAdapter<String>(Login.this, android.R.layout.simple_spinner_item, branchNames);
                    branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a date picker starting on today and writes the chosen date to enqDOB as day-month-year
     * without padding. monthOfYear counts from 0, so picking 5 March 2004 gives monthOfYear 2 and
     * the text 5-3-2004.
     */
    private void openDatePicker() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        if ((monthOfYear+1 + "").length() < 1) {

                            month = "0" + monthOfYear + "1";
                        } else {
                            month = "" + (monthOfYear + 1);

                        }
                        if ((dayOfMonth + "").length() < 1) {

                            date = "0" + dayOfMonth;
                        } else {
                            date = "" + dayOfMonth;

                        }
                        enqDOB.setText(date + "-" + month + "-" + year);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Lists branch names and, on a tap, dials the mobile number of the branch at the same position
     * in branches. ACTION_CALL places the call directly and needs the CALL_PHONE permission at run
     * time. Any open call dialog is cancelled first; on the first call the field is null and the
     * catch absorbs it.
     */
    private void showCallDialog() {

        try {
            branchesPhone.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_listview,null);

        ListView branches_list =dialogView.findViewById(R.id.list);
        ImageView close = dialogView.findViewById(R.id.close);
        TextView title = dialogView.findViewById(R.id.title);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        ArrayAdapter<String> branch_phone_adapter  = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, branchNames);
        branches_list.setAdapter(branch_phone_adapter);

        title.setText("Select Branch");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                branchesPhone.cancel();
            }
        });

        branches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + branches.get(position).getMobile()));
                startActivity(callIntent);
            }
        });

        // show() builds and displays the dialog in one step. The result is kept so the close icon
        // and the next open can cancel it.
        branchesPhone = dialogBuilder.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finishAffinity also closes the activities below this
        // one in the task that share its affinity, so back from login leaves the app.
        finishAffinity();
    }
}
