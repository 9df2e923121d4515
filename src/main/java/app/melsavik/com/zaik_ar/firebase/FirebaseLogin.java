/*
 * Signs the user in to Firebase with the email and password stored in preferences and reports the
 * outcome over EventBus. login posts a placeholder string first, then starts an AsyncTask whose
 * background step only registers completion callbacks. The real results arrive later as
 * EventResult posts of "failed" or "done", and the saved login status is updated alongside them.
 */
package app.melsavik.com.zaik_ar.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.greenrobot.eventbus.EventBus;

public class FirebaseLogin extends Activity implements Constants{

    private Context mContext;
    private String result="Dummy Value";
    public FirebaseAuth auth;
    public FirebaseLogin(Activity activity) {
        mContext = activity;
    }

    public void login(){
        /* Post result to the eventBus*/
        auth = FirebaseAuth.getInstance();
        EventBus.getDefault().post(result);
        new FireLogin().execute();
    }

    private class FireLogin extends AsyncTask<String , String ,String>
    {
        public String result = "";
        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected String doInBackground(String... params) {

            auth.signInWithEmailAndPassword(DUMRPreferences.getEmail(), DUMRPreferences.getEmailPassword())
                    .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                result = "failed";
                                EventResult event = new EventResult();
                                event.setResult(result);
                                EventBus.getDefault().post(event);
                                DUMRPreferences.saveLoginStatus("false");
                            } else {
                                // Forces a fresh ID token; the login status becomes "true" only
                                // once that refresh succeeds.
                                auth.getCurrentUser().getToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                        if (task.isSuccessful()){
                                            task.getResult().getToken();
                                            DUMRPreferences.saveLoginStatus("true");
                                        }else {
                                            DUMRPreferences.saveLoginStatus("false");
                                        }
                                    }
                                });
                                // "done" is posted right after the token request is made, so a
                                // subscriber can receive it before the token callback writes the
                                // login status.
                                result = "done";
                                EventResult event = new EventResult();
                                event.setResult(result);
                                EventBus.getDefault().post(event);
                            }
                        }

                    });
            // Sign-in has not completed when this returns, so the value is the empty initial
            // string of this task's own result field, not the outer one.
            return result;
        }
        @Override
        protected void onProgressUpdate( String... text)
        {

        }
        @Override
        protected void onPostExecute(String result)
        {

        }
    }
}
