// Stand-in for Firebase phone sign-in (not served here, and a sign-in service), plain and local.
// Reported when a code does not match the one generated for its verification id.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
