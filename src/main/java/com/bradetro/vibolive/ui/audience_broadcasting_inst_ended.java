/*
 * Shows an audience member the summary of a broadcast room instance that has ended: its duration,
 * total viewers, the broadcaster's picture and title, a follow button and a banner ad. onCreate
 * reads the room instance id from the intent extras. A worker thread passes that id to
 * get_ended_room_statistics, which posts it to the communication server and stores the parsed
 * reply in instance fields. The same thread then posts a block to the UI thread that fills the
 * views from those fields. Tapping the follow area calls a helper on another thread and hides the
 * area when the reply is "ins" or "ali".
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class audience_broadcasting_inst_ended extends Activity {

    ProgressDialog progress;
    /**
     * Room instance id from the intent extra "str_room_inst_autocoding". It stays empty when the
     * activity starts without extras, and is sent unchanged in both the statistics request and the
     * follow request.
     */
    String room_inst_autocoding = "";
    TextView lbl_inst_period;
    TextView lbl_inst_viewers;
    /**
     * Default shown in the period label when the statistics request fails or returns no rows. The
     * other result fields default to empty strings.
     */
    String inst_duration="00:00:00";
    String inst_user_uid="";
    CircularImageView img_profile_pic;
    TextView lbl_profile_name;
    RatingBar lbl_ratingBar;
    /**
     * Only "n", in any case, makes the follow area visible. Every other value, including the empty
     * default, hides it.
     */
    String is_followed="";
    RelativeLayout dv_follow_me;
    String inst_all_viewers_count="";
    String room_instance_title="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audience_broadcasting_inst_ended);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            room_inst_autocoding = extras.getString("str_room_inst_autocoding");
        }

        progress = new ProgressDialog(audience_broadcasting_inst_ended.this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));

        lbl_inst_period = (TextView) findViewById(R.id.lbl_inst_period);
        lbl_inst_viewers = (TextView) findViewById(R.id.lbl_inst_viewers);
        lbl_profile_name = (TextView) findViewById(R.id.lbl_profile_name);
        lbl_ratingBar = (RatingBar) findViewById(R.id.ratingBar2);
        // Tints layer 2 of the rating bar's progress drawable yellow. The cast and the index
        // require a LayerDrawable with at least three layers.
        LayerDrawable stars = (LayerDrawable) lbl_ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

        new Thread(new Runnable() {
            public void run() {


            }
        });
        img_profile_pic = (CircularImageView) findViewById(R.id.img_profile_pic);

        dv_follow_me = (RelativeLayout) findViewById(R.id.dv_follow_me);
        dv_follow_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Follow me !
                progress.show();

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The room owner is identified only through room_inst_autocoding; the
                            // second and fourth arguments are empty strings. The returned string
                            // decides whether the follow area hides.
                            String str_res = helper_functions.add_room_owner_to_my_favorite( audience_broadcasting_inst_ended.this, "" ,  room_inst_autocoding ,  "" ,progress);

                            progress.dismiss();

                            // "ins" or "ali", in any case, count as success. Any other reply
                            // leaves the area visible, and a null reply throws into the catch
                            // below, which only logs it.
                            if (str_res.equalsIgnoreCase("ins") || str_res.equalsIgnoreCase("ali")){

                                // This runs on a worker thread, so the visibility change is posted
                                // to the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dv_follow_me.setVisibility(View.GONE);
                                    }
                                });
                            }



                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }).start();

            }
        });

        ImageView btn_ended_back = (ImageView) findViewById(R.id.btn_ended_back);

        btn_ended_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // The blocking request runs off the main thread. The result fields are written by
        // get_ended_room_statistics and read only in the UI block posted after it returns, so the
        // views get the finished values.
        new Thread(new Runnable() {
            public void run() {
                try {
                    get_ended_room_statistics();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Thumbnail path built from the CDN base and the broadcaster uid
                            // returned by the request; for example, uid "abc" gives base +
                            // "/ml_cdn/abc/tl.png".
                            String download_url_thumb = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" +  inst_user_uid + "/tl.png";

                            // Both branches load the same URL through Glide into the circular
                            // view. The only difference is that when the cache check returns true,
                            // a new expiry date is recorded for this URL.
                            if (cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url_thumb  )) {
                                //-- load . . .
                                Glide.with(getApplicationContext()).load(download_url_thumb ).centerCrop().into(img_profile_pic);

                                cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url_thumb  );
                            }else {
                                //-- load . . .
                                Glide.with(getApplicationContext()).load(download_url_thumb ).centerCrop().into(img_profile_pic);
                            }

                            lbl_inst_period.setText(inst_duration);
                            // For example, a count of "42" shows "42 " followed by the localized
                            // viewers string.
                            lbl_inst_viewers.setText(inst_all_viewers_count  + " " + getString(R.string.str_viewers));

                            if (is_followed.equalsIgnoreCase("n")) {
                                dv_follow_me.setVisibility(View.VISIBLE);
                            }else {
                                dv_follow_me.setVisibility(View.GONE);
                            }

                            // The name label shows the room instance title from the reply, not a
                            // user name field.
                            lbl_profile_name.setText(room_instance_title);

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

        //add admob banner here . . .
        add_admob_banner();
    }


    //-- show admob banner

    public void add_admob_banner(){


        // The AdView is built in code and added to the dv_ads container. Its unit id comes from
        // GlobalVars and it uses the smart banner size; both are set before loadAd requests an ad.
        RelativeLayout dv_ads = (RelativeLayout) findViewById(R.id.dv_ads);

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        dv_ads.addView(adView);
        adView.setAdUnitId(GlobalVars.ad_mob_banner_id);
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }


    /**
     * Blocking HTTP POST, so it must run off the UI thread. It does nothing when the current uid
     * is empty. Any failure is only logged, and the result fields then keep their earlier values.
     */
    public void get_ended_room_statistics(){
        String user_created_uid = helper_functions.get_current_uid(audience_broadcasting_inst_ended.this);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_r_inst_inf");
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", audience_broadcasting_inst_ended.this.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version ));

                // Percent signs, spaces and plus signs in the device name become underscores
                // before it is sent as machname. For example, "Pixel 4+ %" becomes "Pixel_4___".
                String current_info_decode = GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_");

                nameValuePairs.add(new BasicNameValuePair("machname", current_info_decode));
                nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("perd", "24"));
                nameValuePairs.add(new BasicNameValuePair("coz", "ended"));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", room_inst_autocoding));

                // Form fields are URL-encoded as UTF-8, and the entity's content encoding is also
                // set to UTF-8.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);

                httppost.setEntity(form);

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                InputStream inputStream = null;
                inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);

                    if (Content != null) {
                        if (!Content.equalsIgnoreCase("")) {
                            //pars json data

                            try {


                                // The reply must be a JSON array of objects. Each element
                                // overwrites all five fields, so with several elements the last
                                // one wins, and an empty array leaves the defaults. A parse error
                                // is logged and leaves the fields as they were.
                                JSONArray room_inst_infos = new JSONArray(Content);

                                for (int i = 0; i <= room_inst_infos.length() - 1; i++) {
                                    JSONObject room_inst_info = room_inst_infos.optJSONObject(i);

                                    // optString yields an empty string for a missing key, so a
                                    // missing key blanks the field rather than failing.
                                    inst_user_uid = room_inst_info.optString("user_inst_uid");
                                    is_followed = room_inst_info.optString("is_followed");
                                    room_instance_title = room_inst_info.optString("inst_r_title");
                                    inst_all_viewers_count = room_inst_info.optString("inst_all_viewers_count");
                                    inst_duration = room_inst_info.optString("inst_duration");

                                }

                            }catch ( JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the raw response body. On an exception it returns "Error: " plus the exception
     * message, and on a null stream it returns "Error: Did not work!". A body that is read also
     * clears the "current_invite_request" preference.
     */
    public String send_rating_to_the_server( String room_inst_autocoding , String rating_star) {
        String result = "";
        try {
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
            nameValuePairs.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())  ));
            nameValuePairs.add(new BasicNameValuePair("devuid",  GlobalVars.dev_uid));

            String current_info_decode = GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_");

            nameValuePairs.add(new BasicNameValuePair("machname",current_info_decode));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("room_inst_autocoding", room_inst_autocoding));
            nameValuePairs.add(new BasicNameValuePair("audience_brd_rating_star", rating_star));
            // The star value is sent together with an "s_of_r" value of "broadcaster".
            nameValuePairs.add(new BasicNameValuePair("s_of_r", "broadcaster"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            //Execute and get the response.
            HttpResponse response = httpclient.execute(httpPost);


            InputStream inputStream = null;
            inputStream = response.getEntity().getContent();
            if (inputStream != null) {
                result = helper_functions.convertInputStreamToString(inputStream);

                // commit writes synchronously before returning.
                SharedPreferences.Editor editor =   getSharedPreferences(audience_broadcasting_inst_ended.this.getPackageName(), MODE_PRIVATE).edit();
                editor.putString("current_invite_request", "");
                editor.commit();
            } else
                result = "Error: Did not work!";


        } catch (Exception e) {

            result = "Error: " + e.getLocalizedMessage();

        }

        return result;
    }


}
