/*
 * Prepares and starts a filtered random direct-call room. The screen collects a gender choice,
 * optional countries, an audio-only switch and two exclusion switches. When the start button is
 * pressed, it checks the network state and the camera and microphone permissions.
 * start_my_random_call_room checks the diamond cost of the filters, builds a Live_Room, and sends
 * it over the socket.io connection made in the constructor once that socket connects. A
 * "dc_room_created" reply either hands the socket and filters to live_call_main and closes this
 * screen, or shows an error and detaches the socket's listeners. cur_status blocks a second
 * creation while one is pending.
 */
package com.bradetro.vibolive.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.spinnerAdapter;
import com.bradetro.vibolive.models.Gender;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.dc_end_point;
import com.bradetro.vibolive.ui.countrypicker.Country;
import com.bradetro.vibolive.ui.countrypicker.CountryPicker_Activity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

import receivers.CClocation;

public class pre_live_call_main extends FragmentActivity {

    /**
     * Empty while idle and "working" while a room creation waits for the server;
     * start_my_random_call_room does nothing unless it is empty, and the server's reply sets it
     * back to empty.
     */
    String cur_status = "";
    /**
     * Static, and replaced by each new instance's constructor; after a room is created it is
     * handed to live_call_main through live_call_main.broad_casting_socket.
     */
    public static Socket mSocket;

    /**
     * Empty means no gender filter (spinner position 0); otherwise it holds the chosen Gender's
     * name, which adds to the diamond cost and is passed on as str_gender_fltr.
     */
    private String selected_gender = "";

    /**
     * Mirrors the audio-only switch and becomes the room's is_audio_only as "1" or "0".
     */
    boolean is_audio_only_room_check = false;

    Switch  chk_audio_only_broadcasting,
            chk_except_selected_countries,
            chk_except_my_country;

    /**
     * Mirrors its switch; sent to the server as excpt1 and to live_call_main as
     * except_selected_countries.
     */
    boolean is_chk_except_selected_countries = false;

    /**
     * Mirrors its switch; sent to the server as excpt2 and to live_call_main as except_my_country.
     */
    boolean is_chk_except_my_country = false;

    /**
     * Public and static, set in onCreate to the most recently created instance, so the screen is
     * reachable without holding a reference to it.
     */
    public static pre_live_call_main cur_instance;
    /**
     * Builds the socket before onCreate, limited to the WebSocket transport, but does not connect
     * it; connecting happens only in start_my_random_call_room. A malformed server URL becomes a
     * RuntimeException, so the activity cannot be created at all.
     */
    public pre_live_call_main()
    {
        try {
            IO.Options opts = new IO.Options();
            opts.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(dc_end_point.end_p_node_serverUrl, opts);
        } catch (URISyntaxException e) {throw new RuntimeException(e);}
    }
    ImageView img_close_entry_overlay;

    TextView lbl_my_diamonds_balance;

    RelativeLayout dv_country_drop_down,
            dv_room_balance_recharge;
    Spinner cmb_gender_drop_down;

    RelativeLayout dv_start_broacasting;
    ImageView pre_direct_call_select_country;

    GifTextView img_creating_room;

