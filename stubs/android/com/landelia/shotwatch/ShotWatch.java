// Stand-in for ShotWatch (com.landelia.shotwatch, not served; only its R is in the tree): watches
// the external images in MediaStore and reports each new image whose name or path says
// "screenshot". Written from the app's caller (AudienceActivity); only the members it uses.
package com.landelia.shotwatch;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

public class ShotWatch {

    public interface Listener {
        void onScreenShotTaken(ScreenshotData screenshotData);
    }

    private static final String TAG = "ShotWatch";
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
    };
    private static final String NEWEST_FIRST =
            MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";

    private final ContentResolver contentResolver;
    private final Listener listener;
    private final ContentObserver observer;
    private boolean registered;
    /** Newest image row already looked at; only rows after it are reported. */
    private long lastSeenId = -1;

    public ShotWatch(ContentResolver contentResolver, Listener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewestImage();
            }
        };
    }

    public void register() {
        if (registered) {
            return;
        }
        // Images that exist before watching starts are not reported.
        ScreenshotData newest = queryNewestImage();
        if (newest != null) {
            lastSeenId = Math.max(lastSeenId, newest.getId());
        }
        contentResolver.registerContentObserver(IMAGES, true, observer);
        registered = true;
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        contentResolver.unregisterContentObserver(observer);
        registered = false;
    }

    private void checkNewestImage() {
        ScreenshotData newest = queryNewestImage();
        if (newest == null || newest.getId() <= lastSeenId) {
            return;
        }
        lastSeenId = newest.getId();
        if (isScreenshot(newest.getFileName()) || isScreenshot(newest.getPath())) {
            listener.onScreenShotTaken(newest);
        }
    }

    private static boolean isScreenshot(String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains("screenshot");
    }

    private ScreenshotData queryNewestImage() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(IMAGES, COLUMNS, null, null, NEWEST_FIRST);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new ScreenshotData(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        } catch (RuntimeException e) {
            // No permission to read the images, or no media provider.
            Log.w(TAG, "could not read the newest image", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
