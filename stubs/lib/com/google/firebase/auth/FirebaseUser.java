// Stand-in for Firebase Authentication's FirebaseUser: the signed-in account's uid and an ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> updatePassword(String password) {
        FirebaseAuth.getInstance().updatePassword(uid, password);
        return Tasks.forResult(null);
    }

    /** A fresh opaque token each time; nothing in this stand-in checks tokens. */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString()));
    }
}
