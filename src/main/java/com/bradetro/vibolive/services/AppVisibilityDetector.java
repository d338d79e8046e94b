package com.bradetro.vibolive.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app as a whole goes to the foreground or the background, by counting the
 * activities that are started: the first one started brings it to the foreground, the last one
 * stopped sends it to the background.
 */
public class AppVisibilityDetector {

    public interface AppVisibilityCallback {
        void onAppGotoForeground();

        void onAppGotoBackground();
    }

    public static void init(Application app, final AppVisibilityCallback callback) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started_activities = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started_activities++ == 0) {
                    callback.onAppGotoForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started_activities > 0 && --started_activities == 0) {
                    callback.onAppGotoBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
