// Stand-in for Firebase Authentication: email/password accounts kept in this process, each with one stable uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Makes the account and signs it in; fails when the email is taken or a field is empty. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String account = normalize(email);
        if (account.isEmpty() || password == null || password.isEmpty())
            return Tasks.forException(new IllegalArgumentException("email and password are required"));
        if (passwords.containsKey(account))
            return Tasks.forException(new IllegalStateException("an account with this email exists"));
        passwords.put(account, password);
        uids.putIfAbsent(account, UUID.randomUUID().toString().replace("-", ""));
        currentUser = new FirebaseUser(uids.get(account));
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in when the account exists and the password matches. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String account = normalize(email);
        if (!passwords.containsKey(account))
            return Tasks.forException(new IllegalStateException("no account with this email"));
        if (!passwords.get(account).equals(password))
            return Tasks.forException(new IllegalStateException("wrong password"));
        currentUser = new FirebaseUser(uids.get(account));
        return Tasks.forResult(new AuthResult());
    }

    /** Forgets every account, as a fresh sign-in service would; an email made again keeps its uid. */
    public synchronized void clear() {
        passwords.clear();
        currentUser = null;
    }

    /** The password of the account with this uid becomes the given one. */
    synchronized void updatePassword(String uid, String password) {
        for (Map.Entry<String, String> e : uids.entrySet())
            if (e.getValue().equals(uid)) passwords.put(e.getKey(), password);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
