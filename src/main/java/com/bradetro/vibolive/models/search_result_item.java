/*
 * Plain search result record: identity, status, room and profile fields held as strings defaulting
 * to empty, and two follow flags defaulting to false.
 */
package com.bradetro.vibolive.models;

public class search_result_item {

    public    String itm_autocoding ="";
    public    String  itm_uid  ="";
    public    String  itm_name  ="";
    public    String  itm_status  ="";
    public    String  itm_r_inst_id  ="";
    public    String  itm_room_uuid  ="";
    public    String  itm_gender  ="";
    public    String  itm_level  ="";
    public    String  itm_country  ="";

    public    boolean   isfollowed = false;
    public    String  itm_viewes_cnt  ="";
    public    boolean   itm_isfollower = false;
}
