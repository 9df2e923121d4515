/*
 * Acts as a pass-through screen that stores "chat" as the target fragment and a true user status
 * in DUMRPreferences, then finishes itself and starts Login, so it is not kept on the back stack.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;

public class ChatActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DUMRPreferences.saveTargetFragment("chat");
        DUMRPreferences.saveUserStatus(true);
        finish();
        startActivity(new Intent(ChatActivity.this,Login.class));


    }


}
