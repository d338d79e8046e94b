/*
 * Home screen with three tabs, a network icon and buttons for search, profile, going live and
 * random calls. onCreate wires the views and listeners, then starts one background thread for the
 * start sequence. That thread ends by replacing my_prof_status and posting the featured and live
 * feed builds to the UI thread. The go-live and random-call handlers read my_prof_status when
 * tapped, so a tap before the thread finishes sees the default object.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.User_Server_Rules_Status;
import com.bradetro.vibolive.ui.featured.Featured_View;
import com.bradetro.vibolive.util.NetStateUtil;

import receivers.CClocation;

/**
 * Home screen. On start it fills the device fields, finds its servers, registers the user when
 * there is no id yet and reads the server's rules; then it fills the featured and live feed views.
 * The other screens reach it through curInstance.
 */
public class MainActivity extends Activity {
    /**
     * Assigned in each onCreate, so it refers to the most recently created home screen.
     */
    public static MainActivity curInstance;

    /**
     * Source of the network type that show_network_state reads.
     */
    public NetStateUtil nm;
    public ImageView img_internet_status;
    public View dv_main_go_live;
    public View dv_mnu_direct_call;

    Featured_View featured_view;
    Live_Feeds_View live_feeds_view;
    My_Follows_View my_follows_view;
    /**
     * Labels in the same order as the views in show_tab: 0 featured, 1 live feeds, 2 follows; each
     * click listener passes its index.
     */
    TextView[] tabs;
    // Defaults to "OK" for everything until the server answers.
    User_Server_Rules_Status my_prof_status = new User_Server_Rules_Status();
    /**
     * Kept in a field so onDestroy can unregister the very object that was registered.
     */
    private NetStateUtil.NetChangeListener netChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        curInstance = this;

        nm = new NetStateUtil(this);
        img_internet_status = findViewById(R.id.img_internet_status);
        netChangeListener = new NetStateUtil.NetChangeListener() {
            @Override
            public void onNetStateChange(int netWorkState) {
                show_network_state();
            }
        };
        // Called once directly so the icon is right before any change event arrives.
        show_network_state();
        NetStateUtil.register(this, netChangeListener);

        featured_view = findViewById(R.id.main_featured_view);
        live_feeds_view = findViewById(R.id.main_live_feeds_view);
        my_follows_view = findViewById(R.id.main_my_follows_view);
        // Each child view gets this activity as its host before any of their init_gui calls.
        featured_view.activity = this;
        live_feeds_view.activity = this;
        my_follows_view.activity = this;

