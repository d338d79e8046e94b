/*
 * Models a user profile as serializable public string fields plus an optional
 * Live_User_Statistics, and loads one from the server. The constructors fill different amounts:
 * nothing, only autocoding from a string or from a JSON "uuid", or every field from a JSON object,
 * including a nested u_statistics object with its u_top_fans array. get_user_by_id posts the
 * current user, device, target id and language, reads the body with convertInputStreamToString,
 * and passes the first element of the JSON array to the full constructor. Each failure path
 * returns the empty user the method creates at its start.
 */
package com.bradetro.vibolive.models;

import android.content.Context;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;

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

public class Live_User implements Serializable {
    /**
     * What lands here depends on the constructor: the raw string argument, the JSON "uuid" value,
     * or the JSON "autocoding" value.
     */
    public String autocoding = "";
    public String dev_uuid = "";
    public String room_uid = "";
    public String dev_country = "";
    public String dev_ip = "";
    public String dev_reg_stamp = "";
    public String last_lat = "";
    public String last_long = "";
    public String user_agreed = "";
    public String user_agreement_date = "";
    public String user_room_name = "";
    public String user_status = "";
    public String room_water_mark = "";

    public String user_full_name = "";
    public String user_email = "";
    public String user_phone_number = "";
    public String user_instagram = "";
    public String user_facebook = "";
    public String user_named_room = "";
    public String user__coins_to_dollars_conversion_rate = "";
    public String user_type = "";
    public String user_grp_id = "";
    public String user_gender = "";

    public String user_room_tag = "";
    public String user_room_cat = "";
    public String user_room_allow_live_guests = "";

    public String user_dob = "";
    public String user_room_live_guest_share = "";
    public String user_room_live_guest_diamonds_to_accept = "";
    public String user_room_live_guest_minimum_seconds_to_redeem = "";
    public String user_room_live_guest_diamonds_to_go_private = "";
    public String user_live_status = "";
    public String user_last_seen  = "";
    public String user_g_uid  = "";
    public String user_bio  = "";
    public String user_age  = "";
    public String user_zod  = "";

    /**
     * Stays null unless the full constructor finds a u_statistics object in the reply and fills it
     * without an exception.
     */
    public Live_User_Statistics u_statistics = null ;

    public String itm_r_inst_id = "";
    public String itm_viewes_cnt = "";
    public boolean itm_isfollowed = false ;
    public String itm_r_r_c_inst_id = "";

    /**
     * Starts at -1 in every constructor, through this initializer.
     */
    public int coll_index = -1 ;

