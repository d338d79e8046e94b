/*
 * Shows a broadcaster the admin's reason for stopping their room: the room object comes from the
 * intent extras, a worker thread posts its instance id to the server, and the returned memo index
 * is mapped to a localized reason string before being shown on the UI thread. The str_admin_memo
 * field carries the result from the request to the display step, which runs only after the request
 * returns. A second method posts a star rating for a room instance and clears the stored
 * "current_invite_request" preference when a response body arrives.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_banned_from_admin_broadcaster extends Activity {
    /**
     * Deserialized from the "cur_room" extra. If it stays null, reading cur_room.autocoding in the
     * request throws inside its try, and the label shows "".
     */
    Live_Room cur_room;
    TextView lbl_admin_memo;
    /**
     * Holds the raw index from the server first, then the reason text it maps to.
     */
    String str_admin_memo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_from_admin_broadcaster);

        Bundle extras = getIntent(). getExtras();
        if(extras != null){
            cur_room = (Live_Room) extras.getSerializable("cur_room");
        }

        lbl_admin_memo = (TextView) findViewById(R.id.lbl_admin_memo);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });

        ImageView img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The request runs on this worker thread; the label is set afterwards through
        // runOnUiThread, since views may only change on the UI thread.
        Thread b = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get_ended_room_statistics();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            lbl_admin_memo.setText(str_admin_memo);
                        }
                    });
                } catch (Exception e) { e.printStackTrace();}
            }
        });
        b.start();
    }

    /**
     * Posts the same form fields as the viewer screen, with the room object's autocoding as
     * "r_inst_id". Failures are printed and swallowed, leaving the memo as it was.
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
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("perd", "24"));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", cur_room.autocoding));
                nameValuePairs.add(new BasicNameValuePair("coz", "susp"));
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
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray room_inst_infos = new JSONArray(Content);
                                // With several rows, the last row's memo is the one kept.
                                for (int i = 0; i <= room_inst_infos.length() - 1; i++) {
                                    JSONObject room_inst_info = room_inst_infos.optJSONObject(i);

                                    str_admin_memo= room_inst_info.optString("r_inst_admin_action_memo");
                                    // An empty memo stays "" and is shown as a blank label, with
                                    // no lookup.
                                    if (!str_admin_memo.equalsIgnoreCase("")) {
                                        // the memo is an index into the "~"-separated list of report reasons
                                        String[] str_report_a_user_reason = getString(R.string.str_report_a_user_reason).split("~", -1);
                                        // With the reasons "a~b~c" and memo "1", the label shows
                                        // "b". A memo that is not a number, or an index outside
                                        // the array, throws before this assignment. That exception
                                        // is caught by the outer catch, so the raw memo text is
                                        // what gets shown.
                                        str_admin_memo = str_report_a_user_reason[Integer.valueOf(str_admin_memo)];
                                    }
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

    /**
     * Returns the response body, or a string starting with "Error: " when no stream comes back or
     * any exception occurs. It blocks on the network, so callers must use a worker thread.
     */
    public String send_rating_to_the_server(String room_inst_autocoding, String rating_star) {
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost("");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
            nameValuePairs.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("vers",  GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

            // The rating goes with the room instance id, and "s_of_r" names this activity as the
            // source of the request.
            nameValuePairs.add(new BasicNameValuePair("room_inst_autocoding", room_inst_autocoding));
            nameValuePairs.add(new BasicNameValuePair("audience_brd_rating_star", rating_star));
            nameValuePairs.add(new BasicNameValuePair("s_of_r", "activity_banned_from_admin_broadcaster"));

            // No charset is given here, unlike the other request, so HttpClient falls back to its
            // default form charset, ISO-8859-1.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            // The invite preference is cleared only on this path; a null stream or any exception
            // leaves it unchanged.
            if(inputStream != null) {
                result = helper_functions.convertInputStreamToString(inputStream);

                // clear the pending invite request
                SharedPreferences sharedPref = getSharedPreferences(
                        getPackageName(), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                // The key is set to "" rather than removed, so readers see an empty string, not a
                // missing entry.
                editor.putString("current_invite_request", "");
                // commit writes synchronously on the calling thread; its boolean result is not
                // checked.
                editor.commit();
            } else {
                result = "Error: Did not work!";
            }
        } catch (Exception e) {
            // getLocalizedMessage can be null, which yields "Error: null".
            result = "Error: " + e.getLocalizedMessage();
        }
        return result;
    }
}
