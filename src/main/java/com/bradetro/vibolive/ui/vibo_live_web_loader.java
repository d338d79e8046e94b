/*
 * Shows a local asset page or a remote page in a WebView, with an optional title and an action
 * button, all driven by intent extras. onCreate reads the extras into fields, sets up the button,
 * and then calls load_the_html, which needs fname_to_load and wb_web_content to be set already.
 * When the screen is opened from the home screen's go-live or random-call entry, the button
 * becomes an agreement button. Tapping it records the agreement locally, posts it on a background
 * thread, clicks the matching view in the activity held by MainActivity.curInstance, and closes
 * this screen shortly afterwards. In every other case the button opens the profile help screen.
 */
package com.bradetro.vibolive.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class vibo_live_web_loader extends Activity {

    Button btn_video_help;

    WebView wb_web_content;

    /**
     * Each extra defaults to an empty string, so the equalsIgnoreCase and startsWith checks below
     * never see null when an extra is absent.
     */
    String source = "";
    String b_source = "";
    String fname_to_load = "";
    String _p_title = "";

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vibo_live_web_loader);

        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }
        if (getIntent().hasExtra("b_source")) {
            b_source = getIntent().getStringExtra("b_source");
        }
        if (getIntent().hasExtra("fname_to_load")) {
            fname_to_load = getIntent().getStringExtra("fname_to_load");
        }
        if (getIntent().hasExtra("_p_title")) {
            _p_title = getIntent().getStringExtra("_p_title");
            TextView lbl_title = findViewById(R.id.lbl_title);
            lbl_title.setText(_p_title);
        }

        btn_video_help = findViewById(R.id.btn_video_help);
        btn_video_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set below as an Integer (10 or 11), so it is compared through
                // toString(), where 10 becomes "10". A null tag means neither home-screen source
                // matched, and the tap falls through to the help screen.
                if (btn_video_help.getTag() != null) {
                    if (btn_video_help.getTag().toString().equalsIgnoreCase("10")) {
                        helper_functions.set_live_broadcasting_agreement(vibo_live_web_loader.this);
                        submit_agreement("live_broadcasting");
                        // The go-live click runs on the UI thread of the activity held in
                        // MainActivity.curInstance, not from this handler directly.
                        MainActivity.curInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.curInstance.dv_main_go_live.callOnClick();
                            }
                        });
                        // Closing waits 200 ms here and 300 ms in the random-call branch, and the
                        // return skips the help-screen launch below.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vibo_live_web_loader.this.finish();
                            }
                        }, 200);
                        return;
                    }
                    if (btn_video_help.getTag().toString().equalsIgnoreCase("11")) {
                        helper_functions.set_random_call_agreement(vibo_live_web_loader.this);
                        submit_agreement("random_call");
                        MainActivity.curInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.curInstance.dv_mnu_direct_call.callOnClick();
                            }
                        });
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vibo_live_web_loader.this.finish();
                            }
                        }, 300);
                        return;
                    }
                }
                final Intent intent = new Intent(vibo_live_web_loader.this, my_profile_view_help.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // For the FAQ page the button is shown with no tag, so a tap opens the help screen.
        if (fname_to_load.equalsIgnoreCase("help_faq_en.html")) {
            btn_video_help.setVisibility(View.VISIBLE);
        }

        // These checks run after the FAQ check and override it: the two b_source values relabel
        // the button and tag it for the agreement branches in the click handler.
        if (b_source.equalsIgnoreCase("home_screen_go_live")) {
            btn_video_help.setVisibility(View.VISIBLE);
            btn_video_help.setText(getString(R.string.i_agree));
            btn_video_help.setTag(10);
        }

        if (b_source.equalsIgnoreCase("home_screen_random_call")) {
            btn_video_help.setVisibility(View.VISIBLE);
            btn_video_help.setText(getString(R.string.i_agree));
            btn_video_help.setTag(11);
        }

        wb_web_content = findViewById(R.id.webView1);

        // Runs after wb_web_content is assigned, because load_the_html uses it.
        load_the_html();

        final RelativeLayout dv_back = findViewById(R.id.dv_back);
        dv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibo_live_web_loader.this.finish();
            }
        });
    }

    /** Posts the agreement off the main thread, where a device refuses network I/O. */
    void submit_agreement(final String ag_type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper_functions.submit_user_agreement(vibo_live_web_loader.this, ag_type);
            }
        }).start();
    }

    public void load_the_html() {
        wb_web_content.clearCache(true);
        wb_web_content.clearHistory();
        wb_web_content.getSettings().setJavaScriptEnabled(true);
        wb_web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Any value starting with "http", https included, is treated as a remote URL and gets
        // query parameters appended; anything else is a file name under the app's assets www
        // folder.
        if (fname_to_load.startsWith("http")) {
            String postString = "?devuid=" + GlobalVars.dev_uid;
            try {
                // The device name is URL-encoded, so a space becomes "+". In the fallback,
                // characters that would break the query are replaced with underscores instead.
                postString += "&machname=" + URLEncoder.encode(GlobalVars.device_name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                postString += "&machname=" + GlobalVars.device_name
                        .replace("%", "_")
                        .replace(" ", "_")
                        .replace("+", "_")
                        .replace(" ", "_");
            }
            postString += "&vers=" + GlobalVars.app_version;

            postString += "&AppName=" + wb_web_content.getContext().getPackageName();
            postString += "&platform=Android";

            postString += "&usrid=" + helper_functions.get_current_uid(wb_web_content.getContext());
            postString += "&endp=" + bc_end_point.end_p_autocoding;
            postString += "&lng=" + helper_functions.get_lang(wb_web_content.getContext());

            wb_web_content.loadUrl(fname_to_load + postString);
        } else {
            wb_web_content.loadUrl("file:///android_asset/www/" + fname_to_load);
        }
    }
}