    /**
     * Sets every string field to "" and u_statistics to null, as their initializers already do.
     * itm_viewes_cnt, itm_isfollowed and coll_index keep their initial "", false and -1.
     */
    public Live_User(){
        autocoding = "";
        dev_uuid = "";
        room_uid = "";
        dev_country = "";
        dev_ip = "";
        dev_reg_stamp = "";
        last_lat = "";
        last_long = "";
        user_agreed = "";
        user_agreement_date = "";
        user_room_name = "";
        user_live_status = "";
        user_status = "";
        room_water_mark = "";

        user_full_name = "";
        user_email = "";
        user_phone_number = "";
        user_instagram = "";
        user_facebook = "";
        user_named_room = "";
        user__coins_to_dollars_conversion_rate = "";
        user_type = "";
        user_grp_id = "";
        user_gender = "";

        user_room_tag = "";
        user_room_cat = "";
        user_room_allow_live_guests = "";

        user_dob = "";
        user_room_live_guest_share = "";
        user_room_live_guest_diamonds_to_accept = "";
        user_room_live_guest_minimum_seconds_to_redeem = "";
        user_room_live_guest_diamonds_to_go_private = "";
        user_last_seen  = "";
        user_g_uid  = "";
        user_bio  = "";
        user_age  = "";
        user_zod  = "";
        u_statistics = null ;

        itm_r_inst_id = "";
        itm_r_r_c_inst_id = "";

    }
    /**
     * Only autocoding takes the argument; every other field keeps its default.
     */
    public Live_User(String serv_live_user){
        autocoding = serv_live_user;

    }
    /**
     * Copies the object's "uuid" value, not "autocoding", into autocoding. A missing key gives "",
     * and a null object throws NullPointerException.
     */
    public Live_User(JSONObject serv_live_user){
        autocoding = serv_live_user.optString("uuid");

    }
    /**
     * The overload that copies every field. Each key is read with optString, so a missing key
     * gives "". A null object throws NullPointerException at the first read.
     */
    public Live_User(JSONObject serv_live_user , boolean all){



        autocoding = serv_live_user.optString("autocoding");
        dev_uuid = serv_live_user.optString("dev_uuid");

        room_uid = serv_live_user.optString("room_uid");

        dev_country = serv_live_user.optString("dev_country");
        dev_ip = serv_live_user.optString("dev_ip");
        dev_reg_stamp = serv_live_user.optString("dev_reg_stamp");

        // Kept as the text optString returns, so a numeric JSON value such as 12.5 is stored as
        // "12.5".
        last_lat  = serv_live_user.optString("last_lat");
        last_long  = serv_live_user.optString("last_long");

        user_agreed  = serv_live_user.optString("user_agreed");
        user_agreement_date  = serv_live_user.optString("user_agreement_date");
        user_room_name  = serv_live_user.optString("user_room_name");
        user_live_status  = serv_live_user.optString("user_live_status");

        user_status  = serv_live_user.optString("user_status");
        room_water_mark  = serv_live_user.optString("room_water_mark");

        user_full_name  = serv_live_user.optString("user_full_name");
        user_email  = serv_live_user.optString("user_email");
        user_phone_number  = serv_live_user.optString("user_phone_number");
        user_instagram  = serv_live_user.optString("user_instagram");

        user_facebook  = serv_live_user.optString("user_facebook");
        user_named_room  = serv_live_user.optString("user_named_room");
        user__coins_to_dollars_conversion_rate  = serv_live_user.optString("user__coins_to_dollars_conversion_rate");

        user_type  = serv_live_user.optString("user_type");
        user_grp_id  = serv_live_user.optString("user_grp_id");
        user_gender  = serv_live_user.optString("user_gender");

        user_room_tag  = serv_live_user.optString("user_room_tag");
        user_room_cat  = serv_live_user.optString("user_room_cat");
        user_room_allow_live_guests  = serv_live_user.optString("user_room_allow_live_guests");

        user_dob  = serv_live_user.optString("user_dob");
        user_room_live_guest_share  = serv_live_user.optString("user_room_live_guest_share");
        user_room_live_guest_diamonds_to_accept  = serv_live_user.optString("user_room_live_guest_diamonds_to_accept");
        user_room_live_guest_minimum_seconds_to_redeem  = serv_live_user.optString("user_room_live_guest_minimum_seconds_to_redeem");
        user_room_live_guest_diamonds_to_go_private  = serv_live_user.optString("user_room_live_guest_diamonds_to_go_private");
        user_last_seen  = serv_live_user.optString("user_last_seen");
        user_g_uid  = serv_live_user.optString("user_g_uid");
        user_bio  = serv_live_user.optString("user_bio");
        user_age  = serv_live_user.optString("user_age");
        user_zod  = serv_live_user.optString("user_zod");


        itm_r_inst_id = serv_live_user.optString("itm_r_inst_id");
        itm_r_r_c_inst_id = serv_live_user.optString("itm_r_r_c_inst_id");
        
        
        // The try exists for jArray.getString, the one call here that declares JSONException. If
        // it throws, u_statistics stays null because it is assigned only after the whole block,
        // while the top-level fields set above are kept.
        try {
            JSONObject serv_u_statistics = serv_live_user.optJSONObject("u_statistics");
            if (serv_u_statistics != null) {

                Live_User_Statistics live_user_statistics = new Live_User_Statistics() ;
                live_user_statistics.u_lks_cnt = serv_u_statistics.optString("u_lks_cnt");
                live_user_statistics.u_cns_bal = serv_u_statistics.optString("u_cns_bal");
                live_user_statistics.u_diam_bal = serv_u_statistics.optString("u_diam_bal");
                live_user_statistics.u_fns_cnt  = serv_u_statistics.optString("u_fns_cnt");
                live_user_statistics.u_lvl  = serv_u_statistics.optString("u_lvl");
                live_user_statistics.u_snt_gft  = serv_u_statistics.optString("u_snt_gft");
                live_user_statistics.u_rcvd_gft  = serv_u_statistics.optString("u_rcvd_gft");

                // u_top_fans is replaced only when the key holds an array; otherwise it keeps
                // whatever Live_User_Statistics sets it to.
                if (serv_u_statistics.optJSONArray("u_top_fans") != null){
                    live_user_statistics.u_top_fans = new ArrayList<String>();
                    JSONArray jArray = serv_u_statistics.optJSONArray("u_top_fans");
                    if (jArray != null) {
                        for (int j = 0; j < jArray.length(); j++) {
                            // Elements are added in order and converted to strings by getString,
                            // so [7,"ab"] gives "7" and "ab".
                            live_user_statistics.u_top_fans.add(jArray.getString(j));
                        }
                    }
                }

                u_statistics = live_user_statistics ;
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        
        
    }

    /**
     * Builds its result from the first element of the returned array using the full constructor.
     * It never returns null. With no current uid, a failed request or an unparseable body, it
     * returns the all-empty user from the no-arg constructor, and unlike get_room_by_id it shows
     * no toast.
     */
    public static Live_User get_user_by_id(Context c, String id, boolean with_statstics_info){

        Live_User lu = new Live_User();
        String user_creadted_uid = helper_functions.get_current_uid(c);

        if (user_creadted_uid.equalsIgnoreCase("") == false) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_inf_b_id");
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
                // The language comes from GlobalVars.get_lang for this context. Including gsinf,
                // the form carries up to nine fields.
                nameValuePairs.add(new BasicNameValuePair("lang", GlobalVars.get_lang(c)));
                
                
                if (with_statstics_info){
                    nameValuePairs.add(new BasicNameValuePair("gsinf", "yes"));
                }
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");

                httppost.setEntity(form);
                // Blocks until the reply arrives. The body is read whatever the HTTP status is.
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    String Content = Live_User.convertInputStreamToString(inputStream);


                    if (Content != null) {
                        try {
                            if (Content.equalsIgnoreCase("") == false) {


                                // A body that is not a JSON array throws JSONException, and the
                                // inner catch leaves lu as the empty user.
                                JSONArray recevied_users = new JSONArray(Content);


                                JSONObject serv_user = recevied_users.optJSONObject(0);
                                // lu changes only after the constructor returns. If serv_user is
                                // null, from an empty array or a non-object first element, the
                                // NullPointerException reaches the outer catch and lu stays empty.
                                // Elements after the first are ignored.
                                lu = new Live_User(serv_user ,true );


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



        return  lu;
    }


    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Joins the lines without their terminators and decodes with the platform default charset.
        // The stream is closed after the last line.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }
}
