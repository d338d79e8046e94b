/*
 * Shows the statistics of a broadcast that has ended, with buttons to go back or move on to
 * MainActivity. onCreate reads the Live_Room passed in the intent extras, binds the labels, tints
 * the rating stars, wires the buttons and starts a worker thread that calls
 * get_ended_room_statistics. That method posts a form to the communication server and copies the
 * returned JSON fields into the activity's string fields. The worker then posts a task to the UI
 * thread that writes those fields into the labels. send_rating_to_the_server posts a star rating
 * and clears a stored invite request once a response body arrives.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_vibo_broadcast_inst_ended extends Activity {


    /**
     * Room handed in under the "cur_room" extra; its autocoding names the room instance whose
     * statistics are requested. It stays null when the intent carries no extras.
     */
    Live_Room cur_room;

    TextView lbl_inst_period, lbl_inst_viewers, lbl_inst_gifts_count, lbl_inst_fans, lbl_inst_level,
            lbl_inst_gained_coins_from_gifts, lbl_inst_hearts, lbl_inst_last_24_viewers, lbl_inst_last_24_levels,
            lbl_inst_last_24_fans;
    RatingBar lbl_inst_ratingBar;

    /**
     * Label values, preset to zero-like defaults so the screen still reads sensibly when the
     * request fails or returns nothing. The worker thread overwrites them, and the UI task reads
     * them only after that work returns.
     */
    String inst_all_viewers_count = "0", inst_online_viewers_count = "0", inst_level_sum = "0", inst_gifts_count = "0",
            inst_hearts_count = "0", inst_chats_count = "0", inst_followers_count = "0", inst_duration = "00:00:00",
            inst_coins_balance = "0";
    /**
     * Figures for the user's recent period, shown in the last_24 labels and filled from the same
     * response object.
     */
    String user_insts_period_viewer = "0", user_insts_period_fans = "0", user_insts_period_level = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibo_broadcast_inst_ended);


        // getSerializable gives back a Live_Room only if the caller put one under this key; any
        // other type would fail the cast here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cur_room = (Live_Room) bundle.getSerializable("cur_room");
        }

        lbl_inst_period = (TextView) findViewById(R.id.lbl_inst_period);
        lbl_inst_viewers = (TextView) findViewById(R.id.lbl_inst_viewers);
        lbl_inst_gifts_count = (TextView) findViewById(R.id.lbl_inst_gifts_count);
        lbl_inst_fans = (TextView) findViewById(R.id.lbl_inst_fans);
        lbl_inst_level = (TextView) findViewById(R.id.lbl_inst_level);
        lbl_inst_gained_coins_from_gifts = (TextView) findViewById(R.id.lbl_inst_gained_coins_from_gifts);
        lbl_inst_hearts = (TextView) findViewById(R.id.lbl_inst_hearts);
        lbl_inst_last_24_viewers = (TextView) findViewById(R.id.lbl_inst_last_24_viewers);
        lbl_inst_last_24_levels = (TextView) findViewById(R.id.lbl_inst_last_24_levels);
        lbl_inst_last_24_fans = (TextView) findViewById(R.id.lbl_inst_last_24_fans);
        lbl_inst_ratingBar = (RatingBar) findViewById(R.id.ratingBar3);

        // The cast needs the rating bar's progress drawable to be a layer list; layer 2 is the
        // filled-star layer in Android's standard rating drawable.
        LayerDrawable stars = (LayerDrawable) lbl_inst_ratingBar.getProgressDrawable();
        // SRC_ATOP tints only the star's own pixels and leaves transparent areas clear.
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });


        ImageView btn_ended_back = (ImageView) findViewById(R.id.btn_ended_back);
        ImageView btn_share_to_fb = (ImageView) findViewById(R.id.btn_share_to_fb);
        ImageView btn_share_to_tw = (ImageView) findViewById(R.id.btn_share_to_tw);
        ImageView btn_share_to_insta = (ImageView) findViewById(R.id.btn_share_to_insta);
        ImageView btn_share_to_gp = (ImageView) findViewById(R.id.btn_share_to_gp);

        TextView txt_ended_live = (TextView) findViewById(R.id.txt_ended_live);
        TextView txt_ended_share = (TextView) findViewById(R.id.txt_ended_share);
        TextView txt_ended_rate = (TextView) findViewById(R.id.txt_ended_rate);
        // createFromAsset throws if the font file is missing from assets, which would stop
        // onCreate here.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_ended_live.setTypeface(type);
        txt_ended_share.setTypeface(type);
        txt_ended_rate.setTypeface(type);


        btn_ended_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_share_to_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity to close once this handler returns, so the
                // start of MainActivity below still goes through.
                finish();
                Intent intent = new Intent(activity_vibo_broadcast_inst_ended.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_share_to_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_share_to_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_share_to_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The statistics request blocks on the network, so it runs on its own thread rather than
        // on the main thread.
        Thread get_room_ended_past_info_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // This method catches its own exceptions, so control always reaches the UI
                    // update below; after a failure the labels show the defaults.
                    get_ended_room_statistics();

                    // Views may only be changed on the UI thread, so the label updates are posted
                    // there. Each label is the value, a space and a localized unit, e.g. "12"
                    // becomes "12 viewers".
                    activity_vibo_broadcast_inst_ended.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lbl_inst_period.setText(inst_duration);
                            lbl_inst_viewers.setText(inst_all_viewers_count
                                    + " " + getString(R.string.str_viewers));
                            lbl_inst_gifts_count.setText(inst_gifts_count
                                    + " " + getString(R.string.str_gifts));
                            lbl_inst_fans.setText(inst_followers_count
                                    + " " + getString(R.string.str_fans));
                            lbl_inst_level.setText(inst_level_sum
                                    + " " + getString(R.string.str_level));
                            lbl_inst_gained_coins_from_gifts.setText(inst_coins_balance
                                    + " " + getString(R.string.str_coins));
                            lbl_inst_hearts.setText(inst_hearts_count
                                    + " " + getString(R.string.str_hearts));
                            // The period labels reuse the same unit strings as the per-broadcast
                            // labels above.
                            lbl_inst_last_24_viewers.setText(user_insts_period_viewer
                                    + " " + getString(R.string.str_viewers));
                            lbl_inst_last_24_levels.setText(user_insts_period_level
                                    + " " + getString(R.string.str_level));
                            lbl_inst_last_24_fans.setText(user_insts_period_fans
                                    + " " + getString(R.string.str_fans));
                        }
                    });

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        get_room_ended_past_info_Thread.start();

        // Runs right after the worker starts, so the banner loads while the statistics request is
        // still pending.
        add_admob_banner();

    }

    /**
     * Builds the banner in code, adds it to the dv_ads container and starts loading it; the
     * listener's callbacks do nothing on ad events.
     */
    public void add_admob_banner(){
        RelativeLayout dv_ads = (RelativeLayout) findViewById(R.id.dv_ads);
        AdView adView = new AdView(this);
        dv_ads.addView(adView);
        // AdMob needs the unit id and size set before loadAd is called; loadAd fails without them.
        adView.setAdUnitId(GlobalVars.ad_mob_banner_id);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Posts the user id, device details and the room instance id, then reads a JSON array of
     * statistics objects into the fields. When the stored uid is empty nothing is sent and the
     * fields keep their values.
     */
    public void get_ended_room_statistics() {
        String user_created_uid = helper_functions.get_current_uid(this);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Form posted to the statistics handler on the communication server named by
                // bc_end_point.
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_r_inst_inf");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Percent, space and plus characters become underscores, e.g. "My Phone+X" is sent
                // as "My_Phone_X".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%","_").replace(" ", "_").replace("+","_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                // Period value sent as 24, matching the last_24 labels that show the
                // user_insts_period_* results.
                nameValuePairs.add(new BasicNameValuePair("perd", "24"));
                // If cur_room is null this throws inside the try; the outer catch logs it, no
                // request is sent and the defaults remain.
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", cur_room.autocoding));
                // Values are encoded as UTF-8 so non-ASCII device or user names survive the form
                // encoding.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");
                httppost.setEntity(form);
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpclient.execute(httppost);
                // receive response as inputStream
                InputStream inputStream = httpResponse.getEntity().getContent();
                // convert stream to string
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);

                    if (Content != null) {
                        try {
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray room_inst_infos = new JSONArray(Content);
                                // Each array element overwrites the same fields, so with several
                                // objects the last one wins; an empty array leaves the defaults
                                // untouched.
                                for (int i = 0; i <= room_inst_infos.length() - 1; i++) {
                                    JSONObject room_inst_info = room_inst_infos.optJSONObject(i);
                                    // optString returns an empty string when a key is missing, so
                                    // an absent field blanks its label rather than keeping the
                                    // default.
                                    inst_all_viewers_count = room_inst_info.optString("inst_all_viewers_count");
                                    inst_online_viewers_count = room_inst_info.optString("inst_online_viewers_count");
                                    inst_level_sum = room_inst_info.optString("inst_level_sum");
                                    inst_gifts_count = room_inst_info.optString("inst_gifts_count");
                                    inst_hearts_count = room_inst_info.optString("inst_hearts_count");
                                    inst_chats_count = room_inst_info.optString("inst_chats_count");
                                    inst_followers_count = room_inst_info.optString("inst_followers_count");
                                    inst_duration = room_inst_info.optString("inst_duration");
                                    inst_coins_balance = room_inst_info.optString("inst_coins_balance");
                                    user_insts_period_viewer = room_inst_info.optString("user_insts_period_viewer");
                                    user_insts_period_fans = room_inst_info.optString("user_insts_period_fans");
                                    user_insts_period_level = room_inst_info.optString("user_insts_period_level");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON array ends up here, and any fields already
                            // copied keep their new values.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one star rating for a room instance and returns the response body, or a string
     * starting with "Error: " when no stream came back or any step threw. It blocks on the
     * network, so callers must run it off the main thread.
     */
    public String send_rating_to_the_server(String room_inst_autocoding, String rating_star) {
        String result = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
            nameValuePairs.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%","_").replace(" ", "_").replace("+","_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("room_inst_autocoding", room_inst_autocoding));
            nameValuePairs.add(new BasicNameValuePair("audience_brd_rating_star", rating_star));
            nameValuePairs.add(new BasicNameValuePair("s_of_r", "audience"));
            // With no charset argument the form uses the HTTP library's default charset, unlike
            // the UTF-8 form in get_ended_room_statistics.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            if (inputStream != null) {
                result = helper_functions.convertInputStreamToString(inputStream);

                // The file is named after the package.
                SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Clears the stored invite request only after a response stream was read; on error
                // the stored value is left as it was.
                editor.putString("current_invite_request", "");
                // commit writes the preferences synchronously before the method returns.
                editor.commit();

            } else
                result = "Error: Did not work!";
        } catch (Exception e) {
            // The message of any exception, including a network failure, is returned to the caller
            // rather than thrown.
            result = "Error: " + e.getLocalizedMessage();
        }

        return result;
    }



}
