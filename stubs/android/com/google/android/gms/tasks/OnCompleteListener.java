// Stand-in for the Play services OnCompleteListener (com.google.android.gms:play-services-tasks
// brings AndroidX core and fragment, whose resources clash with the support library's).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
