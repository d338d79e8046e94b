/*
 * Reads a room key and a user's share from server JSON.
 */
package com.bradetro.vibolive.models;

import org.json.JSONObject;

public class gift_user_share {
    public String roomKey = "";
    public  String usr_share="";


    public gift_user_share(JSONObject serv_live_user) {
        this.roomKey = serv_live_user.optString("p_key");
        String p_val = serv_live_user.optString("p_val");
        // Limit -1 keeps empty parts, so an empty p_val still yields one element; 12~a gives share
        // 12.
        String[]  prams_split = p_val.split("~", -1);

        this.usr_share = prams_split[0];

    }


}