    /**
     * Public, so it can be filled from outside. Any non-empty list costs 9 diamonds however many
     * entries it has; the codes are joined into str_countries_fltr, and the first entry's name and
     * flag show on the drop-down.
     */
    public List<Country> selected_countries = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pre_live_call_main);
        cur_instance = this;

        TextView txt_disclaimer = (TextView) findViewById(R.id.txt_disclaimer);
        // The disclaimer string holds HTML markup, which Html.fromHtml turns into styled text.
        txt_disclaimer.setText(Html.fromHtml(getString(R.string.str_bc_dc_disclaimer)));


        cmb_gender_drop_down = (Spinner) findViewById(R.id.cmb_gender_drop_down);
        cmb_gender_drop_down.setAdapter(
                new spinnerAdapter(
                        this,
                        R.layout.spinner_value_layout,
                        get_genders_list()
                )
        );


        pre_direct_call_select_country = (ImageView) findViewById(R.id.pre_direct_call_select_country);
        

        img_close_entry_overlay = (ImageView) findViewById(R.id.img_close_entry_overlay);
        img_close_entry_overlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );


        lbl_my_diamonds_balance = (TextView) findViewById(R.id.lbl_my_diamonds_balance);
        // Shows the locally stored diamond balance at once; the thread below refreshes it from the
        // server and shows it again.
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));

        new Thread(new Runnable(){
            public void run() {
                try
                {
                  // The server call runs off the UI thread, and the label is set back on the UI
                  // thread because views may only be touched there. On failure the trace is
                  // printed and the stored value stays shown.
                  helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                  runOnUiThread(new Runnable() {
                      public void run() {
                          lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(getApplicationContext())));
                      }
                  });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();


        new Thread(new Runnable() {
            public void run() {
                try
                {

                    // The coins balance is refreshed from the server but not shown on this screen;
                    // failures are only printed.
                    helper_functions.get_my_coins_balance_from_server(pre_live_call_main.this);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();




        dv_room_balance_recharge = (RelativeLayout)  findViewById(R.id.dv_room_balance_recharge);
        dv_room_balance_recharge.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(
                                pre_live_call_main.this,
                                activity_recharge_coins_diamonds.class
                        );
                        startActivity(i);
                    }
                }
        );



        ///** country drop down
        dv_country_drop_down = (RelativeLayout) findViewById(R.id.dv_country_drop_down);
        dv_country_drop_down.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(
                                getApplicationContext(),
                                CountryPicker_Activity.class

                        );

                        i.putExtra(
                                "ref_source",
                                "pre_live_call_main"
                        );

                        i.putExtra(
                                "is_multiple",
                                "yes"
                        );


                        // Started with startActivity rather than for a result, so nothing returns
                        // through onActivityResult; selected_countries and
                        // set_the_selected_countries are public for that reason of reach.
                        startActivity(i);
                    }
                }
        );


        //** gender drop down
        cmb_gender_drop_down.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        switch (position) {
                            case 0:
                                // the first item means no gender filter
                                selected_gender = "";
                                break;

                            default:

                                // Other positions take the Gender's name from the adapter; for
                                // example, position 2 gives the name built from the gender array's
                                // third entry.
                                selected_gender = ((Gender) cmb_gender_drop_down.getItemAtPosition(position)).getName().toString();
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );


        ///** audio only
        chk_audio_only_broadcasting = (Switch) findViewById(R.id.chk_audio_only_broadcasting);
        chk_audio_only_broadcasting.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        is_audio_only_room_check = isChecked;
                    }

                }
        );


        ///** except
        chk_except_selected_countries = (Switch) findViewById(R.id.chk_except_selected_countries);
        chk_except_selected_countries.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        is_chk_except_selected_countries = isChecked;
                    }

                }
        );

        chk_except_my_country = (Switch) findViewById(R.id.chk_except_my_country);
        chk_except_my_country.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        is_chk_except_my_country = isChecked;
                    }

                }
        );




        //region ". start broadcasting button"



        img_creating_room = (GifTextView) findViewById(R.id.img_creating_room);

        dv_start_broacasting =  (RelativeLayout) findViewById(R.id.dv_start_broacasting);
        dv_start_broacasting.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Refreshes the shared network type, when the home screen is there to read
                        // it, before deciding whether a room can be created.
                        if(MainActivity.curInstance != null) GlobalVars.network_type = MainActivity.curInstance.nm.get_Current_Network_Type();
                        // A type of "none" stops here with a 3-second red alert and no permission
                        // check, and the home screen's status icon is switched to no-network.
                        if(GlobalVars.network_type.equalsIgnoreCase("none"))
                        {
                            if(MainActivity.curInstance != null)
                            {
                                MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_no_net);
                            }
                            Alerter.create(pre_live_call_main.this)
                                    .setIcon(R.mipmap.blocked_icon)
                                    .setTitle(getString(R.string.str_internet_connection_status))
                                    .setText(getString(R.string.str_make_sure_you_have_an_active_internet_connection))
                                    .setBackgroundColorRes(R.color.google_red)
                                    .setDuration(3000)
                                    .show();
                        }
                        else
                        {
                            if(MainActivity.curInstance != null)
                            {
                                // Mobile, 3g and 4g all show the same 4g icon; any other type
                                // apart from wifi leaves the icon as it was.
                                if(
                                    GlobalVars.network_type.equalsIgnoreCase("mobile") ||
                                            GlobalVars.network_type.equalsIgnoreCase("3g") ||
                                            GlobalVars.network_type.equalsIgnoreCase("4g")

                                )
                                {
                                    MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_4g);
                                }
                                if(GlobalVars.network_type.equalsIgnoreCase("wifi")) {
                                    MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_wifi);
                                }
                            }


                            // && short-circuits: without the camera permission, the audio
                            // permission is not checked or requested yet, and that request follows
                            // from onRequestPermissionsResult once the camera is granted. While
                            // either request is open, nothing starts here.
                            if (
                                    has_camera_permission_granted()
                                            &&
                                            has_record_audio_permission_granted()
                                    )

                            {
                                start_my_random_call_room();
                            }
                        }

                    }
                }
        );
        //endregion
    }




    /**
     * Does nothing while cur_status is "working". Otherwise it checks the filter cost, marks the
     * screen as working, shows the loading animation, and builds the room from stored profile
     * values and the last known location. It registers the connect and reply listeners before
     * calling connect, so the connect event cannot be missed.
     */
    public void start_my_random_call_room()
    {

        if(cur_status.equalsIgnoreCase(""))
        {
            int needed_balance = 0;

            // Gender alone or countries alone cost 9 diamonds, both together cost 18, and with no
            // filter the check is skipped. For example, a gender and two countries with 10
            // diamonds: 10 < 18, so the recharge popup opens with "xxx" replaced by 18 and no room
            // is created.
            if(!selected_gender.equalsIgnoreCase("") || selected_countries.size() > 0)
            {
                //region. verify the balance
                //** check the needed diamonds to start the call with country or gender filters
                if(!selected_gender.equalsIgnoreCase(""))
                {
                    needed_balance = 9;
                }
                if(selected_countries.size() > 0)
                {
                    needed_balance = needed_balance + 9;
                }



                if(helper_functions.get_my_diamonds_balance(getApplicationContext()) < needed_balance)
                {

                    String localized_string = getApplicationContext().getString(R.string.str_missing_balance_to_start_direct_call_with_filter);
                    localized_string = localized_string.replace("xxx",String.valueOf(needed_balance));


                    Intent i = new Intent(getApplicationContext(), popup_recharge_coins_diamonds_confirmation.class);
                    i.putExtra("ref_source","pre_live_call_act");
                    i.putExtra("popup_details",localized_string);
                    startActivity(i);


                    return;
                }
                //endregion
            }


            ///**
            /// status: working
            ///
            cur_status = "working";


            img_creating_room.setBackgroundResource(R.drawable.mini_guest_load);


            ///**
            /// room autocoding
            ///
            helper_functions.get_current_room_uid(getApplicationContext());


            ///**
            /// get the location
            ///
            CClocation.setContext_for_silent(getApplicationContext());
            // The room takes CommonUtilities.last_lat and last_long as they stand when it is built
            // below.
            CClocation.getLocation_silently();



            final Live_Room cur_room = new Live_Room();

            cur_room.uuid = helper_functions.get_current_uid(getApplicationContext());

            cur_room.room_title = helper_functions.get_my_room_name(getApplicationContext());
            cur_room.room_uid = helper_functions.get_current_room_uid(getApplicationContext());
            cur_room.r_inst_lat = CommonUtilities.last_lat;
            cur_room.r_inst_lng = CommonUtilities.last_long;
            cur_room.r_inst_end_points_node = dc_end_point.end_p_autocoding;

            cur_room.r_grp = "diredcall";
            cur_room.r_tag = helper_functions.get_my_room_tag(getApplicationContext());
            cur_room.r_categ = helper_functions.get_my_room_cat(getApplicationContext());

            cur_room.r_acc_l_r = "0";
            // Booleans go to the server as the strings "1" and "0".
            cur_room.is_audio_only = is_audio_only_room_check ? "1" : "0";
            cur_room.excpt1 = is_chk_except_selected_countries ? "1" : "0";
            cur_room.excpt2 = is_chk_except_my_country ? "1" : "0";

            // Registered with once, so a later reconnect of this socket does not resend the create
            // request through this listener.
            mSocket.once(Socket.EVENT_CONNECT, new Emitter.Listener()
            {

                @Override
                public void call(Object... args) {


                    // Sent only once the connection is up; the payload is the room's toDict.
                    mSocket.emit("create_dc_room", cur_room.toDict());


                }

            });


            //region. room created

            mSocket.on("dc_room_created", new Emitter.Listener()
            {
                // Runs on the socket's event thread, not the UI thread, which is why view changes
                // and the activity start go through runOnUiThread. It is registered with on, so
                // unlike the connect listener it stays attached until off is called.
                @Override
                public void call(Object... args) {



                    ///** the handler successfully created a session
                    ///

                    if(args.length > 0)
                    {

                        String str_created_room_args = args[0].toString();
                        // The reply is split on "~", and limit -1 keeps trailing empty fields. A
                        // first field of "-1" means failure; any other first field is the created
                        // room's id, so a reply of "57~x" yields "57".
                        String[] str_array_created_room_args = str_created_room_args.split("~", -1);
                        if(!str_array_created_room_args[0].equalsIgnoreCase("-1"))
                        {

                            ///** there is no error
                            ///
                            cur_status = "";

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // hide loading pic
                                    img_creating_room.setBackgroundResource(0);
                                }

                            });


                            //.. start the live room
                            String str_created_room_autocoding = str_array_created_room_args[0];
                            // The room lookup runs here on the socket thread, outside the UI
                            // thread.
                            final Live_Room live_room_received  = Live_Room.get_room_by_id(getApplicationContext(), str_created_room_autocoding, true);



                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Bundle bundle = new Bundle();

                                    // The static hand-off lets live_call_main reuse the already
                                    // connected socket; onDestroy then sees the match and leaves
                                    // it connected.
                                    live_call_main.broad_casting_socket = mSocket;
                                    Intent intent = new Intent(getApplicationContext(),live_call_main.class);
                                    // NEW_TASK is needed because the start goes through the
                                    // application context rather than this activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    intent.putExtra("cur_room", live_room_received);

                                    intent.putExtra("str_gender_fltr", selected_gender);



                                    String str_selected_countries = "";
                                    // Codes are joined with a trailing comma, so codes A and B
                                    // give "A,B,"; with no countries the extra is an empty string.
                                    for(int i=0;i<selected_countries.size();i++)
                                    {
                                        str_selected_countries = str_selected_countries + selected_countries.get(i).getCode() + ",";
                                    }
                                    intent.putExtra("str_countries_fltr", str_selected_countries);


                                    intent.putExtra(
                                            "except_selected_countries",
                                            is_chk_except_selected_countries

                                    );

                                    intent.putExtra(
                                            "except_my_country",
                                            is_chk_except_my_country

                                    );

                                    intent.putExtras(bundle);

                                    getApplicationContext().startActivity(intent);


                                    // This screen closes after the start, and its onDestroy sees
                                    // that the socket was handed over, so it does not disconnect
                                    // it.
                                    finish();
                                }
                            });







                        }
                        else
                        {
                            ///**
                            /// the server could not create the room
                            ///
                            // A retry connects again, so the create is sent again by a fresh set of listeners.
                            mSocket.disconnect().off();
                            // Cleared before the dialog appears, so the start button works again
                            // as soon as the error shows.
                            cur_status = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    img_creating_room.setBackgroundResource(0);

                                    // The OK button only closes the dialog.
                                    new MaterialDialog.Builder(pre_live_call_main.this)
                                            .theme(Theme.LIGHT)
                                            .title("")
                                            .content(R.string.str_error_creating_room)
                                            .positiveText(getString(R.string.str_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                }
                                            })
                                            .show();
                                }
                            });


                        }
                    }


                }
            });

            //endregion


            mSocket.connect();
        }

    }


    /**
     * Returns true when the permission is granted or on API levels below 23. Otherwise it asks for
     * the camera with request code 1 and returns false at once; the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean has_camera_permission_granted()
    {
        boolean granted = false;
        // runtime permissions exist from Android M on
        if(Build.VERSION.SDK_INT >= 23)
        {
            int permission_result = checkSelfPermission(Manifest.permission.CAMERA);
            if(permission_result != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        return granted;
    }


    /**
     * Returns true when the permission is granted or on API levels below 23. Otherwise it asks for
     * the microphone with request code 4 and returns false at once, leaving the start to
     * onRequestPermissionsResult.
     */
    public boolean has_record_audio_permission_granted()
    {
        boolean granted = false;
        // runtime permissions exist from Android M on
        if(Build.VERSION.SDK_INT >= 23)
        {
            int permission_result = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if(permission_result != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},4);
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResult){

        super.onRequestPermissionsResult(requestCode,permissions,grantResult);

        // Codes 1 and 4 match the requests made by the two permission checks above. A camera grant
        // goes on to the audio check; each other grant retries room creation from the start.
        if(requestCode == 1)
        {
            // Only the first result is read, since each request carries a single permission.
            if(grantResult[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                // This call may itself request audio with code 4, and that grant then starts the
                // room from the code 4 branch.
                if(has_record_audio_permission_granted())
                {
                    start_my_random_call_room();
                }

            }
            else
            {
                Toast.makeText(this, "Please allow the camera permission to use Vibo live features.", Toast.LENGTH_LONG).show();
            }
        }


        if(requestCode == 2)
        {
            if(grantResult[0] == PackageManager.PERMISSION_GRANTED)
            {


                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();

                start_my_random_call_room();
            }
            else
            {
                Toast.makeText(this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }

        if(requestCode == 4)
        {
            if(grantResult[0] == PackageManager.PERMISSION_GRANTED)
            {


                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();

                start_my_random_call_room();
            }
            else
            {
                Toast.makeText(this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Shows the first country's name and flag on the drop-down, or the default label and icon when
     * the list is empty. With more than one country a count is appended: three countries give the
     * first name, then " +2 ", then the ellipsis string.
     */
    public void set_the_selected_countries()
    {
        TextView cmb_categories_drop_down = (TextView) findViewById(R.id.cmb_categories_drop_down);

        if(selected_countries.size() > 0 )
        {
            //** selected countries


            //** set label
            cmb_categories_drop_down.setText(selected_countries.get(0).getName());

            //** set flag
            pre_direct_call_select_country.setImageResource(selected_countries.get(0).getFlag());
        }
        else
        {
            //** no selected countries

            //** set label
            cmb_categories_drop_down.setText(getString(R.string.str_select_country));

            //** set flag
            pre_direct_call_select_country.setImageResource(R.mipmap.pre_direct_call_select_country);
        }


        //** set more than one

        if(selected_countries.size() > 1)
        {
            cmb_categories_drop_down.setText(cmb_categories_drop_down.getText() + " +" + String.valueOf(selected_countries.size()-1) + " " + getString(R.string.str_more_ellipsis));
        }
    }



    @Override
    protected void onDestroy() {
        // A socket not handed to the call screen is closed with this screen, with its listeners.
        if(live_call_main.broad_casting_socket != mSocket) mSocket.disconnect().off();
        super.onDestroy();
    }


    /**
     * Builds one Gender per entry of the gender string array, in array order so spinner positions
     * match the entries. Indexes 0 to 3 get fixed icons, with index 0 being the placeholder that
     * means no filter, and any later index gets icon 0.
     */
    public ArrayList<Gender> get_genders_list()
    {

        String[] genders_arr = getResources().getStringArray((R.array.itms_gender_filter));


        ArrayList<Gender> allList = new ArrayList<>();


        for (int i = 0; i <= genders_arr.length-1; i++)
        {
            Gender item = new Gender();
            {

                int ic_icon = 0;

                if (i == 0)
                {
                    ic_icon = R.mipmap.pre_direct_call_select_gender;
                }
                if (i == 1)
                {
                    ic_icon = R.mipmap.fmale_sign;
                }
                if (i == 2)
                {
                    ic_icon = R.mipmap.male_sign;
                }
                if (i == 3)
                {
                    ic_icon = R.mipmap.female_sign;
                }

                item.setData(genders_arr[i], ic_icon);

            }
            allList.add(item);

        }


        return allList;
    }

}
