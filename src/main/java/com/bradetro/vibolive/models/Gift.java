/*
 * Keeps gift entries from the server in a static list shared by the whole app, plus one shared
 * selected gift. refresh_gifts first resets selected_gift. When a current user id exists, it then
 * replaces the list with an empty one and posts user, device, room and location fields to the gift
 * endpoint. It reads the whole body with convertInputStreamToString and appends one Gift per
 * element of the returned JSON array through push. getGifts_list creates the list lazily, so
 * readers get a list even after setgifts_list(null). The request blocks the calling thread, so the
 * list is complete only once refresh_gifts returns.
 */
package com.bradetro.vibolive.models;

import android.content.Context;

import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class Gift {
    /**
     * Shared by every caller. It stays null until getGifts_list or setgifts_list first runs, and
     * refresh_gifts replaces it outright rather than clearing it.
     */
    private static ArrayList<Gift> gifts_list;

    public String autocoding = "";

    public String g_name = "";
    /**
     * The "0" defaults hold only for a Gift that is built and never filled. A server object that
     * lacks the key overwrites them with "" through optString.
     */
    public String g_price = "0";
    public String g_raw_price = "0";
    public String g_r_name = "";
    public String g_desc = "";
    public String d_link = "";


    public static ArrayList<Gift> getGifts_list() {
        if (gifts_list==null){
            gifts_list = new ArrayList<Gift>() ;
        }
        return gifts_list;
    }
    public static void setgifts_list(ArrayList<Gift> g_list){
        gifts_list = g_list ;
    }
    /**
     * Goes through getGifts_list, so a null list is created before the add.
     */
    private static void push(Gift gift){
        Gift.getGifts_list().add(gift);
     }
    public static  String refresh_gifts(Context c){
        // Reset before the user id check, so even a call with no user id drops the previous
        // selection.
        Gift.selected_gift = new Gift();
        String user_creadted_uid = helper_functions.get_current_uid(c);
        String result = "" ;
        if (user_creadted_uid.equalsIgnoreCase("") == false) {
            // Replaced before the request, so a failed request leaves an empty list instead of the
            // previous gifts.
            Gift.setgifts_list(new ArrayList<Gift>());
            try {
                String room_uid = helper_functions.get_current_room_uid(c);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_gfts");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Turns %, space and + in the device name into underscores; for example "A b+c%"
                // becomes "A_b_c_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));

                nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));
                nameValuePairs.add(new BasicNameValuePair("last_lat",CommonUtilities.last_lat));
                nameValuePairs.add(new BasicNameValuePair("last_long",CommonUtilities.last_long));




                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");

                httppost.setEntity(form);
                // Blocks until the server replies. The body is read whatever the HTTP status is.
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    String Content = Gift.convertInputStreamToString(inputStream);


                    if (Content != null) {
                        try {
                            if (Content.equalsIgnoreCase("") == false) {


                                // The body must be a top-level JSON array. Anything else throws
                                // JSONException, which the catch below takes, and the list stays
                                // empty.
                                JSONArray recevied_gifts = new JSONArray(Content);

                                for (int i = 0; i <= recevied_gifts.length() - 1; i++) {

                                    // optJSONObject gives null for an element that is not an
                                    // object. The next optString call then throws
                                    // NullPointerException, which the outer catch takes, so the
                                    // loop ends and the gifts pushed earlier stay in the list.
                                    JSONObject serv_gift = recevied_gifts.optJSONObject(i);


                                    Gift gift = new Gift() ;

                                    gift.autocoding = serv_gift.optString("autocoding");

                                    gift.g_name = serv_gift.optString("g_name");
                                    gift.g_price = serv_gift.optString("g_price");
                                    // The server key is raw_price, not g_raw_price. A missing key
                                    // gives "".
                                    gift.g_raw_price = serv_gift.optString("raw_price");
                                    gift.g_r_name = serv_gift.optString("g_r_name");
                                    gift.g_desc = serv_gift.optString("g_desc");
                                    gift.d_link = serv_gift.optString("d_link");

                                    Gift.push(gift);
                                }


                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        return  result ;
    }
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Joins the lines without their terminators, so "[1,\n2]" is read as "[1,2]"; this leaves
        // JSON intact because line breaks are only whitespace between tokens. It decodes with the
        // platform default charset and closes the stream after the last line.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Shared selection that every refresh_gifts call replaces with a blank Gift.
     */
    public static Gift selected_gift;


}
