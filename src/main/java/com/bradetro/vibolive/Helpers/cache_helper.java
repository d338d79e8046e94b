package com.bradetro.vibolive.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class cache_helper {
    /**
     * Stores the time now, as epoch milliseconds in a string, under url_key in the
     * package-named preferences. A later call for the same key overwrites the value.
     */
    public static void set_expiry_date_for_gift(Context context, String url_key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Date timebeing = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(timebeing);

        editor.putString(url_key, String.valueOf(cal.getTime().getTime()));
        editor.apply();
    }

    /**
     * Returns true when no time is stored for the key. Otherwise it returns true only when now
     * minus the stored value is at least 24 hours, that is 24 hours after the set call.
     */
    public static boolean get_expiry_date_from_uiimage(Context context, String url_key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean is_expired = true;
        if (prefs.contains(url_key)) {
            String l_v_d = prefs.getString(url_key, "0");
            // A stored value that is not a number makes Long.valueOf throw NumberFormatException.
            long last_visited_long = Long.valueOf(l_v_d);
            Date curlDate = new Date();

            long diffInMs = curlDate.getTime() - last_visited_long;
            if (TimeUnit.MILLISECONDS.toHours(diffInMs) >= 24) {
                is_expired = true;
            } else {
                is_expired = false;
            }
        }
        return is_expired;
    }
}
