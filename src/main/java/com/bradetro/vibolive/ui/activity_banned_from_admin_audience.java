/*
 * Shows the outcome of a room instance to a viewer: the instance id arrives as an intent extra, a
 * worker thread posts it with the signed-in user's details to the server, and the reply fills
 * three fields that a UI-thread runnable then displays. The fields are the only state shared
 * between the two threads. The display step is posted only after the request returns, so it sees
 * the server values, or the defaults if the request was skipped or failed. The profile thumbnail
 * is loaded with Glide from a CDN path built from the returned user uid.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class activity_banned_from_admin_audience extends Activity {
    /**
     * Sent as "r_inst_id"; stays "" without extras, but Bundle.getString gives null when extras
     * exist and lack the "str_room_inst_autocoding" key.
     */
    String room_inst_autocoding = "";
    TextView lbl_inst_period, lbl_profile_name;
    CircularImageView img_profile_pic;
    /**
     * Shown as-is when the server returns no rows; a returned row with no "inst_duration" key
     * replaces it with "" because optString defaults to empty.
     */
    String inst_duration = "00:00:00";
    String inst_user_uid = "";
    String room_instance_title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_from_admin_audience);

        // see if we get any parameters
        Bundle extras = getIntent(). getExtras();
        if(extras != null){
            room_inst_autocoding = extras.getString("str_room_inst_autocoding");
        }

        lbl_inst_period = (TextView) findViewById(R.id.lbl_inst_period);
        lbl_profile_name = (TextView) findViewById(R.id.lbl_profile_name);
        img_profile_pic = (CircularImageView) findViewById(R.id.img_profile_pic);

        ImageView btn_ended_back = (ImageView) findViewById(R.id.btn_ended_back);
        btn_ended_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request runs off the main thread because Android rejects network calls there, while
        // the views are only touched inside runOnUiThread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get_ended_room_statistics();

                    // Queued after get_ended_room_statistics returns; that method catches its own
                    // exceptions, so this update runs even when the request fails.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Depends on inst_user_uid from the request, so this path must be
                            // built after the request has run, not in onCreate.
                            String download_url_thumb = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + inst_user_uid + "/tl.png"; // plus the extension for thumbnail
                            // Both branches load the same URL into the same view; a true result
                            // from cache_helper only adds a set_expiry_date_for_gift call for this
                            // URL after the load is started.
                            if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url_thumb)) {
                                Glide.with(getApplicationContext())
                                        .load(download_url_thumb)
                                        .centerCrop()
                                        .into(img_profile_pic);
                                cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url_thumb);
                            } else {
                                Glide.with(getApplicationContext())
                                        .load(download_url_thumb)
                                        .centerCrop()
                                        .into(img_profile_pic);
                            }

                            lbl_inst_period.setText(inst_duration);
                            lbl_profile_name.setText(room_instance_title);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Returns nothing and reports through the three fields. It makes no request when there is no
     * current uid ("" from get_current_uid). Every exception, network or parsing, is printed and
     * swallowed.
     */
    public void get_ended_room_statistics() {
        String user_created_uid = helper_functions.get_current_uid(this);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_r_inst_inf");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Each "%", space and "+" in the device name becomes "_", e.g. "Pixel 7+" is sent
                // as "Pixel_7_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("perd", "24"));
                nameValuePairs.add(new BasicNameValuePair("coz", "susp"));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", room_inst_autocoding));
                // The form is URL-encoded as UTF-8, and the same charset is declared as the
                // content encoding.
                UrlEncodedFormEntity m_content = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                m_content.setContentEncoding(HTTP.UTF_8);

                httppost.setEntity(m_content);
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                InputStream inputStream = response.getEntity().getContent();
                if(inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            // An empty body is skipped before parsing, so the fields keep their
                            // defaults.
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray room_inst_infos = new JSONArray(Content);
                                // Runs over indices 0 to length()-1; every row overwrites the same
                                // fields, so with two rows the second row's values are shown.
                                for (int i = 0; i <= room_inst_infos.length() - 1; i++) {
                                    // optJSONObject returns null for an element that is not an
                                    // object; the next optString call then throws, and the outer
                                    // catch ends the method.
                                    JSONObject room_inst_info = room_inst_infos.optJSONObject(i);

                                    inst_user_uid = room_inst_info.optString("user_inst_uid");
                                    room_instance_title = room_inst_info.optString("inst_r_title");
                                    inst_duration= room_inst_info.optString("inst_duration");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception er) {er.printStackTrace();}
        }
    }
}
