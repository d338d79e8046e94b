/*
 * Describes a help video and loads the list of them from the comm server. get_help_videos posts
 * the current user and device details as a UTF-8 form, reads the response as a JSON array and maps
 * each object to a help_video. The call blocks the calling thread on network I/O. Each failure is
 * logged and yields the list built so far, which is empty unless parsing stops partway.
 */
package com.bradetro.vibolive.models;

import android.content.Context;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;

import java.io.InputStream;
import java.io.Serializable;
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

public class help_video  implements Serializable {

       public String  autocoding ="";
       public String  v_link ="";
       public String   v_title ="";
       public String   v_group ="";
       public String   v_group_title ="";

    public static ArrayList<help_video> get_help_videos(Context c) {

        ArrayList<help_video> ls_v = new ArrayList<help_video>();

        HttpClient httpclient;
        UrlEncodedFormEntity formEntity;
        String user_creadted_uid = helper_functions.get_current_uid(c);

        // With no stored user id, no request is made and an empty list is returned.
        if(!user_creadted_uid.equalsIgnoreCase("")){


            try {
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(  bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_hlp_videos");



                // 11 is only the initial capacity; seven pairs are added.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                // Percent, plus and space characters in the device name become underscores before
                // form encoding.
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("lang", GlobalVars.get_lang(c)));



                formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                formEntity.setContentEncoding("UTF-8");

                httppost.setEntity(formEntity);


                // Synchronous call; network or HTTP-client errors land in the outer catch, and the
                // empty list is returned.
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();


                if (inputStream != null) {

                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {

                        try {

                            // An empty body yields no videos rather than a parse error.
                            if (!Content.equalsIgnoreCase("")) {


                                JSONArray recevied_videos = new JSONArray(Content);


                                for (int i = 0; i <= recevied_videos.length() - 1; i++) {

                                    // optJSONObject returns null for a non-object element, and the
                                    // NullPointerException from the next lines is caught by the
                                    // outer handler, ending the loop with the videos added before
                                    // it.
                                    JSONObject serv_video = recevied_videos.optJSONObject(i);
                                    help_video hv = new help_video();
                                    // Missing keys become empty strings through optString.
                                    hv.autocoding = serv_video.optString("autocoding");
                                    hv.v_title = serv_video.optString("v_title");
                                    hv.v_link = serv_video.optString("v_link");
                                    hv.v_group = serv_video.optString("v_group");
                                    hv.v_group_title = serv_video.optString("v_group_title");


                                    ls_v.add(hv);

                                }
                            }
                        } catch (JSONException e) {

                            // JSONException can only come from parsing the array here, so the list
                            // returns empty.
                            e.printStackTrace();
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ls_v;
    }
}
