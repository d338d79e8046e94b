/*
 * Builds the featured screen as a RelativeLayout that fills five rows: recently joined users,
 * categories, hot live rooms, channel rooms and countries. The host must assign the public
 * activity field and then call init_gui. init_gui wires each row's "more" button to a browser
 * activity and then calls the five fill methods. Three of those methods fetch their lists by HTTP
 * POST on a new background thread and pass the result to activity.runOnUiThread, where the adapter
 * is built. Categories and countries load synchronously from local helpers. The fetch methods
 * catch network and JSON failures inside their try blocks and return an empty list instead of
 * throwing.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.category;
import com.bradetro.vibolive.ui.countrypicker.Country;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///############################################################################
public class Featured_View extends RelativeLayout {
///############################################################################

    private static final String TAG = "featured_view";
    /**
     * Assigned by each constructor, either directly or through init; used for string lookups,
     * intents and adapter creation.
     */
    public Context context;
    /**
     * Not assigned anywhere in this class, so the host must set it before init_gui. The click
     * handlers, the horizontal layout managers and the background threads all use it.
     */
    public Activity activity;

    /**
     * Stays null until the background fetch in fill_recently_joined finishes and the adapter is
     * posted on the UI thread.
     */
    RecyclerView.Adapter recently_joined_adapter;
    RecyclerView.LayoutManager recently_joined_layoutmanager;
    RecyclerView recently_joined_recyclerView;

    /**
     * Unlike the network-backed rows, this adapter is set synchronously inside fill_categories.
     */
    RecyclerView.Adapter categories_adapter;
    RecyclerView.LayoutManager categories_layoutmanager;
    RecyclerView categories_recyclerview;

    /**
     * Set only on the UI thread after get_hot_live returns; null before that.
     */
    RecyclerView.Adapter hot_live_adapter;
    RecyclerView.LayoutManager hot_live_layoutmanager;
    RecyclerView hot_live_recyclerview;

    /**
     * Set only on the UI thread after get_vibo_channels returns; null before that.
     */
    RecyclerView.Adapter vibo_channels_adapter;
    RecyclerView.LayoutManager vibo_channels_layoutmanager;
    RecyclerView vibo_channels_recyclerview;

    /**
     * Filled synchronously by fill_countries with the full country list.
     */
    RecyclerView.Adapter country_region_adapter;
    RecyclerView.LayoutManager country_region_layoutmanager;
    RecyclerView country_region_recyclerview;

//###################################################################################
    public Featured_View(Context _context) {
//###################################################################################
        super(_context);
        // Only stores the context. The layout is inflated only by the two constructors that call
        // init.
        this.context = _context;
    }

//###################################################################################
    public Featured_View(Context context, AttributeSet attrs) {
//###################################################################################
        super(context, attrs);
        // The layout is inflated here, so the child views exist before init_gui looks them up.
        init(context);
    }
//###################################################################################
    public Featured_View(Context context, AttributeSet attrs, int defStyle) {
//###################################################################################
        super(context, attrs, defStyle);
        init(context);
    }
//###################################################################################
    private void init(Context _context) {
//###################################################################################
        this.context = _context;
        // Inflates with this view as the root, so the ids used in init_gui and the fill methods
        // are found through findViewById on this view.
        View.inflate(context, R.layout.featured_view, this);
    }



//###################################################################################
    public void init_gui() {
//###################################################################################
        LinearLayout btn_more_recently_joined = (LinearLayout)findViewById(R.id.btn_more_recently_joined);
        btn_more_recently_joined.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // The filter string goes through verbatim, so the receiving activity must compare
                // against exactly this value. The display extra carries a localized title.
                Intent i = new Intent(context, vibo_users_browser.class);

                i.putExtra("b_filter","recenly_joined");
                i.putExtra("b_filter_param1_display", context.getString(R.string.str_recently_joined) );
                activity.startActivity(i);
            }
        });

