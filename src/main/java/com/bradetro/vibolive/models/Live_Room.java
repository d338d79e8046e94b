/*
 * Describes one live room instance as serializable public string fields, plus one int, and fetches
 * such an instance from the server. get_room_by_id posts the user, device and requested id as a
 * UTF-8 form. It reads the whole body through convertInputStreamToString, takes the first object
 * of the JSON array and copies each key into a new Live_Room. When no autocoding came back, it
 * posts a toast to the main thread, and it returns that object in every case. toDict goes the
 * other way: it writes a subset of the fields into a JSONObject, five of them under different key
 * names. The fetch blocks its thread until the reply is read.
 */
package com.bradetro.vibolive.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class Live_Room implements Serializable {

    /**
     * Read from the "autocoding" key. get_room_by_id treats an empty value here as a failed fetch
     * and shows its toast.
     */
    public String autocoding = "";

    public String uuid = "";

    /**
     * Read from "room_title", but toDict writes it as "title".
     */
    public String room_title = "";

    /**
     * Read from "room_uid", but toDict writes it as "key".
     */
    public String room_uid = "";

    public String r_acc_l_r = "";

    // sent and received as "r_aud_oly"
    public String is_audio_only = "";

    public String r_categ = "";

    public String r_grp = "";

    public String r_inst_country = "";

    /**
     * toDict writes this as "epid".
     */
    public String r_inst_end_points_node = "";

    public String r_inst_end_stamp = "";

    public String r_inst_ip = "";

    /**
     * This field and r_inst_lng are written by toDict as "lat" and "lng". They stay strings
     * throughout, holding whatever text optString returned.
     */
    public String r_inst_lat = "";

    public String r_inst_lng = "";

    public String r_inst_scope = "";

    public String r_inst_start_stamp = "";

    public String r_tag = "";

    public String r_inst_live_guest_share = "";
    public String r_inst_live_guest_diamonds_to_accept = "";
    public String r_inst_live_guest_minimum_seconds_to_redeem = "";
    public String r_inst_live_guest_diamonds_to_go_private = "";

    public String r_i_down_pi  = "";
    public String r_i_on_since  = "";

    public String r_inst_viewers_c = "";
    public String r_inst_likes_c = "";

    public String r_inst_dist = "";

    /**
     * Holds whatever text optString gives. If the server sends a JSON array or object under this
     * key, this is that value's JSON text, not a parsed structure.
     */
    public String related_insts = "";

    
    /**
     * This field and user_age are filled only when get_room_by_id is called with with_u_info true.
     * Otherwise they stay "" even if the reply carries them.
     */
    public String user_name = "";
    public String user_age = "";
    
    /**
     * Both excpt fields keep the same key in get_room_by_id and in toDict.
     */
    public String excpt1 = "";
    public String excpt2 = "";

    public String r_inst_external_lnk = "";

    /**
     * The only numeric field. It is read with optInt, so "12" becomes 12, and a missing or
     * unparseable value becomes 0.
     */
    public int c_dwn_val = 0;


    /**
     * Joins the lines without their terminators and decodes with the platform default charset. The
     * stream is closed only after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Builds a new JSONObject from thirteen fields on each call. Eight keys match those
     * get_room_by_id reads; title, key, lat, lng and epid do not. Its output therefore has a
     * different shape from the server reply.
     */
    public JSONObject toDict(){

        JSONObject lo = new JSONObject();
        try {
            lo.put("uuid", uuid);
            lo.put("title", room_title);
            lo.put("key", room_uid);
            lo.put("lat", r_inst_lat);
            lo.put("lng", r_inst_lng);
            lo.put("epid", r_inst_end_points_node);

            lo.put("r_grp", r_grp);
            lo.put("r_tag", r_tag);
            lo.put("r_categ", r_categ);
            lo.put("r_acc_l_r", r_acc_l_r);
            lo.put("r_aud_oly", is_audio_only);
            lo.put("excpt1", excpt1);
            lo.put("excpt2", excpt2);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return lo ;

    }


   /**
    * Fetches one room instance by id. This never returns null: with no current uid, a failed
    * request, or an empty body, you get a new Live_Room whose fields are all empty, and for a
    * failed request or body a toast tells the user. Callers that open the room check autocoding.
    */
   public static Live_Room get_room_by_id(Context c, String id, boolean with_u_info){

        Live_Room r = new Live_Room();
        String user_creadted_uid = helper_functions.get_current_uid(c);

        // With no current user id, no request is sent and no toast is shown.
        if (user_creadted_uid.equalsIgnoreCase("") == false) {

            try {
                helper_functions.get_current_room_uid(c);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_inst_by_id");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Turns %, space and + in the device name into underscores; for example "A b+c%"
                // becomes "A_b_c_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));

                nameValuePairs.add(new BasicNameValuePair("l_i_id", id));

                // q_s is always sent, as the fixed string "get_room_by_id". guinf is added only
                // when with_u_info is true, so the form has eight or nine fields.
                nameValuePairs.add(new BasicNameValuePair("q_s", "get_room_by_id"));
                if (with_u_info){
                    nameValuePairs.add(new BasicNameValuePair("guinf", "yes"));
                }

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");

                httppost.setEntity(form);
                // Blocks until the reply arrives. The body is read whatever the HTTP status is.
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    String Content = Live_Room.convertInputStreamToString(inputStream);


                    if (Content != null) {
                        try {
                            if (Content.equalsIgnoreCase("") == false) {


                                // A body that is not a JSON array throws JSONException. The inner
                                // catch takes it, r stays empty, and the toast below fires.
                                JSONArray recevied_rooms = new JSONArray(Content);


                                //receive room details


                                JSONObject serv_room = recevied_rooms.optJSONObject(0);

                                // Only the first array element is used; further rooms are ignored.
                                // An empty array or a non-object first element gives null from
                                // optJSONObject, so this call throws NullPointerException into the
                                // outer catch and leaves r empty.
                                r.autocoding = serv_room.optString("autocoding");

                                r.uuid = serv_room.optString("uuid");
                                r.room_title = serv_room.optString("room_title");
                                r.room_uid = serv_room.optString("room_uid");
                                r.r_acc_l_r = serv_room.optString("r_acc_l_r");
                                r.is_audio_only = serv_room.optString("r_aud_oly");
                                r.r_categ = serv_room.optString("r_categ");
                                r.r_grp = serv_room.optString("r_grp");
                                r.r_inst_country = serv_room.optString("r_inst_country");
                                r.r_inst_end_points_node = serv_room.optString("r_inst_end_points_node");
                                r.r_inst_end_stamp = serv_room.optString("r_inst_end_stamp");
                                r.r_inst_ip = serv_room.optString("r_inst_ip");
                                r.r_inst_lat = serv_room.optString("r_inst_lat");
                                r.r_inst_lng = serv_room.optString("r_inst_lng");
                                r.r_inst_scope = serv_room.optString("r_inst_scope");
                                r.r_inst_start_stamp = serv_room.optString("r_inst_start_stamp");
                                r.r_tag = serv_room.optString("r_tag");
                               
                                r.r_inst_live_guest_share = serv_room.optString("r_inst_live_guest_share");
                                r.r_inst_live_guest_diamonds_to_accept = serv_room.optString("r_inst_live_guest_diamonds_to_accept");
                                r.r_inst_live_guest_minimum_seconds_to_redeem = serv_room.optString("r_inst_live_guest_minimum_seconds_to_redeem");
                                r.r_inst_live_guest_diamonds_to_go_private = serv_room.optString("r_inst_live_guest_diamonds_to_go_private");

                                r.r_i_down_pi = serv_room.optString("r_i_down_pi");
                                r.r_i_on_since = serv_room.optString("r_i_on_since");

                                r.r_inst_viewers_c = serv_room.optString("r_inst_viewers_c");
                                r.r_inst_likes_c = serv_room.optString("r_inst_likes_c");

                                r.r_inst_dist = serv_room.optString("r_inst_dist");
                                r.related_insts = serv_room.optString("related_insts");

                                r.excpt1 = serv_room.optString("excpt1");
                                r.excpt2 = serv_room.optString("excpt2");

                                r.r_inst_external_lnk = serv_room.optString("r_inst_external_lnk");
                                // optInt also parses numeric strings, so "12" gives 12 and "12.9"
                                // gives 12. A missing key or "abc" gives 0.
                                r.c_dwn_val = serv_room.optInt("c_dwn_val");

                                // The same flag that added guinf to the request decides whether
                                // these two fields are copied.
                                if (with_u_info){
                                    r.user_name = serv_room.optString("user_name");
                                    r.user_age = serv_room.optString("user_age");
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
            // A failed request or a reply with no room leaves r empty; the user is told.
            if (r.autocoding.equalsIgnoreCase("")) {
                // Captures the application context, so the posted Runnable holds no reference to
                // the caller's Context. Posting to the main looper shows the toast on the UI
                // thread from whatever thread this runs on.
                final Context app = c.getApplicationContext();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(app, R.string.str_make_sure_you_have_an_active_internet_connection, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }


        return  r;
    }

}
