/*
 * Checks when cache_helper says an image should be fetched again. It should do so when no time is
 * stored for the image, and again once 24 hours have passed since set_expiry_date_for_gift stored
 * one. The test ages the stored time directly in shared preferences.
 */
package com.bradetro.vibolive.Helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cache_helperTest {

    private final Context c = RuntimeEnvironment.getApplication();

    /** Moves the time kept for the url back, as if the hours had passed. */
    private void hours_pass(String url, double hours) {
        SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        // The time is stored as a millisecond count in a string, keyed by the url, in the
        // preferences named after the package. Moving it back 23.9 hours subtracts 86,040,000 ms.
        long kept = Long.parseLong(prefs.getString(url, ""));
        prefs.edit().putString(url, String.valueOf(kept - (long) (hours * 3600_000))).commit();
    }

    @Test
    public void an_image_is_fetched_afresh_the_first_time_and_then_24_hours_after_the_last() {
        String url = "http://media-server.example/ml_cdn/1001/tl.png";
        assertTrue(cache_helper.get_expiry_date_from_uiimage(c, url));
        cache_helper.set_expiry_date_for_gift(c, url);
        assertFalse(cache_helper.get_expiry_date_from_uiimage(c, url));
        hours_pass(url, 23.9);
        assertFalse(cache_helper.get_expiry_date_from_uiimage(c, url));
        // The two moves add up to exactly 24 hours, which is when the image becomes due again.
        hours_pass(url, 0.1);
        assertTrue(cache_helper.get_expiry_date_from_uiimage(c, url));
    }
}
