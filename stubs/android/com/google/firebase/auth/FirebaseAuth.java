// Stand-in for Firebase phone sign-in (not served here, and a sign-in service), plain and local.
// signInWithCredential succeeds when the credential's code is the one generated for its
// verification id, and fails with FirebaseAuthInvalidCredentialsException otherwise.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String expected = PhoneAuthProvider.codeFor(credential.getVerificationId());
        if (expected != null && expected.equals(credential.getSmsCode())) {
            return new SignInTask(new AuthResult() { }, null);
        }
        return new SignInTask(null, new FirebaseAuthInvalidCredentialsException(
                "The verification code does not match the code sent for this verification id."));
    }

    /** A sign-in that has already finished; listeners hear of it on the main thread. */
    private static final class SignInTask extends Task<AuthResult> {
        private final AuthResult result;
        private final Exception exception;

        SignInTask(AuthResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        /** The listener is dropped if the activity has been destroyed before it would run. */
        @Override
        public Task<AuthResult> addOnCompleteListener(final Activity activity,
                final OnCompleteListener<AuthResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        listener.onComplete(SignInTask.this);
                    }
                }
            });
            return this;
        }
    }
}