        tabs = new TextView[]{findViewById(R.id.tab_main_featured), findViewById(R.id.tab_main_live_feeds), findViewById(R.id.tab_main_follows)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_tab(tab);
                }
            });
        }

        findViewById(R.id.dv_main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, main_search_view.class));
            }
        });
        findViewById(R.id.dv_main_my_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, my_profile_view.class));
            }
        });

        dv_main_go_live = findViewById(R.id.dv_main_go_live);
        dv_main_go_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement flag is read at tap time, so agreeing on the terms page takes
                // effect on the next tap.
                open_if_allowed(my_prof_status.GO_LIVE_STATUS, helper_functions.get_live_broadcasting_agreement(MainActivity.this),
                        "home_screen_go_live", "bc", BroadcasterActivity.class);
            }
        });

        dv_mnu_direct_call = findViewById(R.id.dv_mnu_direct_call);
        dv_mnu_direct_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_if_allowed(my_prof_status.GO_RANDOM_CALLS_STATUS, helper_functions.get_random_call_agreement(MainActivity.this),
                        "home_screen_random_call", "dc", pre_live_call_main.class);
            }
        });

        // check_my_prof_status dismisses the dialog when the start work is done.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.show();
        // The start sequence is run on a new thread rather than the UI thread; only the view
        // builds are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fill_device_info();
                // The user id is registered with the comm server that the endpoints name.
                helper_functions.manage_my_bc_end_points(MainActivity.this);
                helper_functions.manage_my_dc_end_points(MainActivity.this);
                helper_functions.manage_my_uuid(MainActivity.this);
                helper_functions.get_categories_list_from_server(MainActivity.this);
                // The context is set before the silent location call; sync_geo_loc then sends
                // whatever CommonUtilities.last_lat and last_long hold after it.
                CClocation.setContext_for_silent(MainActivity.this);
                CClocation.getLocation_silently();
                helper_functions.sync_geo_loc(MainActivity.this, CommonUtilities.last_lat, CommonUtilities.last_long);
                // From this assignment on, the button handlers see the server's status; its
                // c_dwn_val is stored on the next line.
                my_prof_status = helper_functions.check_my_prof_status(MainActivity.this, progress);
                helper_functions.set_my_count_down_value(MainActivity.this, my_prof_status.c_dwn_val);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        featured_view.init_gui();
                        live_feeds_view.init_gui();
                    }
                });
            }
        }).start();
    }

    void show_network_state() {
        // The type is also stored in GlobalVars for other code. "none" and "wifi" match in any
        // case; every other value shows the 4G icon.
        GlobalVars.network_type = nm.get_Current_Network_Type();
        if (GlobalVars.network_type.equalsIgnoreCase("none")) {
            img_internet_status.setImageResource(R.mipmap.net_no_net);
        } else if (GlobalVars.network_type.equalsIgnoreCase("wifi")) {
            img_internet_status.setImageResource(R.mipmap.net_wifi);
        } else {
            img_internet_status.setImageResource(R.mipmap.net_4g);
        }
    }

    /** Shows one of featured (0), live feeds (1) and follows (2); follows loads when first shown. */
    void show_tab(int tab) {
        // Same order as tabs, so index i pairs a view with its label. For example, show_tab(1)
        // shows live feeds, sets the other two views to GONE, colors the second label white and
        // the others 0xFFE1BEE7.
        View[] views = {featured_view, live_feeds_view, my_follows_view};
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(i == tab ? Color.WHITE : 0xFFE1BEE7);
        }
        // init_gui runs here only while grd_search_result is null; once that field is set, later
        // visits just toggle visibility.
        if (tab == 2 && my_follows_view.grd_search_result == null) {
            my_follows_view.init_gui();
        }
    }

    /**
     * Go live and random call: allowed by the server's status, then the terms page until the user
     * agrees, then the profile popup (b_source) until there is a nickname, then the screen.
     */
    void open_if_allowed(String status, boolean agreed, String agreement_source, String b_source, Class<?> screen) {
        // Any status other than "OK" (any case) stops here and shows the admin message from the
        // same status object.
        if (!status.equalsIgnoreCase("OK")) {
            Toast.makeText(this, my_prof_status.QUICK_FIX_ADMIN_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent;
        if (!agreed) {
            intent = new Intent(this, vibo_live_web_loader.class);
            // The terms page is named by file name; agreement_source, e.g. "home_screen_go_live",
            // goes along as b_source.
            intent.putExtra("source", "");
            intent.putExtra("b_source", agreement_source);
            intent.putExtra("fname_to_load", "terms_of_service_en.html");
            intent.putExtra("_p_title", getString(R.string.str_terms_of_service));
        } else if (helper_functions.get_my_nickname(this).equalsIgnoreCase("")) {
            intent = new Intent(this, popup_pre_broadcasting_userinfo.class);
            intent.putExtra("b_source", b_source);
        } else {
            intent = new Intent(this, screen);
        }
        startActivity(intent);
    }

    /**
     * The device fields that nearly every request sends, as the platform gives them: without the
     * phone permission (and from Android 10 on) IMEI and IMSI stay "".
     */
    void fill_device_info() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        GlobalVars.dev_uid = android_id == null ? "" : android_id;
        GlobalVars.device_name = Build.MANUFACTURER + " " + Build.MODEL;
        // One try covers the version lookup and both telephony reads. If the package lookup fails,
        // IMEI and IMSI are not read. If getDeviceId throws, IMSI is not read either, and the
        // GlobalVars fields keep their earlier values.
        try {
            GlobalVars.app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String ime = tm.getDeviceId();
            String imsi = tm.getSubscriberId();
            GlobalVars.device_ime = ime == null ? "" : ime;
            GlobalVars.device_imsi = imsi == null ? "" : imsi;
        } catch (PackageManager.NameNotFoundException | SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same listener object that onCreate registered.
        NetStateUtil.unregister(this, netChangeListener);
        super.onDestroy();
    }
}
