// Stand-in for Firebase Instance ID: Login only names this class in an Intent; no instance is ever made.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private FirebaseInstanceId() {
    }
}
