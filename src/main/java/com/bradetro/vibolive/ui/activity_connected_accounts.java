/*
 * Reads three keys from the private "mypref" preferences once in onCreate and writes one label for
 * each account; nothing is written back.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.bradetro.vibolive.R;

/**
 * The social accounts linked to this user: the ids activity_connected_accounts_user_profile
 * stored in "mypref" (Facebook and Twitter as longs, Google+ as a string).
 */
public class activity_connected_accounts extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_accounts);
        // contains is checked before getLong so an absent key shows "not connected" instead of the
        // default 0. Google+ needs no check because the getString default is that text.
        SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        ((TextView) findViewById(R.id.lbl_facebook_account)).setText("Facebook: "
                + (prefs.contains("verified_fb") ? String.valueOf(prefs.getLong("verified_fb", 0)) : "not connected"));
        ((TextView) findViewById(R.id.lbl_twitter_account)).setText("Twitter: "
                + (prefs.contains("verified_TW") ? String.valueOf(prefs.getLong("verified_TW", 0)) : "not connected"));
        ((TextView) findViewById(R.id.lbl_google_account)).setText("Google+: "
                + prefs.getString("verified_google+", "not connected"));
    }
}
