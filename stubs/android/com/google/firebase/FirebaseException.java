// Stand-in for Firebase phone sign-in (not served here, and a sign-in service), plain and local.
// The base of the errors the phone sign-in reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