//###################################################################################
        LinearLayout btn_more_broadcasting = (LinearLayout)findViewById(R.id.btn_more_broadcasting_cat);
        btn_more_broadcasting.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The categories browser is opened with no extras; it loads its own list.
                Intent i = new Intent(context, categories_browser.class);
                activity.startActivity(i);
            }
        });

        LinearLayout btn_more_countries = (LinearLayout)findViewById(R.id.btn_more_count_reg);
        btn_more_countries.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(context, country_region.class);
                activity.startActivity(i);
            }
        });

        LinearLayout btn_more_hot_live = (LinearLayout)findViewById(R.id.btn_more_hot_live);
        btn_more_hot_live.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Opens the room browser with filter "hot_live". The channels button below opens
                // the same activity and differs only in its extras.
                Intent i = new Intent(context, room_instances_browser.class);

                i.putExtra("b_filter","hot_live");
                i.putExtra("b_param1_img_source","ml_header_extension");
                i.putExtra("b_filter_param1_display", context.getString(R.string.str_hot_live) );
                i.putExtra("b_param1_img_source","whity_hot_live" );
                activity.startActivity(i);
            }
        });

        LinearLayout btn_more_vibo_channels = (LinearLayout)findViewById(R.id.btn_more_vibo_channels);
        btn_more_vibo_channels.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Same target activity as the hot live button, selected by the "vibo_channels"
                // filter value.
                Intent i = new Intent(context, room_instances_browser.class);
                i.putExtra("b_filter","vibo_channels");
                i.putExtra("b_param1_img_source","ml_header_extension");
                i.putExtra("b_filter_param1_display", context.getString(R.string.str_maj_chan) );

                activity.startActivity(i);

            }
        });

        // Categories and countries are filled by the time init_gui returns. The three threaded
        // rows attach their adapters later, in no fixed order.
        fill_recently_joined();
        fill_categories();
        fill_hot_live();
        fill_vibo_channels();

        fill_countries();
    }
//###################################################################################
    private void fill_countries() {
//###################################################################################
        this.country_region_recyclerview = (RecyclerView) findViewById(R.id.recycler_view_count_reg);
        this.country_region_recyclerview.setHasFixedSize(true);

        // Five columns, so for example 12 countries lay out as rows of 5, 5 and 2.
        RecyclerView.LayoutManager region_gridLayoutManager = new GridLayoutManager(this.context , 5);
        this.country_region_recyclerview.setLayoutManager(region_gridLayoutManager);

        // Uses the same adapter class and country list as the country_region activity, so the row
        // and the full screen show the same grid.
        this.country_region_adapter = new c_r_Adapter(this.context, this.activity , Country.getAllCountries());
        country_region_recyclerview.setAdapter(this.country_region_adapter);
    }

