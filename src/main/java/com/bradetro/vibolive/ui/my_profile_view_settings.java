/*
 * Shows the settings menu as clickable rows. Three rows open vibo_live_web_loader, each naming a
 * different HTML file and a title taken from a string resource. Connected accounts opens
 * activity_connected_accounts with no extras. The back image finishes the activity. The
 * notifications, blocked list and log out rows get listeners whose bodies perform no action.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive.R;

public class my_profile_view_settings extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_settings);

        // Only the header gets the regular Lato face.
        TextView txt_sett_header = (TextView) findViewById(R.id.txt_sett_header);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_sett_header.setTypeface(type);

        ImageView backsett = (ImageView) findViewById(R.id.btn_sett_back);
        backsett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout dv_notifications = (LinearLayout) findViewById(R.id.dv_notifications);
        LinearLayout dv_privacy = (LinearLayout) findViewById(R.id.dv_privacy);
        LinearLayout dv_connected_accounts= (LinearLayout) findViewById(R.id.dv_connected_accounts);
        LinearLayout dv_blocked_list = (LinearLayout) findViewById(R.id.dv_blocked_list);
        LinearLayout dv_help_and_faq = (LinearLayout) findViewById(R.id.dv_help_and_faq);
        LinearLayout dv_about_us = (LinearLayout) findViewById(R.id.dv_about_us);
        LinearLayout dv_log_out = (LinearLayout) findViewById(R.id.dv_log_out);

        dv_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        dv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loader receives the file name in "fname_to_load" and the page title in
                // "_p_title". "source" and "b_source" are always sent as empty strings.
                Intent intent = new Intent(my_profile_view_settings.this,vibo_live_web_loader.class);
                // The new-task flag is added for all three loader launches, but not for the
                // connected accounts launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source", "");
                intent.putExtra("b_source", "");
                // Only the file name differs between the privacy, help and about rows; the rest of
                // the extras follow the same pattern.
                intent.putExtra("fname_to_load","privacy_policy_en.html");
                intent.putExtra("_p_title",  getString(R.string.str_privacy_policy));
                startActivity(intent);

            }
        });

        dv_connected_accounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This launch carries no extras or flags.
                Intent intent = new Intent(my_profile_view_settings.this,activity_connected_accounts.class);
                startActivity(intent);
            }
        });

        dv_blocked_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        dv_help_and_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(my_profile_view_settings.this,vibo_live_web_loader.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source", "");
                intent.putExtra("b_source", "");
                // Same launch as privacy, with a different file and title.
                intent.putExtra("fname_to_load","help_faq_en.html");
                intent.putExtra("_p_title",  getString(R.string.str_help_and_faq));
                startActivity(intent);

            }
        });

        dv_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(my_profile_view_settings.this,vibo_live_web_loader.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source", "");
                intent.putExtra("b_source", "");
                // Same launch again, for the about page.
                intent.putExtra("fname_to_load","about_us_en.html");
                intent.putExtra("_p_title",  getString(R.string.str_about_us));
                startActivity(intent);

            }
        });

        dv_log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

            }
        });
    }
}
