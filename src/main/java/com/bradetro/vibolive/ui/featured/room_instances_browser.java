/*
 * Lists room instances that match a filter passed in the intent extras. onCreate reads the filter,
 * sets the header icon by filter type and the header title, then calls load_filterd_rooms. That
 * method sizes the grid and, on a worker thread, calls get_list_of_vibo_live_rooms, which posts
 * the user, device, location and filter fields to the comm server and turns the returned JSON
 * array into Live_Room objects. Back on the UI thread, room_instances_browser_adapter is set with
 * that list. The b_filter fields are shared with the request builder, and _list_of_rooms_instances
 * is written by the worker and read for load-more paging.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.room_instances_browser_adapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class room_instances_browser extends Activity{
    RecyclerView rooms_grd;
    RecyclerView.Adapter rooms_adapter;
    /**
     * Assigned by the worker thread; when isloadmore is true its last element is the paging
     * anchor.
     */
    ArrayList<Live_Room> _list_of_rooms_instances;

    /**
     * Sent to the server as fltr, fltrp1 and fltrp2; b_filter_param2 keeps its empty default in
     * this class.
     */
    String b_filter="";
    String b_filter_param1="";
    String b_filter_param2="";
    String b_filter_param1_display="";
    String b_param1_img_source="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.room_instances_browser);

        // The intent must carry extras, and b_filter must be non-null because it is dereferenced
        // in the checks below.
        b_filter=getIntent().getExtras().getString("b_filter");
        b_filter_param1=getIntent().getExtras().getString("b_filter_param1");
        b_filter_param1_display=getIntent().getExtras().getString("b_filter_param1_display");
        b_param1_img_source=getIntent().getExtras().getString("b_param1_img_source");

        SimpleDraweeView img_room_icon = (SimpleDraweeView) findViewById(R.id.img_room_icon);

        // The four filter checks are independent ifs; any other b_filter value leaves the header
        // icon unset.
        if(b_filter.equalsIgnoreCase("by_category")==true)
        {
            // For by_category the extra is a URL, and every "cat_icn_trans" in it becomes
            // "cat_whity_icn_trans", e.g. .../cat_icn_trans/x.png becomes
            // .../cat_whity_icn_trans/x.png.
            b_param1_img_source=b_param1_img_source.replace("cat_icn_trans","cat_whity_icn_trans");
            img_room_icon.setImageURI(Uri.parse(b_param1_img_source));
        }

        if(b_filter.equalsIgnoreCase("by_country")==true)
        {
            // For by_country the extra is a drawable name, e.g. "BR" becomes "br", and its id is
            // turned into a res: URI that the SimpleDraweeView loads locally.
            int country_drawable_id = getResources()
                    .getIdentifier(b_param1_img_source.toLowerCase(), "drawable", getPackageName());
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(country_drawable_id)).build();
            img_room_icon .setImageURI(uri);
        }

        if(b_filter.equalsIgnoreCase("hot_live")==true)
        {
            // hot_live looks up its icon in mipmap rather than drawable.
            int pro_drawable_id = getResources()
                    .getIdentifier(b_param1_img_source.toLowerCase(), "mipmap", getPackageName());
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(pro_drawable_id)).build();
            img_room_icon .setImageURI(uri);
        }

        // vibo_channels resolves its icon exactly as hot_live does.
        if(b_filter.equalsIgnoreCase("vibo_channels")==true)
        {
            int pro_drawable_id = getResources()
                    .getIdentifier(b_param1_img_source.toLowerCase(), "mipmap", getPackageName());
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(pro_drawable_id)).build();
            img_room_icon .setImageURI(uri);
        }



        TextView lbl_browser_header_title = (TextView) findViewById(R.id.lbl_browser_header_title);
        lbl_browser_header_title.setText(b_filter_param1_display);

        RelativeLayout dv_header_back = (RelativeLayout) findViewById(R.id.dv_header_back);
        dv_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runs after the header views are set; the room list arrives later, asynchronously.
        load_filterd_rooms();



    }

    public void load_filterd_rooms()
    {
        rooms_grd = (RecyclerView) findViewById(R.id.rooms_grid);
        rooms_grd.setHasFixedSize(true);
        boolean is_tablet=false;
        // Tablets get a 4-column grid, other devices 2 columns.
        is_tablet = helper_functions.isTablet(this);

        if(is_tablet){
            rooms_grd.setLayoutManager(new GridLayoutManager(this, 4));
        }else{
            rooms_grd.setLayoutManager(new GridLayoutManager(this, 2) );
        }

        // The HTTP request runs on a worker thread because Android does not allow network calls on
        // the main thread.
        new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    // isloadmore is false, so no l_l_id is sent and the server is asked for the
                    // first page.
                    _list_of_rooms_instances=get_list_of_vibo_live_rooms(room_instances_browser.this,true,false);

                    // Adapters and views must be touched on the UI thread, so setting the adapter
                    // is posted there.
                    room_instances_browser.this.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            rooms_adapter = new room_instances_browser_adapter(_list_of_rooms_instances,rooms_grd);
                            rooms_grd.setAdapter(rooms_adapter);

                        }
                    });


                }
                catch (Exception e)
                {
                    // If anything here throws, the grid is left without an adapter and shows
                    // nothing.
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Never returns null: the list is empty when there is no current uid, the request throws, or
     * the body is empty or not a JSON array, and it is partial if a malformed entry stops the
     * loop.
     */
    public  ArrayList<Live_Room> get_list_of_vibo_live_rooms(Context c, boolean isrefresh, boolean isloadmore)
    {

        String user_creadted_uid= helper_functions.get_current_uid(c);
        ArrayList<Live_Room> list_of_rooms = new ArrayList<Live_Room>();
        // With no logged-in uid no request is made, and the empty list is returned.
        if(!user_creadted_uid.equalsIgnoreCase(""))
        {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_fltrd_r_insts");
                // 11 is only the initial capacity; eleven pairs are always added, plus l_l_id when
                // loading more.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // "%", " " and "+" become "_" in the device name, e.g. "Pixel 3+" becomes
                // "Pixel_3_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));


                nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));

                nameValuePairs.add(new BasicNameValuePair("fltr", b_filter));
                nameValuePairs.add(new BasicNameValuePair("fltrp1", b_filter_param1));
                nameValuePairs.add(new BasicNameValuePair("fltrp2", b_filter_param2));
                if(isloadmore==true)
                {
                    // Page after the last room already loaded
                    Live_Room latest_record= _list_of_rooms_instances.get(_list_of_rooms_instances.size()-1);
                    // Requires a non-empty _list_of_rooms_instances; if it is empty, get(size-1)
                    // throws, the outer catch handles it, and the method returns an empty list.
                    String str_latest_loaded_record_id=latest_record.autocoding;
                    nameValuePairs.add(new BasicNameValuePair("l_l_id",str_latest_loaded_record_id));

                }

                // The fields are sent as a UTF-8 URL-encoded form body.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");

                httppost.setEntity(form);
                // The body is read and parsed whatever the HTTP status code.
                HttpResponse resp = httpclient.execute(httppost);
                InputStream inputStream = resp.getEntity().getContent();
                String Content = "";
                if (inputStream != null) {
                    Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            if (!Content.equalsIgnoreCase("")) {

                                // The body must be a JSON array of room objects; an empty array
                                // yields no rooms.
                                JSONArray recevied_rooms = new JSONArray(Content);

                                // The bound i <= length-1 visits indexes 0 to length-1, the same
                                // as i < length.
                                for (int i = 0; i <= recevied_rooms.length() - 1; i++) {
                                    // optJSONObject returns null for an entry that is not an
                                    // object; the optString call below then throws, the outer
                                    // catch handles it, and the rooms added so far are returned.
                                    JSONObject serv_room = recevied_rooms.optJSONObject(i);
                                    Live_Room r = new Live_Room();

                                    // optString returns "" for missing keys, so absent fields
                                    // become empty strings rather than null.
                                    r.autocoding = serv_room.optString("autocoding");
                                    r.uuid = serv_room.optString("uuid");
                                    r.room_title = serv_room.optString("room_title");
                                    r.room_uid = serv_room.optString("room_uid");
                                    r.r_acc_l_r = serv_room.optString("r_acc_l_r");
                                    // The server key is r_aud_oly, but the value is stored in
                                    // is_audio_only.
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

                                    // Kept as a string; hot_live_Adapter shows it directly as the
                                    // viewer count.
                                    r.r_inst_viewers_c = serv_room.optString("r_inst_viewers_c");
                                    r.r_inst_likes_c = serv_room.optString("r_inst_likes_c");

                                    r.r_inst_dist = serv_room.optString("r_inst_dist");
                                    r.related_insts = serv_room.optString("related_insts");
                                    r.excpt1 = serv_room.optString("excpt1");
                                    r.excpt2 = serv_room.optString("excpt2");
                                    r.r_inst_external_lnk = serv_room.optString("r_inst_external_lnk");


                                    list_of_rooms.add(r);
                                }

                            }
                        } catch (JSONException e) {
                            // Only the JSONArray parse of the whole body throws this, so the list
                            // is still empty at this point.
                            e.printStackTrace();

                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Network, stream and per-entry failures land here, and the rooms collected so far
                // are kept.
                e.printStackTrace();
            }
        }

        // Runs on the calling thread; load_filterd_rooms calls it off the UI thread.
        return  list_of_rooms ;
    }


}
