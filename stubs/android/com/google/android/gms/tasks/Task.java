// Stand-in for the Play services Task (com.google.android.gms:play-services-tasks brings AndroidX
// core and fragment, whose resources clash with the support library's): the sign-in stand-in's
// result, with only the members the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** The failure, or null when the task succeeded. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
