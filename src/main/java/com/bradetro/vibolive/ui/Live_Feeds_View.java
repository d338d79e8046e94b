/*
 * Shows a pull-to-refresh grid of live rooms that it fetches from a server with HTTP POST requests
 * on background threads and binds to the grid through live_feeds_adapter. The host must set
 * activity before calling init_gui, because init_gui, the fetch callbacks and the click handlers
 * all go through it. init_gui wires the filter, refresh and recently-joined controls and starts
 * the first load; refresh_hot_live_feed runs populate_rooms on a worker thread and then
 * fill_rooms_list on the UI thread. When the adapter asks for more rooms, load_more_rooms sends
 * the last shown room's autocoding as l_l_id and appends the rows it gets back. The static
 * sorting_type is shared by every instance, set by the filter buttons and sent with every request.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.live_feeds_adapter;
import com.bradetro.vibolive.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.featured.vibo_users_browser;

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

public class Live_Feeds_View extends RelativeLayout {
    /**
     * Number of grid columns; fill_rooms_list overwrites it with 4 or 2 before building the layout
     * manager.
     */
    int number_of_items_in_grid = 1;
    private static final String TAG = "Live_Feeds_View";
    /**
     * Set by the host, not by any constructor; it must be non-null before init_gui, since it
     * supplies findViewById for a view outside this layout, runOnUiThread and startActivity.
     */
    public Activity activity;
    public Context context;
    SwipeRefreshLayout swipeContainer;
    /**
     * Worker threads replace this list wholesale with a new one, and the UI thread reads it
     * afterwards in fill_rooms_list and in the load-more check.
     */
    ArrayList<Live_Room> list_of_live_feeds_rooms = new ArrayList<>();
    /**
     * Recreated in each fill_rooms_list call on the UI thread, so the runnables posted to it run
     * on the main looper.
     */
    Handler live_feeds_lod_more_handler;

    /**
     * Stores the context only and inflates nothing, unlike the two XML constructors below that
     * call init.
     */
    public Live_Feeds_View(Context _context) {
        super(_context);
        this.context = _context;
    }

    /**
     * Used when the view is declared in XML; init inflates the child layout that init_gui later
     * searches.
     */
    public Live_Feeds_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Live_Feeds_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context _context) {
        this.context = _context;
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so findViewById on this view finds them.
        View.inflate(context, R.layout.live_feeds_view, this);
    }

