/*
 * Per-user status strings for app actions, one per action, plus an admin message string and an
 * integer c_dwn_val.
 */
package com.bradetro.vibolive.models;

public class User_Server_Rules_Status {
    public  String GO_LIVE_STATUS="";
    public  String GO_RANDOM_CALLS_STATUS="";
    public  String WATCHING_A_ROOM_STATUS="";
    public  String REPORTING_A_USER_STATUS="";
    public  String WATCHING_A_PROFILE_STATUS="";
    public  String COMMENTING_A_ROOM_STATUS="";
    public  String SENDING_A_GIFT_STATUS="";
    public  String FOLLOW_A_USER_STATUS="";
    public  String GET_MORE_DIAMONDS_STATUS="";
    public  String SENDING_A_FEEDBACK_STATUS="";

    public String QUICK_FIX_ADMIN_MESSAGE="";
    public int c_dwn_val=60;


    /**
     * Sets every status and the admin message to OK and c_dwn_val to 60, replacing the
     * empty-string field defaults, so a fresh object reports OK for every action.
     */
    public  User_Server_Rules_Status(){
        GO_LIVE_STATUS="OK";
        GO_RANDOM_CALLS_STATUS="OK";
        WATCHING_A_ROOM_STATUS="OK";
        REPORTING_A_USER_STATUS="OK";
        WATCHING_A_PROFILE_STATUS="OK";
        COMMENTING_A_ROOM_STATUS="OK";
        SENDING_A_GIFT_STATUS="OK";
        FOLLOW_A_USER_STATUS="OK";
        GET_MORE_DIAMONDS_STATUS="OK";
        SENDING_A_FEEDBACK_STATUS="OK";
        QUICK_FIX_ADMIN_MESSAGE="OK";
        c_dwn_val=60;
    }

}