//###################################################################################
    public void fill_recently_joined() {
//###################################################################################
        recently_joined_recyclerView = (RecyclerView)findViewById(R.id.recycler_view_recently);
        recently_joined_recyclerView.setHasFixedSize(true);
        // Uses activity rather than context, so activity must already be set when this runs.
        recently_joined_layoutmanager = new LinearLayoutManager(this.activity , LinearLayoutManager.HORIZONTAL, false);
        recently_joined_recyclerView.setLayoutManager(recently_joined_layoutmanager);

        // The network call runs off the main thread, because Android rejects network I/O there.
        // The adapter is then created through runOnUiThread, because views may only be changed on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final  ArrayList<Live_User> _joined_users = get_list_of_recently_joined(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            recently_joined_adapter = new recently_joined_Adapter(context, activity, _joined_users);
                            recently_joined_recyclerView.setAdapter(recently_joined_adapter);
                        }
                    });
                } catch (Exception ex) {
                    // Any exception that escapes the fetch or the post is only logged, and the row
                    // is left without an adapter.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

//###################################################################################
    public void fill_categories() {
//###################################################################################
        this.categories_recyclerview = (RecyclerView)findViewById(R.id.recycler_view_broadcasting);
        this.categories_recyclerview.setHasFixedSize(true);
        this.categories_layoutmanager = new LinearLayoutManager(this.activity ,  LinearLayoutManager.HORIZONTAL, false);
        this.categories_recyclerview.setLayoutManager(this.categories_layoutmanager);

        // Read synchronously on the calling thread, unlike the three network-backed rows.
        ArrayList<category> list__of_categories = helper_functions.get_categories(this.context,true);
        // This adapter takes only the activity, with no separate context argument.
        this.categories_adapter = new categories_Adapter(this.activity, list__of_categories);
        this.categories_recyclerview.setAdapter(this.categories_adapter);
    }

//###################################################################################
    public void fill_hot_live() {
//###################################################################################
        this.hot_live_recyclerview = (RecyclerView)findViewById(R.id.recycler_view_hotlive);
        this.hot_live_recyclerview.setHasFixedSize(true);
        this.hot_live_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.hot_live_recyclerview.setLayoutManager(this.hot_live_layoutmanager);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Follows the same background-fetch, UI-thread-attach pattern as
                    // fill_recently_joined.
                    final  ArrayList<Live_Room> _hot_live_users = get_hot_live(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hot_live_adapter = new hot_live_Adapter(context, activity, _hot_live_users);
                            hot_live_recyclerview.setAdapter(hot_live_adapter);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    //###################################################################################
    public void fill_vibo_channels() {
    //###################################################################################
        final LinearLayout dv_featured_vibo_channels = (LinearLayout)findViewById(R.id.dv_featured_vibo_channels);
        this.vibo_channels_recyclerview = (RecyclerView)findViewById(R.id.vibo_channels_RecyclerView);
        this.vibo_channels_recyclerview.setHasFixedSize(true);
        this.vibo_channels_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.vibo_channels_recyclerview.setLayoutManager(this.vibo_channels_layoutmanager);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final  ArrayList<Live_Room> _vibo_channels = get_vibo_channels(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            vibo_channels_adapter = new vibo_channels_Adapter(context,activity ,_vibo_channels);
                            vibo_channels_recyclerview.setAdapter(vibo_channels_adapter);
                            // An empty list hides the section. The list is also empty when no user
                            // id is stored or the request fails, since get_vibo_channels returns
                            // an empty list in those cases. The other rows just stay empty.
                            if(_vibo_channels.size() == 0) {
                                dv_featured_vibo_channels.setVisibility(GONE);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

//********************************************************************************************************************************
    public ArrayList<Live_User> get_list_of_recently_joined(Context c) {
//********************************************************************************************************************************
        String user_creadted_uid = helper_functions.get_current_uid(c);

        // Returned on every path that reaches the end. It stays empty for a missing uid, an HTTP
        // or JSON failure, or an empty body.
        ArrayList<Live_User> list_of_users = new ArrayList<Live_User>();
        // An empty stored uid skips the request entirely.
        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The path is fixed; only the server base comes from bc_end_point.
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_fichrd_prt_rcntly_jind");

                // Eleven is only the initial capacity; seven fields are added.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Percent signs, spaces and plus signs in the device name become underscores. For
                // example, "My Phone+5%" becomes "My_Phone_5_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                // Sends TAG so the server can tell which screen made the request.
                nameValuePairs.add(new BasicNameValuePair("req_src", TAG));

                // The form body is URL-encoded as UTF-8, and its Content-Encoding is set to UTF-8
                // as well.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {

                    // The whole body arrives as one string with its line breaks removed.
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            if (!Content.equalsIgnoreCase("")) {

                                // The body must be a JSON array. Any other text throws
                                // JSONException, which is logged, and the empty list is returned.
                                JSONArray recevied_users = new JSONArray(Content);
                                // Same as i < length(); an empty array adds nothing.
                                for (int i = 0; i <= recevied_users.length() - 1; i++) {
                                    // optJSONObject returns null for an element that is not an
                                    // object. The next optString then throws, the outer catch logs
                                    // it, and the users added before that element are returned.
                                    JSONObject serv_user = recevied_users.optJSONObject(i);
                                    Live_User live_user = new Live_User();
                                    // optString yields "" for a missing key. Only these two fields
                                    // are copied; the other Live_User fields keep their defaults.
                                    live_user.autocoding = serv_user.optString("autocoding");

                                    live_user.user_full_name = serv_user.optString("full_name");

                                    list_of_users.add(live_user);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list_of_users;
    }

//###################################################################################
    public ArrayList<Live_Room> get_hot_live(Context c) {
//###################################################################################
        String user_creadted_uid = helper_functions.get_current_uid(c);

        // Same request, guards and error handling as get_list_of_recently_joined; only the
        // endpoint and the parsed fields differ.
        ArrayList<Live_Room> hot_live_rooms = new ArrayList<Live_Room>();

        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_za_haut_laiv");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("req_src", TAG));

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {

                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            if (!Content.equalsIgnoreCase("")) {

                                JSONArray recevied_rooms = new JSONArray(Content);
                                for (int i = 0; i <= recevied_rooms.length() - 1; i++) {
                                    JSONObject serv_room = recevied_rooms.optJSONObject(i);
                                    Live_Room live_room = new Live_Room();

                                    // All thirteen fields are read with optString, so a numeric
                                    // JSON value such as 42 arrives as "42" and a missing key as
                                    // "".
                                    live_room.autocoding = serv_room.optString("autocoding");
                                    live_room.uuid = serv_room.optString("uuid");
                                    live_room.room_uid = serv_room.optString("room_uid");
                                    live_room.room_title = serv_room.optString("room_title");
                                    live_room.r_inst_start_stamp = serv_room.optString("r_inst_start_stamp");
                                    live_room.r_i_on_since = serv_room.optString("r_i_on_since");
                                    live_room.r_inst_country = serv_room.optString("r_inst_country");
                                    live_room.r_tag = serv_room.optString("r_tag");
                                    live_room.r_categ = serv_room.optString("r_categ");
                                    live_room.user_name = serv_room.optString("user_name");
                                    live_room.user_age = serv_room.optString("user_age");
                                    live_room.r_inst_viewers_c = serv_room.optString("r_inst_viewers_c");
                                    live_room.r_inst_external_lnk = serv_room.optString("r_inst_external_lnk");

                                    hot_live_rooms.add(live_room);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hot_live_rooms;
    }


  //###################################################################################
    public ArrayList<Live_Room> get_vibo_channels(Context c) {
      //###################################################################################
        String user_creadted_uid = helper_functions.get_current_uid(c);

        // Identical to get_hot_live except for the endpoint. An empty result makes
        // fill_vibo_channels hide its section.
        ArrayList<Live_Room> vibo_channels = new ArrayList<Live_Room>();

        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_veebo_chanals");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("req_src", TAG));

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);

                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {

                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray recevied_rooms = new JSONArray(Content);
                                for (int i = 0; i <= recevied_rooms.length() - 1; i++) {
                                    JSONObject serv_room = recevied_rooms.optJSONObject(i);
                                    Live_Room live_room = new Live_Room();

                                    live_room.autocoding = serv_room.optString("autocoding");
                                    live_room.uuid = serv_room.optString("uuid");
                                    live_room.room_uid = serv_room.optString("room_uid");
                                    live_room.room_title = serv_room.optString("room_title");
                                    live_room.r_inst_start_stamp = serv_room.optString("r_inst_start_stamp");
                                    live_room.r_i_on_since = serv_room.optString("r_i_on_since");
                                    live_room.r_inst_country = serv_room.optString("r_inst_country");
                                    live_room.r_tag = serv_room.optString("r_tag");
                                    live_room.r_categ = serv_room.optString("r_categ");
                                    live_room.user_name = serv_room.optString("user_name");
                                    live_room.user_age = serv_room.optString("user_age");
                                    live_room.r_inst_viewers_c = serv_room.optString("r_inst_viewers_c");
                                    live_room.r_inst_external_lnk = serv_room.optString("r_inst_external_lnk");

                                    vibo_channels.add(live_room);
                                }
                            }
                        } catch (JSONException e) {
                        e.printStackTrace();
                        }
                   }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vibo_channels;
    }
//##############################################################################
    private static String convertInputStreamToString(InputStream inputStream)
    //##############################################################################
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        // Starts as "", so an empty body returns "" and never null.
        String result = "";
        String line = "";
        // readLine drops line terminators, so a body "[1,\n2]" comes back as "[1,2]"; JSON still
        // parses because the breaks are only whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        // Closes the stream after the last line; callers do not close it again.
        inputStream.close();
        return result;
    }




}//class
