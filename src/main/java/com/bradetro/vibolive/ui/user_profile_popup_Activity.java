/*
 * Shows a full-screen profile popup for the user whose id arrives in the "uuid" intent extra.
 * onCreate binds the views and starts the avatar load, then runs two background threads. The first
 * fetches the user record and fills the labels, statistics, top-fans list and the live and
 * random-call status rows on the UI thread. The second asks whether the viewer already follows
 * this user and sets the follow row's tag to "1" (follow) or "2" (unfollow). The follow, live and
 * random-call handlers depend on that tag or on the fetched live_user_received, so until those
 * threads finish a tap on them does nothing. The static cur_instance field holds the newest popup,
 * whose fan strip and follow button the public methods push_to_list_of_audiences and
 * trigger_user_unfollow update.
 */
package com.bradetro.vibolive.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.list_of_audience_joined_Adapter;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.ArrayList;

/**
 * Extends FragmentActivity because the report ActionSheet is shown through
 * getSupportFragmentManager.
 */
public class user_profile_popup_Activity extends FragmentActivity {

    TextView txt_vibo_id, lbl_user_full_name, lbl_user_room_name, lbl_user_country_name, lbl_user_bio, lbl_user_level, lbl_user_horoscope, lbl_likes_value, lbl_coins_value, lbl_diamonds_value;
    CircularImageView img_profile_icon;
    ImageView img_user_gender, img_user_horoscope, btn_report_the_user, btnclose, img_follow_unfollow;
    RelativeLayout dv_room_inst_status, dv_bottom_actions_container, dv_follow_this_user;
    TextView lbl_follow_unfollow;

    /**
     * Overwritten in every onCreate, so when popups are stacked (for example one opened from a fan
     * avatar) it refers to the newest one.
     */
    public static user_profile_popup_Activity cur_instance;
    LinearLayout dv_user_fans;

    /**
     * Shared spinner for the profile load, the follow request and the report request; its message
     * is reset before each show.
     */
    ProgressDialog progress;
    /**
     * Target user's id from the "uuid" extra; it goes into the avatar URL, the profile fetch, the
     * follow check, the follow request, the unfollow screen and the report.
     */
    public String usruid = "";
    /**
     * Stays null until the profile thread assigns it; click handlers on the UI thread check for
     * null before reading it.
     */
    Live_User live_user_received;

