/*
 * Shows two live-guest slots over a live room: a collapsed strip (dv_area_0) that expands into an
 * area (dv_area_1) holding slot 1 and slot 2. A viewer who taps an empty slot has their diamond
 * balance checked against the room's required amount, then either confirms and emits a
 * "live_guest_req" socket event or gets a recharge popup. Callers later fill a slot with
 * add_guest_audientce or add_guest_broadcaster, which embed a mini player or mini broadcaster and
 * store the room's autocoding in obj_guest_1/obj_guest_2. live_guest_inst_killed matches that id
 * to tear the slot down. context, cur_room, activity, mSocket and source_of_display must be set
 * before init_gui, which wires every listener.
 */
package com.bradetro.vibolive.ui.subviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.LiveOverlayViewController;
import com.bradetro.vibolive.ui.mini_widgets.Mini_AudienceViewController;
import com.bradetro.vibolive.ui.mini_widgets.Mini_BroadcasterViewController;
import com.bradetro.vibolive.ui.popup_recharge_coins_diamonds_confirmation;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.CClocation;

public class live_guest_area extends RelativeLayout {
    public Context context;
    public LiveOverlayViewController cur_overlay;
    public Mini_AudienceViewController playVC;
    public Mini_BroadcasterViewController broad_VC;
    public Live_Room cur_room;
    public RelativeLayout dv_area_0, dv_area_1, dv_guest_1, dv_guest_2, dv_guest_1_inner, dv_guest_2_inner;

    /**
     * Compared case-insensitively with "me_broadcasting" and "viewing_broadcaster"; any other
     * value leaves the areas as inflated and makes slot taps do nothing beyond setting
     * lg_req_index.
     */
    public String source_of_display = "";
    /**
     * Empty means slot 1 is free and accepts taps; otherwise it holds the autocoding of the room
     * embedded there, which live_guest_inst_killed matches against.
     */
    public String obj_guest_1 = "";
    public String obj_guest_2 = "";

    /**
     * Slot ("1" or "2") last tapped by this user, sent as lg_req_index in the join request; the
     * add_guest methods take a parameter of the same name that shadows this field.
     */
    public String lg_req_index = "";

    public Activity activity;

    public Socket mSocket;

    public live_guest_area(Context _context) {
        super(_context);
        this.context = _context;
        init(_context);
    }

    public live_guest_area(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public live_guest_area(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context _context) {
        this.context = _context;
        // Attaching the inflated layout to this view is what lets init_overlay_stuff find the
        // child views by id later.
        inflate(context, R.layout.live_guest_area, this);

        // Child views cannot take focus, so focusable content inside the slots does not steal it
        // from the rest of the screen.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void init_gui() {
        // Must come first: dv_area_0 and dv_area_1 stay null until init_overlay_stuff looks them
        // up, so the visibility calls below would throw.
        init_overlay_stuff();

        if (source_of_display.equalsIgnoreCase("me_broadcasting")) {
            dv_area_1.setVisibility(View.GONE);
            dv_area_0.setVisibility(View.VISIBLE);
        }
        if (source_of_display.equalsIgnoreCase("viewing_broadcaster")) {
            dv_area_1.setVisibility(View.VISIBLE);
            dv_area_0.setVisibility(View.GONE);
        }
    }

    public void init_overlay_stuff() {
        dv_area_0 = (RelativeLayout) findViewById(R.id.dv_area_0);
        dv_area_1 = (RelativeLayout) findViewById(R.id.dv_area_1);

        dv_guest_1 = (RelativeLayout) findViewById(R.id.dv_guest_1);
        dv_guest_2 = (RelativeLayout) findViewById(R.id.dv_guest_2);
        dv_guest_1_inner = (RelativeLayout) findViewById(R.id.dv_guest_1_inner);
        dv_guest_2_inner = (RelativeLayout) findViewById(R.id.dv_guest_2_inner);

        RelativeLayout dv_collapse = (RelativeLayout) findViewById(R.id.dv_collapse);
        // Collapse button returns to the collapsed strip; tapping the strip itself (next listener)
        // expands again, so the two listeners toggle between dv_area_0 and dv_area_1.
        dv_collapse.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {

                dv_area_0.setVisibility(VISIBLE);
                dv_area_1.setVisibility(GONE);
            }
        });