/////////////////////////////////////////////////////////
    public void init_gui() {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_Container_of_lst_global_rooms_list);
        lst_global_rooms_list = (RecyclerView) findViewById(R.id.grd_home_live_feeds);
        // Looked up on the activity rather than on this view, so that view must be in the
        // activity's layout, not in live_feeds_view.
        dv_main_recently_joined = (RelativeLayout)activity.findViewById(R.id.dv_main_recently_joined);
        dv_main_recently_joined.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i  = new Intent(context, vibo_users_browser.class);
                // The browser screen receives the filter key and the display text as extras; the
                // key string is passed exactly as written.
                i.putExtra("b_filter", "recenly_joined");
                i.putExtra("b_filter_param1_display", context.getString(R.string.str_recently_joined));
                activity.startActivity(i);
            }
        });
        // The first load starts on its own thread before the listeners below are attached, so the
        // grid can fill while the rest of the setup runs.
        refresh_hot_live_feed();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The network call runs off the main thread, which Android does not allow to do
                // network I/O; populate_rooms catches its own errors and returns a list, so this
                // normally ends in fill_rooms_list, which stops the spinner.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            list_of_live_feeds_rooms = populate_rooms(activity);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fill_rooms_list();
                                }
                            });
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // Colours the pull-to-refresh spinner cycles through while a refresh is shown.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The two sort buttons; each click swaps the icons, sets sorting_type and reloads the
        // first page.
        dv_near_by_filter = (RelativeLayout) findViewById(R.id.dv_near_by_filter);
        dv_international_filter = (RelativeLayout) findViewById(R.id.dv_international_filter);

        img_dv_near_by_filter = (ImageView) findViewById(R.id.img_dv_near_by_filter);
        img_dv_international_filter = (ImageView) findViewById(R.id.img_dv_international_filter);

        dv_international_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blue icon marks the selected sort and the grey icon the other.
                img_dv_international_filter.setImageResource(R.mipmap.ic_globe_sorting_blue);
                img_dv_near_by_filter.setImageResource(R.mipmap.ic_near_by_sorting_grey);
                // sorting_type is static, so the change also applies to other instances and to
                // later load-more requests until the other button is pressed.
                sorting_type = "intr";
                refresh_hot_live_feed();

            }
        });

        dv_near_by_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                img_dv_international_filter.setImageResource(R.mipmap.ic_globe_sorting_grey);
                img_dv_near_by_filter.setImageResource(R.mipmap.ic_near_by_sorting_blue);
                sorting_type = "dist";
                refresh_hot_live_feed();
            }
        });

    }

    /**
     * Each call starts a new thread, so overlapping calls are not merged; whichever fetch finishes
     * last sets list_of_live_feeds_rooms and rebuilds the grid.
     */
    public void refresh_hot_live_feed(){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Assigned on the worker thread; the UI thread reads it only in the runnable
                    // posted below.
                    list_of_live_feeds_rooms = populate_rooms(activity);
                    // Views may only be touched on the UI thread, so the grid update is posted
                    // there.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fill_rooms_list();
                        }
                    });
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    RecyclerView lst_global_rooms_list;
    /**
     * Builds a new layout manager and adapter on every call, so each refresh replaces the grid's
     * contents and load-more state instead of updating them.
     */
    private void fill_rooms_list(){
        live_feeds_lod_more_handler = new Handler();

        // Picks the column count from the device type; for example 20 rooms give 5 rows on a
        // tablet and 10 rows on a phone.
        boolean tabletSize = helper_functions.isTablet(activity);
        if (tabletSize) {
            number_of_items_in_grid = 4;
        } else {
            number_of_items_in_grid = 2;
        }
        lst_global_rooms_list.setLayoutManager(new GridLayoutManager(context, number_of_items_in_grid));
        // The adapter keeps this exact list object; a later refresh points the field at a new
        // list, but this adapter and its load-more callback keep using this one.
        final ArrayList<Live_Room> shown_rooms = list_of_live_feeds_rooms;
        final live_feeds_adapter rooms_adapter = new live_feeds_adapter(shown_rooms, lst_global_rooms_list);
        rooms_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more runs only when the current list has rooms; load_more_rooms needs the
                // last room's autocoding, so an empty first page never asks for more.
                if(list_of_live_feeds_rooms.size() > 0) {
                    // Waits 500 ms on the main handler before starting the fetch thread.
                    live_feeds_lod_more_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        if (list_of_live_feeds_rooms.size() > 0)
                        {
                        }
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // load_more_rooms appends to the list it is given and returns
                                    // that same list, so it gets a copy here. The rooms go into
                                    // this adapter's own list on the UI thread, where the grid
                                    // reads it, and a refresh meanwhile keeps its own list.
                                    final ArrayList<Live_Room> rooms = load_more_rooms(context, new ArrayList<>(shown_rooms));
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Replaces the adapter's list contents with the copy
                                            // and the appended rooms; for example 20 shown rooms
                                            // plus 10 returned leave 30 in the grid, and a failed
                                            // fetch leaves the same 20.
                                            shown_rooms.clear();
                                            shown_rooms.addAll(rooms);
                                            // Both calls run on the UI thread right after the list
                                            // changes, before the grid redraws.
                                            rooms_adapter.setLoaded();
                                            rooms_adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                catch (final Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                        }
                    }, 500);
                }
            }
        });

        // Replaces any adapter set by an earlier call, together with its list and its load-more
        // listener.
        lst_global_rooms_list.setAdapter(rooms_adapter);

        // Stops the refresh spinner; this also runs after the first load and after the filter
        // reloads, where no pull started it.
        swipeContainer.setRefreshing(false);

    }

    RelativeLayout dv_main_recently_joined;

    //populate rooms
    public static  ArrayList<Live_Room> populate_rooms(Context c){
        // Static and reads only the context and global values, so it can run on any thread; the
        // result is never null and is empty when the uid is empty, the body is empty, or a request
        // or parse error occurs.
        String user_creadted_uid = helper_functions.get_current_uid(c);

        ArrayList<Live_Room> list_of_rooms = new ArrayList<>();

        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                String room_uid = helper_functions.get_current_room_uid(c);

                HttpClient httpclient = new DefaultHttpClient();
                // The first-page request and the load-more request go to the same path; only the
                // l_l_id field sets them apart.
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_live_r_sessions");

                // The 11 is only an initial capacity; this request adds 10 fields.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Replaces %, spaces and + in the device name with underscores, so "My Phone+" is
                // sent as "My_Phone_".
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));
                nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                nameValuePairs.add(new BasicNameValuePair("sorting_type", sorting_type));
                // The fields are sent as a UTF-8 url-encoded form body.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                form.setContentEncoding("UTF-8");
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    // The body is read as one string with its line breaks removed.
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            if (!(Content == null || Content.equalsIgnoreCase(""))) {
                                // The body must be a JSON array; any other text throws
                                // JSONException here, before any room is added, so the list comes
                                // back empty.
                                JSONArray recevied_rooms = new JSONArray(Content);

                                for (int i = 0; i <= recevied_rooms.length() - 1; i++) {
                                    // optJSONObject returns null for an element that is not an
                                    // object; the next optString call then throws, the outer catch
                                    // stops the loop, and the rooms added so far are returned.
                                    JSONObject serv_room = recevied_rooms.optJSONObject(i);

                                    Live_Room r = new Live_Room();
                                    // optString returns an empty string for a missing key, so
                                    // absent fields arrive as "" rather than null.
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
                                    // Rooms keep the server's order, which the grid shows as is.
                                    list_of_rooms.add(r);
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
        // The caller gets a new list on every call, so assigning it never changes a list an
        // adapter already holds.
        return list_of_rooms;

    }

    /**
     * Shared by all instances and read by both fetch methods when they build a request; it starts
     * as "intr" until a filter button sets it.
     */
    public static String sorting_type = "intr";
    ///load more rooms
    public static  ArrayList<Live_Room> load_more_rooms(Context c, ArrayList<Live_Room> list_of_rooms){
        // Appends to the list it is given and returns that same list; when the uid is empty, the
        // list is empty or its last entry is null, it returns the list unchanged without a
        // request.
        String user_creadted_uid = helper_functions.get_current_uid(c);

        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                //get last loaded id
                if(list_of_rooms.size() > 0 && list_of_rooms.get(list_of_rooms.size() - 1) != null) {
                    // The last room's autocoding is sent as l_l_id; with 20 rooms loaded, it comes
                    // from the room at index 19.
                    String str_latest_loaded_room_id = list_of_rooms.get(list_of_rooms.size() - 1).autocoding;
                    String room_uid = helper_functions.get_current_room_uid(c);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_live_r_sessions");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                    nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                    nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                    nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
                    nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                    nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                    nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                    nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));
                    nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                    nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                    // The one field the first-page request does not send.
                    nameValuePairs.add(new BasicNameValuePair("l_l_id", str_latest_loaded_room_id));
                    nameValuePairs.add(new BasicNameValuePair("sorting_type", sorting_type));
                    UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    form.setContentEncoding("UTF-8");
                    httppost.setEntity(form);
                    HttpResponse httpResponse = httpclient.execute(httppost);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    if (inputStream != null) {
                        String Content = convertInputStreamToString(inputStream);
                        if (Content != null) {
                            try {
                                if (!(Content == null || Content.equalsIgnoreCase(""))) {
                                    JSONArray recevied_rooms = new JSONArray(Content);
                                    // Parsing matches populate_rooms: a non-array body adds
                                    // nothing, and a non-object element ends the loop with the
                                    // earlier rooms kept.
                                    for (int i = 0; i <= recevied_rooms.length() - 1; i++) {
                                        JSONObject serv_room = recevied_rooms.optJSONObject(i);

                                        Live_Room r = new Live_Room();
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
                                        // New rooms go after the existing ones, so the grid grows
                                        // at the end in the order the server sent them.
                                        list_of_rooms.add(r);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failed request still returns the list with its earlier rooms, so the caller shows what
        // it already had.
        return list_of_rooms;

    }

    RelativeLayout dv_near_by_filter, dv_international_filter;
    ImageView img_dv_near_by_filter, img_dv_international_filter;

    //region Helpers
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Lines are joined with no separator; JSON treats line breaks as whitespace, so a
        // multi-line array still parses.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Only the underlying stream is closed, and only when reading finishes without an
        // exception.
        inputStream.close();
        return result;

    }

    boolean lst_global_rooms_list_loading = false;

}