    /**
     * Defaults to false, so the bottom actions stay visible unless the caller passes the extra as
     * true.
     */
    Boolean hide_the_actions_button = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the popup do not close it; only the close button calls finish.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.user_profile_popup_activity_new);
        // Set right after the layout is inflated, so the views that the public methods use already
        // exist when other code reaches this instance.
        cur_instance = this;

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));

        usruid = getIntent().getStringExtra("uuid");
        // The extra is read only when present; otherwise the field keeps its false default.
        if (this.getIntent().hasExtra("hide_the_actions_button")) {
            hide_the_actions_button = this.getIntent().getBooleanExtra("hide_the_actions_button", false);
        }

        dv_bottom_actions_container = (RelativeLayout) findViewById(R.id.dv_bottom_actions_container);
        if (hide_the_actions_button) {
            dv_bottom_actions_container.setVisibility(View.GONE);
        } else {
            dv_bottom_actions_container.setVisibility(View.VISIBLE);
        }

        img_profile_icon = (CircularImageView) findViewById(R.id.img_profile_icon);
        // Avatar URL is the CDN server, then "/ml_cdn/", the user id and "/tl.png"; for id "abc"
        // it ends in "/ml_cdn/abc/tl.png". The same string is rebuilt in the avatar click handler.
        String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + usruid + "/tl.png";
        // When the cache helper returns true for this URL, the image is fetched with both Glide
        // caches bypassed and the helper's set method is then called for the same URL; otherwise
        // Glide's normal caching applies.
        if (cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url)) {
            // A failed load shows the profile_icon mipmap instead of leaving the view empty.
            Glide.with(getApplicationContext())
                    .load(download_url)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.profile_icon).into(img_profile_icon);
            cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url);
        } else {
            Glide.with(getApplicationContext())
                    .load(download_url)
                    .asBitmap()
                    .error(R.mipmap.profile_icon).into(img_profile_icon);
        }

        img_profile_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + usruid + "/tl.png";
                // Hands the full-size URL and the tapped view to ImageViewerActivity.start.
                ImageViewerActivity.start(user_profile_popup_Activity.this, download_url, img_profile_icon);
            }
        });


        // Container that push_to_list_of_audiences adds fan avatars to; if the layout lacks this
        // id it is null and that method adds nothing.
        dv_user_fans = (LinearLayout) findViewById(R.id.dv_user_fans);

        txt_vibo_id = (TextView) findViewById(R.id.txt_vibo_id);
        lbl_user_full_name = (TextView) findViewById(R.id.lbl_user_full_name);
        lbl_user_room_name = (TextView) findViewById(R.id.lbl_user_room_name);
        lbl_user_country_name = (TextView) findViewById(R.id.lbl_user_country_name);
        img_user_gender = (ImageView) findViewById(R.id.img_user_gender);
        lbl_likes_value = (TextView) findViewById(R.id.lbl_likes_value);
        lbl_coins_value = (TextView) findViewById(R.id.lbl_coins_value);
        lbl_diamonds_value = (TextView) findViewById(R.id.lbl_diamonds_value);
        lbl_user_level = (TextView) findViewById(R.id.lbl_user_level);
        lbl_user_horoscope = (TextView) findViewById(R.id.lbl_user_horoscope);
        img_user_horoscope = (ImageView) findViewById(R.id.img_user_horoscope);
        lbl_user_bio = (TextView) findViewById(R.id.lbl_user_bio);
        btn_report_the_user = (ImageView) findViewById(R.id.btn_report_the_user);
        btnclose = (ImageView) findViewById(R.id.btn_close);
        dv_follow_this_user = (RelativeLayout) findViewById(R.id.dv_follow_this_user);
        img_follow_unfollow = (ImageView) findViewById(R.id.img_follow_unfollow);
        lbl_follow_unfollow = (TextView) findViewById(R.id.lbl_follow_unfollow);
        dv_room_inst_status = (RelativeLayout) findViewById(R.id.dv_room_inst_status);

        // Message switched to the loading text; the profile thread dismisses the dialog after its
        // fetch returns.
        progress.setMessage(getString(R.string.str_loading));
        progress.show();

        //Load user detail from Service
        new Thread(new Runnable() {
            // Network fetch runs off the UI thread. If it throws, the catch only prints the trace,
            // so the dismiss below is skipped and no field is filled.
            public void run() {
                try {
                    // Blocking call; live_user_received is assigned only once it returns.
                    live_user_received = Live_User.get_user_by_id(getApplicationContext(), usruid, true);
                    progress.dismiss();
                    // All view updates are posted to the UI thread, since views may only be
                    // changed there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Name label is the str_nickname string, " : " and the full name; the
                            // unfollow screen later reads this whole label text as the name.
                            lbl_user_full_name.setText(getString(R.string.str_nickname) + " : " + live_user_received.user_full_name);
                            txt_vibo_id.setText("Vibo ID : " + live_user_received.autocoding);
                            lbl_user_room_name.setText(live_user_received.user_room_name);
                            lbl_user_country_name.setText(live_user_received.dev_country);
                            lbl_user_horoscope.setText(live_user_received.user_zod);
                            // An empty bio leaves the layout's text. Otherwise the bio is rendered
                            // as HTML, using the two-argument fromHtml on Android N and later,
                            // where the one-argument form is deprecated.
                            if (!live_user_received.user_bio.equalsIgnoreCase("")) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    lbl_user_bio.setText(Html.fromHtml(live_user_received.user_bio, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    lbl_user_bio.setText(Html.fromHtml(live_user_received.user_bio));
                                }
                            }

                            // get_horoscope turns the zodiac string into the drawable resource
                            // shown beside the horoscope label.
                            img_user_horoscope.setImageResource(helper_functions.get_horoscope(live_user_received.user_zod));
                            // Gender icon starts as fmale_sign and is replaced by the first letter
                            // of the lower-cased value: "Male" becomes male_sign, "female" becomes
                            // female_sign, and any other value, including empty, keeps fmale_sign.
                            img_user_gender.setImageResource(R.mipmap.fmale_sign);
                            if (live_user_received.user_gender.toLowerCase().startsWith("m")) {
                                img_user_gender.setImageResource(R.mipmap.male_sign);
                            }
                            if (live_user_received.user_gender.toLowerCase().startsWith("f")) {
                                img_user_gender.setImageResource(R.mipmap.female_sign);
                            }
                            // Likes, coins, diamonds and level are filled only when the statistics
                            // object is present; otherwise those labels keep their layout text.
                            if (live_user_received.u_statistics != null) {
                                lbl_likes_value.setText(live_user_received.u_statistics.u_lks_cnt);
                                lbl_coins_value.setText(live_user_received.u_statistics.u_cns_bal);
                                lbl_diamonds_value.setText(live_user_received.u_statistics.u_diam_bal);
                                lbl_user_level.setText(live_user_received.u_statistics.u_lvl);
                                // Each top-fan entry is an autocoding string, wrapped in a
                                // Live_User with only autocoding set. The loop covers indexes 0 to
                                // size-1, so every entry is used, and an empty list gives an empty
                                // adapter.
                                if (live_user_received.u_statistics.u_top_fans != null) {
                                    ArrayList<Live_User> __fans_joined_users = new ArrayList<>();
                                    for (int i = 0; i <= live_user_received.u_statistics.u_top_fans.size() - 1; i++) {
                                        Live_User _live_user = new Live_User();
                                        _live_user.autocoding = live_user_received.u_statistics.u_top_fans.get(i);
                                        __fans_joined_users.add(_live_user);
                                    }

                                    RecyclerView list_of_fans_recyclerView = (RecyclerView) findViewById(R.id.list_of_fans_recyclerView);
                                    list_of_fans_recyclerView.setHasFixedSize(true);
                                    // Fans scroll horizontally in a single row, in list order.
                                    RecyclerView.LayoutManager list_of_audiences_layoutmanager = new LinearLayoutManager(user_profile_popup_Activity.this, LinearLayoutManager.HORIZONTAL, false);
                                    list_of_fans_recyclerView.setLayoutManager(list_of_audiences_layoutmanager);


                                    list_of_audience_joined_Adapter list_of_audience_adapter = new list_of_audience_joined_Adapter(user_profile_popup_Activity.this, user_profile_popup_Activity.this, __fans_joined_users);
                                    list_of_fans_recyclerView.setAdapter(list_of_audience_adapter);
                                }

                            }

                            // Becomes true if either the room id or the random-call id differs
                            // from "0"; the status container is shown only then.
                            boolean is_kind_of_online = false;
                            final TextView lbl_user_room_status = (TextView) findViewById(R.id.lbl_user_room_status);
                            // A room id of "0" means not live here. For example, room "0" with
                            // random-call id "57" gives a grey "not live" row and a coloured
                            // "available" row, and the container is shown.
                            if (!live_user_received.itm_r_inst_id.equalsIgnoreCase("0")) {
                                is_kind_of_online = true;
                                lbl_user_room_status.setText(getString(R.string.str_live));
                                RelativeLayout dv_the_user_is_live_internal = (RelativeLayout) findViewById(R.id.dv_the_user_is_live_internal);
                                dv_the_user_is_live_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_vibo_color_bg)); //To change the background color
                            } else {
                                lbl_user_room_status.setText(getString(R.string.str_not_live));
                                RelativeLayout dv_the_user_is_live_internal = (RelativeLayout) findViewById(R.id.dv_the_user_is_live_internal);
                                dv_the_user_is_live_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_grey_color_bg)); //To change the background color

                            }
                            final TextView lbl_user_random_call_status = (TextView) findViewById(R.id.lbl_user_random_call_status);
                            // Same "0" rule as the live row, applied to the random-call id.
                            if (!live_user_received.itm_r_r_c_inst_id.equalsIgnoreCase("0")) {
                                is_kind_of_online = true;
                                lbl_user_random_call_status.setText(getString(R.string.str_available));
                                RelativeLayout dv_the_user_is_on_random_call_internal = (RelativeLayout) findViewById(R.id.dv_the_user_is_on_random_call_internal);
                                dv_the_user_is_on_random_call_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_vibo_color_bg));
                            } else {
                                lbl_user_random_call_status.setText(getString(R.string.str_not_available));
                                RelativeLayout dv_the_user_is_on_random_call_internal = (RelativeLayout) findViewById(R.id.dv_the_user_is_on_random_call_internal);
                                dv_the_user_is_on_random_call_internal.setBackground(getResources().getDrawable(R.drawable.circular_view_grey_color_bg));

                            }

                            if (is_kind_of_online) {
                                dv_room_inst_status.setVisibility(View.VISIBLE);
                            } else {
                                dv_room_inst_status.setVisibility(View.GONE);
                            }

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        // Lato is applied right away to the name and room labels, while the profile fetch may
        // still be running, so the font is in place before the text is filled.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        lbl_user_full_name.setTypeface(type);
        lbl_user_room_name.setTypeface(type);

        // Each reason button comes from str_report_a_user_reason split on "~". With limit -1,
        // trailing empty pieces are kept, so "a~b~" yields three buttons, the last with no text.
        btn_report_the_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String str_report_a_user_title = getString(R.string.str_report_a_user_title);
                String str_report_a_user_reason = getString(R.string.str_report_a_user_reason);
                ActionSheet.createBuilder(user_profile_popup_Activity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles(str_report_a_user_reason.split("~", -1))
                        .setCancelableOnTouchOutside(true)
                        .setListener(_Report_the_user_Listener).show();
            }
        });

        // The only way out of the popup, since touches outside it are ignored.
        btnclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Follow state check: the helper receives an empty autocoding, an empty second argument
        // and the target uuid. A result of "n" shows Follow with tag "1", "y" shows Unfollow with
        // tag "2", and any other result leaves the tag null so the follow row ignores taps.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String str_following_to_unfollow_autocoding = "";
                    final String str_following_to_unfollow_uuid = usruid;
                    final String __res = helper_functions.check_if_am_already_following_this_room_owner(getApplicationContext(), str_following_to_unfollow_autocoding, "", str_following_to_unfollow_uuid);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (__res.equalsIgnoreCase("n")) {
                                lbl_follow_unfollow.setText(getString(R.string.str_follow));
                                img_follow_unfollow.setImageResource(R.mipmap.follow_icon_plus);
                                dv_follow_this_user.setTag("1");
                            }
                            if (__res.equalsIgnoreCase("y")) {
                                lbl_follow_unfollow.setText(getString(R.string.str_unfollow));
                                img_follow_unfollow.setImageResource(R.mipmap.close);
                                dv_follow_this_user.setTag("2");
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();


        // The row's tag drives the action: "1" sends a follow request and "2" opens the unfollow
        // screen. A tap never runs both branches, because the tag changes to "2" only in a later
        // UI-thread post, after this onClick has returned.
        dv_follow_this_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dv_follow_this_user.getTag() != null) {
                    if (dv_follow_this_user.getTag().toString().equalsIgnoreCase("1")) {
                        //region  follow please
                        progress.setMessage(getString(R.string.wait_message));
                        progress.show();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Follows through the helper with "uinfo", "0" and the uuid,
                                    // and the progress dialog is passed in as well. Only the
                                    // results "ins" or "ali" switch the row to Unfollow; any other
                                    // result keeps tag "1", so the next tap tries again.
                                    String str_res = helper_functions.add_room_owner_to_my_favorite(user_profile_popup_Activity.this, "uinfo", "0", usruid, progress);
                                    progress.dismiss();
                                    if (str_res.equalsIgnoreCase("ins") || str_res.equalsIgnoreCase("ali")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                lbl_follow_unfollow.setText(getString(R.string.str_unfollow));
                                                img_follow_unfollow.setImageResource(R.mipmap.close);
                                                dv_follow_this_user.setTag("2");
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                        //endregion
                    }
                    if (dv_follow_this_user.getTag().toString().equalsIgnoreCase("2")) {
                        // Unfollow screen gets the uuid as both the target uuid and the user id,
                        // an empty autocoding, and the name label's full text, which includes its
                        // nickname prefix.
                        Intent i = new Intent(user_profile_popup_Activity.this, My_Follow_View_Unfollow.class);
                        i.putExtra("str_following_to_unfollow_autocoding", "");
                        i.putExtra("str_following_to_unfollow_uuid", usruid);
                        i.putExtra("str_following_to_unfollow_name", lbl_user_full_name.getText().toString());
                        i.putExtra("str_usr_id", usruid);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }
        });

        RelativeLayout dv_chat_with_user = (RelativeLayout) findViewById(R.id.dv_chat_with_user);
        dv_chat_with_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Joining a live room fetches the room for the user's room id on a background thread, then
        // opens AudienceActivity with it.
        RelativeLayout dv_the_user_is_live = (RelativeLayout) findViewById(R.id.dv_the_user_is_live);
        dv_the_user_is_live.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps before the profile fetch has set live_user_received do nothing.
                if (live_user_received != null && !live_user_received.itm_r_inst_id.equalsIgnoreCase("0")) {
                    // join the room
                    {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Blocking fetch; an exception skips the UI post, so nothing
                                    // opens.
                                    final Live_Room live_room_received = Live_Room.get_room_by_id(user_profile_popup_Activity.this, live_user_received.itm_r_inst_id, false);
                                    // A room that could not be fetched is not opened.
                                    if (live_room_received.autocoding.equalsIgnoreCase("")) return;

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent(user_profile_popup_Activity.this, AudienceActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Bundle bundle = new Bundle();
                                            // Room object travels as the "cur_room" extra, and the
                                            // empty bundle put after it adds no extras.
                                            intent.putExtra("cur_room", live_room_received);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        // Random-call row: once the room for the random-call id has been fetched, the next screen
        // depends only on whether the viewer's own nickname is set.
        RelativeLayout dv_the_user_is_on_random_call = (RelativeLayout) findViewById(R.id.dv_the_user_is_on_random_call);
        dv_the_user_is_on_random_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The random-call row opens a flow only once the profile is fetched and its
                // instance id is not "0".
                if (live_user_received != null && !live_user_received.itm_r_r_c_inst_id.equalsIgnoreCase("0")) {
                    // join the room
                    {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final Live_Room live_room_received = Live_Room.get_room_by_id(user_profile_popup_Activity.this, live_user_received.itm_r_r_c_inst_id, false);
                                    runOnUiThread(new Runnable() {
                                        public void run() {


                                            // An empty nickname sends the viewer to the
                                            // pre-broadcast info popup with b_source "dc"; any
                                            // other nickname opens pre_live_call_main directly.
                                            String my_nickname = helper_functions.get_my_nickname(getApplicationContext());
                                            if (my_nickname.equalsIgnoreCase("")) {
                                                //region go to broadcast
                                                Intent intent = new Intent(user_profile_popup_Activity.this, popup_pre_broadcasting_userinfo.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("b_source", "dc");
                                                startActivity(intent);
                                                //endregion
                                            } else {
                                                //region go to direct
                                                Intent intent = new Intent(user_profile_popup_Activity.this, pre_live_call_main.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Bundle bundle = new Bundle();
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                //endregion
                                            }

                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });

    }

    //region report abuse
    ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener() {
        // Closing or cancelling the sheet sends no report.
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        }


        // Sends the tapped reason's button index with the target uuid, "0" and the source name
        // "user_profile_popup_activity", then shows the confirmation toast. An exception skips
        // both the dismiss and the toast.
        public void onOtherButtonClick(final ActionSheet actionSheet, final int index) {
            progress.setMessage(getString(R.string.wait_message));
            progress.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        helper_functions.send_a_report_to_srv(user_profile_popup_Activity.this, usruid, "0", index, "user_profile_popup_activity", progress);
                        progress.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(user_profile_popup_Activity.this, getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

        }

    };
    //endregion

    public void push_to_list_of_audiences(Live_User ju) {
        // Adds one fan avatar to the fans container, loaded from the fan's autocoding and
        // "/sav.png" under the same cache-helper rule as the profile icon.
        if (dv_user_fans != null) {
            CircularImageView circular_audience_imageView = new CircularImageView(this);
            String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + ju.autocoding + "/sav.png";
            if (cache_helper.get_expiry_date_from_uiimage(user_profile_popup_Activity.this, download_url)) {
                Glide.with(user_profile_popup_Activity.this).load(download_url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.profile_icon).fitCenter().into(circular_audience_imageView);
                cache_helper.set_expiry_date_for_gift(user_profile_popup_Activity.this, download_url);
            } else {
                Glide.with(user_profile_popup_Activity.this).load(download_url).error(R.mipmap.profile_icon).fitCenter().into(circular_audience_imageView);
            }


            circular_audience_imageView.setTag(ju.autocoding);
            // Width WRAP_CONTENT with weight 1.0 lets the avatars share the container's spare
            // width equally.
            circular_audience_imageView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
            // Tapping a fan opens a new popup on top, with the fan's autocoding as its "uuid", and
            // that popup then becomes cur_instance.
            circular_audience_imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(user_profile_popup_Activity.this, user_profile_popup_Activity.class);
                    i.putExtra("uuid", ju.autocoding);
                    startActivity(i);
                }
            });
            dv_user_fans.addView(circular_audience_imageView);
        }
    }

    /**
     * Puts the follow row back into the Follow state with tag "1", the same state as an "n" check
     * result, so the next tap sends a follow request. It only changes the views and makes no
     * server call.
     */
    public void trigger_user_unfollow() {
        lbl_follow_unfollow.setText(getString(R.string.str_follow));
        img_follow_unfollow.setImageResource(R.mipmap.follow_icon_plus);
        dv_follow_this_user.setTag("1");
    }
}