        dv_area_0.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                dv_area_0.setVisibility(GONE);
                dv_area_1.setVisibility(VISIBLE);
            }
        });

        dv_guest_1.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {

                // Only an empty slot reacts; a tap on an occupied slot does nothing.
                if (obj_guest_1.equalsIgnoreCase("")) {
                    lg_req_index = "1";
                    if (source_of_display.equalsIgnoreCase("viewing_broadcaster")) {
                        // The required amount is a string on the room and must parse as an
                        // integer, or NumberFormatException is thrown. Example: required 50 with
                        // balance 30 opens the recharge popup with "xxx" replaced by 50; balance
                        // 50 passes, since the check is >=.
                        int needed_balance = Integer.parseInt(cur_room.r_inst_live_guest_diamonds_to_accept);
                        if (helper_functions.get_my_diamonds_balance(context) >= needed_balance) {
                            // he has sufficient balance
                            ask_to_confirm_live_guest();
                        } else {
                            String localized_string = context.getString(R.string.str_missing_balance_to_send_live_guest_request);
                            localized_string = localized_string.replace("xxx", String.valueOf(needed_balance));

                            Intent i = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                            i.putExtra("ref_source", "audience_act");
                            i.putExtra("popup_details", localized_string);
                            // Needs activity to be set; the popup is started from it rather than
                            // from context.
                            activity.startActivity(i);
                        }
                    }
                    if (source_of_display.equalsIgnoreCase("me_broadcasting")) {
                        // do nothing as broadcaster is clicking his own stuff
                    }
                }

            }
        });

        dv_guest_2.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {

                // Same flow as slot 1, except the request is tagged with index "2".
                if (obj_guest_2.equalsIgnoreCase("")) {
                    lg_req_index = "2";
                    if (source_of_display.equalsIgnoreCase("viewing_broadcaster")) {
                        int needed_balance = Integer.parseInt(cur_room.r_inst_live_guest_diamonds_to_accept);
                        if (helper_functions.get_my_diamonds_balance(context) >= needed_balance) {
                            // he has sufficient balance
                            ask_to_confirm_live_guest();
                        } else {
                            String localized_string = context.getString(R.string.str_missing_balance_to_send_live_guest_request);
                            localized_string = localized_string.replace("xxx", String.valueOf(needed_balance));

                            Intent i = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                            i.putExtra("ref_source", "audience_act");
                            i.putExtra("popup_details", localized_string);
                            activity.startActivity(i);
                        }
                    }
                    if (source_of_display.equalsIgnoreCase("me_broadcasting")) {
                        // do nothing as broadcaster is clicking his own stuff
                    }
                }
            }
        });

        // setup the area_live_guest
        RelativeLayout live_guest_area = (RelativeLayout) findViewById(R.id.live_guest_area);
        // The whole guest area is shown only when the room's r_acc_l_r is "1"; with no room set,
        // it keeps its inflated visibility.
        if (cur_room != null) {
            if (cur_room.r_acc_l_r.equalsIgnoreCase("1")) {
                live_guest_area.setVisibility(View.VISIBLE);
            } else {
                live_guest_area.setVisibility(View.GONE);
            }
        }


    }

    private void ask_to_confirm_live_guest() {
        String str_message = context.getString(R.string.str_live_guest_click1_confirmation_text);
        // The required diamonds replace the "xxx" placeholder in the localized prompt.
        str_message = str_message.replace("xxx", String.valueOf(cur_room.r_inst_live_guest_diamonds_to_accept) );

        // A location lookup starts before the dialog opens; the payload reads
        // CommonUtilities.last_lat and last_long only when Yes is tapped.
        CClocation.setContext_for_silent(activity);
        CClocation.getLocation_silently();

        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(context.getString(R.string.str_live_guest_click_confirmation_title) )
                .content(str_message)
                .positiveText(context.getString(R.string.str_yes) )
                .negativeText(context.getString(R.string.str_no) )
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Only the Yes button has a callback, so choosing No sends nothing.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        String req_type = "audience";
                        try {
                            JSONObject obj = new JSONObject();
                            // The "fu" keys describe the requesting user, the "tinst" keys the
                            // broadcaster's room, and inst_req_diam the price shown in the prompt.
                            obj.put("fuuid", helper_functions.get_current_uid(context));
                            obj.put("furmk", helper_functions.get_current_room_uid(context));
                            obj.put("fudiambal", helper_functions.get_my_diamonds_balance(context));

                            // the broadcaster autocoding
                            obj.put("tinstid", cur_room.autocoding);
                            // the broadcaster uuid
                            obj.put("tinstowneruuid", cur_room.uuid);
                            // the broadcaster room mark
                            obj.put("tinstrmk", cur_room.room_uid);

                            obj.put("inst_req_diam", cur_room.r_inst_live_guest_diamonds_to_accept);
                            // Read from the field at tap time, so it carries the slot that opened
                            // this dialog.
                            obj.put("lg_req_index", lg_req_index);

                            obj.put("req_type", req_type);

                            obj.put("fu_name", helper_functions.get_my_nickname(context));

                            obj.put("lat", CommonUtilities.last_lat);
                            obj.put("lng", CommonUtilities.last_long);

                            // tell the broadcaster that i want to join as a live guest
                            mSocket.emit("live_guest_req", obj);

                        } catch (JSONException e) {
                            // A JSON failure skips the emit, because the emit sits inside the same
                            // try.
                            e.printStackTrace();
                        }
                    }
                })
                .show();

    }

    /**
     * Embeds a mini player for another room in the slot named by lg_req_index; any index other
     * than "1" or "2" creates the controller but attaches it nowhere.
     */
    public void add_guest_audientce(Live_Room room, String lg_req_index, String tinstrmk) {

        playVC = new Mini_AudienceViewController(context);
        playVC.tinstrmk = tinstrmk;
        playVC.mSocket = mSocket;
        playVC.activity = activity;
        playVC.cur_overlay = cur_overlay;
        playVC.source_of_display = "viewing_broadcaster";
        playVC.pos_index = lg_req_index;

        // Force close is allowed only when the guest's room id equals the current room id, e.g.
        // when this device's own room is the host.
        if (tinstrmk.equalsIgnoreCase(helper_functions.get_current_room_uid(context))) {
            playVC.force_close_allowed = true;
        }

        if (lg_req_index.equalsIgnoreCase("1")) {
            playVC.container_uiview = dv_guest_1;

            dv_guest_1_inner.setVisibility(View.GONE);
            // Tag 100 marks the view as a mini player, so live_guest_inst_killed knows which kill
            // method to call.
            playVC.setTag(100);
            dv_guest_1.addView(playVC);
            // Recording the autocoding marks the slot as occupied, which disables its tap handler
            // and lets a later kill match it.
            obj_guest_1 = room.autocoding;

            playVC.cur_room = room;
            // Runs after cur_room is set and the view is attached, since init_gui works from both.
            playVC.init_gui();

            expand_the_guest_area();
        }

        if (lg_req_index.equalsIgnoreCase("2")) {
            playVC.container_uiview = dv_guest_2;

            dv_guest_2_inner.setVisibility(View.GONE);
            playVC.setTag(100);
            dv_guest_2.addView(playVC);
            obj_guest_2 = room.autocoding;

            playVC.cur_room = room;
            playVC.init_gui();

            expand_the_guest_area();
        }
    }

    /**
     * Same slot logic as add_guest_audientce, but embeds a mini broadcaster that can always be
     * force closed.
     */
    public void add_guest_broadcaster(Live_Room room, String lg_req_index, String tinstrmk) {

        broad_VC = new Mini_BroadcasterViewController(context);
        broad_VC.tinstrmk = tinstrmk;
        broad_VC.mSocket = mSocket;
        broad_VC.activity = activity;
        broad_VC.cur_overlay = cur_overlay;
        broad_VC.source_of_display = "me_broadcasting";
        broad_VC.force_close_allowed = true;
        broad_VC.pos_index = lg_req_index;

        if (lg_req_index.equalsIgnoreCase("1")) {
            broad_VC.container_uiview = dv_guest_1;

            dv_guest_1_inner.setVisibility(View.GONE);
            // Tag 101 marks the view as a mini broadcaster for live_guest_inst_killed.
            broad_VC.setTag(101);
            dv_guest_1.addView(broad_VC);
            obj_guest_1 = room.autocoding;

            broad_VC.cur_room = room;
            broad_VC.init_gui();

            expand_the_guest_area();
        }

        if (lg_req_index.equalsIgnoreCase("2")) {
            broad_VC.container_uiview = dv_guest_2;

            dv_guest_2_inner.setVisibility(View.GONE);
            broad_VC.setTag(101);
            dv_guest_2.addView(broad_VC);
            obj_guest_2 = room.autocoding;

            broad_VC.cur_room = room;
            broad_VC.init_gui();

            expand_the_guest_area();
        }

    }

    /**
     * Shows the expanded slot area; called after a slot is filled so the new guest is visible.
     */
    public void expand_the_guest_area() {
        dv_area_1.setVisibility(VISIBLE);
        dv_area_0.setVisibility(GONE);
    }

    /**
     * Clears every slot whose stored autocoding equals inst_id; the slots are checked separately,
     * so an id stored in both clears both.
     */
    public void live_guest_inst_killed(String inst_id) {
        if (obj_guest_1.equalsIgnoreCase(inst_id)) {
            // Walks the children backwards because removeView shifts the indexes of later
            // children.
            for (int i = dv_guest_1.getChildCount() - 1; i >= 0; i--) {
                View view = dv_guest_1.getChildAt(i);
                if (view.getTag() != null) {
                    // Tags must be numeric strings; children without a tag, such as the
                    // placeholder, are skipped.
                    int the_type_of_obj = Integer.parseInt(view.getTag().toString());

                    // Tags of 100 and above mark embedded controllers: 100 is stopped as a mini
                    // player, 101 as a mini broadcaster, and then the view is removed.
                    if (the_type_of_obj >= 100) {
                        // this is my guy, kill him
                        if (the_type_of_obj == 100) ((Mini_AudienceViewController) view).kill_the_mini_player("c");
                        if (the_type_of_obj == 101) ((Mini_BroadcasterViewController) view).kill_the_mini_broadcaster();
                        dv_guest_1.removeView(view);
                        obj_guest_1 = "";
                    }
                }
            }

            // Brings back the placeholder that the add_guest methods hid, so the slot looks free
            // again.
            dv_guest_1_inner.setVisibility(VISIBLE);
        }

        if (obj_guest_2.equalsIgnoreCase(inst_id)) {
            for (int i = dv_guest_2.getChildCount() - 1; i >= 0; i--) {
                View view = dv_guest_2.getChildAt(i);
                if (view.getTag() != null) {
                    int the_type_of_obj = Integer.parseInt(view.getTag().toString());

                    if (the_type_of_obj >= 100) {
                        // this is my guy, kill him
                        if (the_type_of_obj == 100) ((Mini_AudienceViewController) view).kill_the_mini_player("c");
                        if (the_type_of_obj == 101) ((Mini_BroadcasterViewController) view).kill_the_mini_broadcaster();
                        dv_guest_2.removeView(view);
                        obj_guest_2 = "";
                    }
                }
            }

            // Same restore for slot 2 after its controller is removed.
            dv_guest_2_inner.setVisibility(VISIBLE);
        }
    }

}
