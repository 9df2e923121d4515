// Stand-in for Firebase Authentication's AuthResult: callers only test the task's success, so it carries nothing.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
