// Stand-in for Firebase phone sign-in (not served here, and a sign-in service), plain and local.
// Too many requests: the app tests for it; the stand-in never reports it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
