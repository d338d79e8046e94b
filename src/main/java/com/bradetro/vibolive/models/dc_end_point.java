/*
 * Second static endpoint set shaped like bc_end_point, with its own name, RTMP and node hosts but
 * the same comm and media server values; fields are public and reassignable.
 */
package com.bradetro.vibolive.models;

public class dc_end_point {

    public static String end_p_autocoding  = "0";
    public static String end_p_name = "rtmp_srs_2";
    public static String  end_p_rtmpPushUrl = "rtmp://203.0.113.12/live/";
    public static String  end_p_rtmpPlayUrl = "rtmp://203.0.113.12/live/";
    public static String  end_p_node_serverUrl="http://203.0.113.13:3000";
    public static String  end_p_comm_server="http://comm-server.example";
    public static String  end_p_pix_server="http://media-server.example";
    public static String  end_p_pix_cdn_server="http://media-server.example";
}
