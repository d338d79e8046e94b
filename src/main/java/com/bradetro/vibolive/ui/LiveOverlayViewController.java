/*
 * Runs the interactive layer drawn over a live stream, either for the broadcaster
 * ("me_broadcasting") or for a viewer ("viewing_broadcaster"), as chosen by source_of_display. The
 * host sets cur_room, source_of_display, activity and mSocket, then calls init_gui. init_gui binds
 * the views, wires the buttons, loads the gift picker, registers the socket listeners, starts the
 * snapshot timer and the countdown ring, and builds the horizontal audience strip. User actions go
 * out as socket.io emits; incoming events arrive off the UI thread and are posted back with
 * runOnUiThread to add comment rows, floating hearts, bullet messages, gift banners and audience
 * entries. Diamond and coin balances are read and written through helper_functions and mirrored
 * into labels.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.gift_selection_adapter;
import com.bradetro.vibolive.adapters.list_of_audience_joined_Adapter;
import com.bradetro.vibolive.models.Gift;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.Room_Gift;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.gift_user_share;
import com.bradetro.vibolive.ui.subviews.live_guest_area;
import com.bradetro.vibolive.ui_extensions.CircularImageView;
import com.bradetro.vibolive.ui_extensions.DonutProgress;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

/**
 * Being a RelativeLayout lets the overlay be placed in an XML layout through the two- and
 * three-argument constructors. Its children come from inflating interactionoverlay into itself, so
 * every view lookup below searches that inflated tree.
 */
public class LiveOverlayViewController extends RelativeLayout {
    private static final String TAG = "OverlayView";
    /**
     * The room on screen. init_gui and the listeners read room_uid, autocoding, uuid,
     * is_audio_only and c_dwn_val from it, so it must be assigned before init_gui or those reads
     * fail on null.
     */
    public Live_Room cur_room;
    /**
     * Mode string, always compared case-insensitively. Only "me_broadcasting" and
     * "viewing_broadcaster" switch behaviour. Any other value, including the empty default, leaves
     * both mode branches off and gives the countdown zero seconds.
     */
    public String source_of_display = "";

    /**
     * Host screen. Viewer paths cast it to AudienceActivity and broadcaster paths cast it to
     * BroadcasterActivity, so the mode in source_of_display has to match the real activity type or
     * those casts throw ClassCastException.
     */
    public Activity activity;
    public Context context;
    /**
     * One socket serves every emit and every listener registered in init_socket_actions. It is
     * also handed to the guest area, so both share the same connection.
     */
    public Socket mSocket;

    public RelativeLayout dv_bullet_messages_area;
    public RelativeLayout dv_audience_interaction;

    public RelativeLayout dv_floating_wave_votes;
    public RelativeLayout dv_bottom_chat_area, dv_bottom_control_area;
    public EditText txt_audience_interaction_chat;
    public ImageButton btn_send_chat;
    public ImageButton btn_send_gift;
    public ImageButton btn_more_options;
    public ImageButton img_send_a_heart;
    public ImageButton btn_add_room_to_my_fav;
    public ImageButton btn_chat_once_floating_msg;
    public Spinner cmb_gifts_count;
    public TextView lbl_my_diamonds_balance;
    public TextView lbl_room_balance;
    public RecyclerView grd_gift_selection;
    public RelativeLayout dv_gift_chooser_bottom_balance;
    public RelativeLayout dv_gift_selection_overlay;
    public ScrollView dv_comment_scroller;
    public LinearLayout dv_comments_host;
    public LinearLayout dv_gifts_container;
    public LinearLayout dv_room_viewers;
    public Button btn_send_gift_to_room;
    public RelativeLayout btn_minimize;
    RelativeLayout dv_stream_sound_status;
    ImageView btn_close_muting_alarm;
    /**
     * Sub-area for live guests. init_gui fills its room, mode, socket, activity, context and back
     * reference to this overlay before calling its own init_gui, because that init reads them.
     */
    public live_guest_area dv_live_guests_ctrl;

    /**
     * Set to true while the broadcaster has switched the camera off with the toggle button. It
     * starts false even when the room opened as audio-only, since only the click handler changes
     * it.
     */
    boolean video_muted = false;

    /**
     * Drives snap_and_share every two minutes. It is created in start_snap_timer and cancelled in
     * onDetachedFromWindow.
     */
    private Timer myTimer;
    ProgressDialog progress;
    ImageButton btn_screen_shot;
    RecyclerView.Adapter list_of_audience_adapter;
    RecyclerView.LayoutManager list_of_audiences_layoutmanager;
    RecyclerView list_of_audiences_recyclerView;

    public ImageButton btn_chat;
    ImageButton btn_swtich_video_on_off;
    SimpleDraweeView img_audio_only_gif;
    RelativeLayout dv_interaction;
    DonutProgress countDownProgress;
    CountDownTimer countDownTimer;
    /**
     * Countdown state: it starts at 0, becomes 1 right after the timer starts and becomes 2 when
     * the timer finishes.
     */
    int status = 0;

    ImageButton img_stop_audience_and_close;

    /**
     * Listens on the "more options" sheet. That sheet offers a single entry, so index 0 can only
     * be the report-this-room choice and all other indices do nothing.
     */
    ActionSheet.ActionSheetListener _audience_ActionSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        }
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if (index == 0)
            {
                // The reasons come from one resource string split on "~". The -1 limit keeps empty
                // pieces, so "Spam~Abuse~" gives three buttons (the last one blank) at indices 0,
                // 1 and 2, and the chosen index becomes the report reason.
                String str_report_a_user_reason = LiveOverlayViewController.this.activity.getString(R.string.str_report_a_user_reason);
                ActionSheet.createBuilder(LiveOverlayViewController.this.activity, ((AudienceActivity)LiveOverlayViewController.this.activity).getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles(str_report_a_user_reason.split("~", -1))
                        .setCancelableOnTouchOutside(true)
                        .setListener(_Report_the_user_Listener)
                        .show();
                return;
            }
        }
    };

    /**
     * Runs after a reason is picked. The progress dialog is shown on the UI thread, then all
     * network work moves to a new thread so the sheet callback returns at once.
     */
    ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        }
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
            progress.show();
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        // The report with the reason index goes out first. A screenshot is taken
                        // only after that call returns, so a failure in the report skips the
                        // screenshot and the toast.
                        helper_functions.send_a_report_to_srv(activity, cur_room.uuid, cur_room.autocoding, index, source_of_display, progress);
                        // Grabs the frame of the viewer's video player. This works only when the
                        // host is an AudienceActivity, which is the case in viewer mode where the
                        // report button is visible.
                        Bitmap bmp = ((AudienceActivity) activity).mVideoView.getScreenShot();
                        final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect. The bytes
                        // are then Base64-encoded into a string for the upload call.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
                        final String encoded = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
                        // The screenshot upload gets its own thread, so the progress dialog closes
                        // and the toast appears without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The upload tag joins "spm_rpt", the room instance and the
                                    // reason index with "~". For example, instance "77" and reason
                                    // 2 give "spm_rpt~77~2".
                                    helper_functions.submit_session_cover_pic_to_server(context, encoded, "spm_rpt~" + cur_room.autocoding + "~" + String.valueOf(index));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                        progress.dismiss();
                        // Toasts must be shown from the UI thread, so the confirmation is posted
                        // back to the activity.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        // Any exception, including one from the screenshot, dismisses the progress
                        // dialog and shows no confirmation.
                        ex.printStackTrace();
                        progress.dismiss();
                    }
                }
            }).start();
        }
    };

    /**
     * Each constructor ends in init, so the layout is inflated whether the view is built in code
     * or from XML.
     */
    public LiveOverlayViewController(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public LiveOverlayViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveOverlayViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates interactionoverlay with this view as parent, which puts all the ids used by
        // init_gui under this overlay.
        View.inflate(this.context, R.layout.interactionoverlay, this);
    }

    /**
     * Must be called once, after cur_room, source_of_display, activity and mSocket are set. Every
     * view it looks up exists only after the constructor has inflated the layout.
     */
    public void init_gui() {
        // A single spinner dialog is shared by the report flow and the follow flow.
        progress=new ProgressDialog(this.context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(this.context.getString(R.string.wait_message));

        dv_interaction = (RelativeLayout) findViewById(R.id.dv_interaction);
        dv_live_guests_ctrl = (live_guest_area) findViewById(R.id.live_guest_area);

        // The guest area is given the same state as this overlay before its init_gui, since that
        // init depends on these fields.
        dv_live_guests_ctrl.cur_room = cur_room;
        dv_live_guests_ctrl.source_of_display = source_of_display;
        dv_live_guests_ctrl.mSocket = mSocket;
        dv_live_guests_ctrl.activity = activity;
        dv_live_guests_ctrl.context = context;
        dv_live_guests_ctrl.cur_overlay = this;
        dv_live_guests_ctrl.init_gui();



        lbl_room_balance = (TextView) findViewById(R.id.lbl_room_balance);
        dv_room_viewers = (LinearLayout) findViewById(R.id.dv_room_viewers);
        btn_add_room_to_my_fav = (ImageButton) findViewById(R.id.btn_add_room_to_my_fav);
        img_send_a_heart = (ImageButton) findViewById(R.id.img_send_a_heart);
        txt_audience_interaction_chat = (EditText) findViewById(R.id.txt_audience_interaction_chat);
        btn_chat_once_floating_msg = (ImageButton) findViewById(R.id.btn_chat_once_floating_msg);
        btn_send_chat = (ImageButton) findViewById(R.id.btn_send_chat);
        dv_gifts_container = (LinearLayout) findViewById(R.id.dv_gifts_container);

        dv_floating_wave_votes = (RelativeLayout) findViewById(R.id.dv_floating_wave_votes);
        dv_comments_host = (LinearLayout) findViewById(R.id.dv_comments_host);
        dv_comment_scroller = (ScrollView) findViewById(R.id.dv_comment_scroller);
        dv_bullet_messages_area = (RelativeLayout) findViewById(R.id.dv_bullet_messages_area);

        btn_minimize = (RelativeLayout) findViewById(R.id.btn_minimize);

        dv_bottom_chat_area = (RelativeLayout) findViewById(R.id.dv_bottom_chat_area);
        dv_bottom_control_area = (RelativeLayout) findViewById(R.id.dv_bottom_control_area);

        btn_chat = (ImageButton) findViewById(R.id.btn_chat);

        dv_gift_selection_overlay = (RelativeLayout) findViewById(R.id.dv_gift_selection_overlay);

        dv_audience_interaction = (RelativeLayout) findViewById(R.id.interaction_overlay);
        btn_send_gift = (ImageButton) findViewById(R.id.btn_send_gift);
        btn_more_options = (ImageButton) findViewById(R.id.btn_more_options);

        dv_stream_sound_status = (RelativeLayout) findViewById(R.id.dv_stream_sound_status);
        btn_close_muting_alarm=(ImageView)findViewById(R.id.btn_close_muting_alarm);
        btn_swtich_video_on_off = (ImageButton) findViewById(R.id.btn_swtich_video_on_off);

        // An audio-only room shows the video_off icon from the start, whatever the mode.
        if( this.cur_room.is_audio_only.equalsIgnoreCase("1") )
        {
            this.btn_swtich_video_on_off.setImageResource(R.mipmap.video_off);
        }

        // Closing the muted-sound banner only hides it. A later "snd_off" action in brd_uact_mini
        // shows it again.
        btn_close_muting_alarm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dv_stream_sound_status.setVisibility(GONE);
            }
        });


        // Starting layout: gift picker hidden, control row shown and chat row hidden until
        // onKeyBoardVisibilityChanged swaps them.
        dv_gift_selection_overlay.setVisibility(GONE);

        dv_bottom_control_area.setVisibility(VISIBLE);
        dv_bottom_chat_area.setVisibility(GONE);

        // More options (the report sheet) is offered only to viewers. It is hidden first, then
        // shown for "viewing_broadcaster".
        btn_more_options.setVisibility(GONE);

        if( source_of_display.equalsIgnoreCase("viewing_broadcaster"))
        {
            btn_more_options.setVisibility(VISIBLE);
        }

        btn_more_options.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The sheet needs the support fragment manager, which it takes from the host cast
                // to AudienceActivity.
                ActionSheet.createBuilder(activity, ((AudienceActivity)activity).getSupportFragmentManager())
                        .setCancelButtonTitle(activity.getString(R.string.str_cancel))
                        .setOtherButtonTitles(activity.getString(R.string.str_report_this_room_as_inappropriate))
                        .setCancelableOnTouchOutside(true)
                        .setListener(_audience_ActionSheetListener).show();
            }
        });


        // The audio-only animation lives in the host activity's layout, not in this overlay, so it
        // is found through activity.
        img_audio_only_gif = (SimpleDraweeView) activity.findViewById(R.id.img_audio_only_gif);

        // A "res:/" URI built from the drawable id lets Fresco load and auto-play the animated
        // resource.
        String path = "res:/"+R.drawable.audio_only_gif;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(path)
                        .setAutoPlayAnimations(true)
                        .build();
        img_audio_only_gif.setController(controller);



        // Opens the gift picker. Sending a gift closes it again.
        btn_send_gift.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dv_gift_selection_overlay.setVisibility(VISIBLE);
            }
        });

        // Only the broadcaster can use this toggle, since both branches cast the host to
        // BroadcasterActivity. video_muted decides which branch runs.
        btn_swtich_video_on_off.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( video_muted==false ) // switch the video off, stream audio only
                {
                    video_muted = true;
                    BroadcasterActivity parent_activity = (BroadcasterActivity)activity;
                    // cur_room.is_audio_only is updated as well, so later checks of the room see
                    // the switch.
                    cur_room.is_audio_only = "1";

                    // The camera preview stops and the streamer sends audio only. The animated
                    // placeholder is shown locally and the camera switcher is hidden because there
                    // is no camera to switch.
                    parent_activity.mStreamer.stopCameraPreview();
                    parent_activity.mStreamer.setAudioOnly(true);
                    img_audio_only_gif.setVisibility(VISIBLE);
                    btn_swtich_video_on_off.setImageResource(R.mipmap.video_off);
                    parent_activity.btn_camera_switcher.setVisibility(GONE);

                    // tell the other users that the broadcaster stopped the video
                    // so that the audio only layer is shown to the audience
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("roomKey", cur_room.room_uid);
                        obj.put("uuid", cur_room.uuid);
                        obj.put("uact", "mvd_off");
                        obj.put("r_inst", cur_room.autocoding);
                        // The "brd_uact" event carries room key, uuid, action and instance.
                        // Viewers handle it in the "brd_uact" listener to show or hide their
                        // audio-only image.
                        mSocket.emit("brd_uact", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error skips the emit, but the local switch to audio-only above
                        // has already happened.
                        return;
                    }
                }
                else // switch the video back on
                {
                    // The reverse of the branch above: the camera preview restarts, audio-only is
                    // turned off, the placeholder is hidden and the switcher is shown before
                    // "mvd_on" is emitted.
                    BroadcasterActivity parent_activity = (BroadcasterActivity)activity;
                    video_muted = false;
                    cur_room.is_audio_only = "0";

                    parent_activity.mStreamer.startCameraPreview();
                    parent_activity.mStreamer.setAudioOnly(false);

                    img_audio_only_gif.setVisibility(GONE);
                    btn_swtich_video_on_off.setImageResource(R.mipmap.video_on);
                    parent_activity.btn_camera_switcher.setVisibility(VISIBLE);

                    // tell the other users that the broadcaster resumed the video
                    // so that the audio only layer is removed for the audience
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("roomKey", cur_room.room_uid);
                        obj.put("uuid", cur_room.uuid);
                        obj.put("uact", "mvd_on");
                        obj.put("r_inst", cur_room.autocoding);
                        mSocket.emit("brd_uact", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        // Broadcaster mode hides the viewer-only controls: follow, heart, minimize and gift.
        if( source_of_display.equalsIgnoreCase("me_broadcasting"))
        {
            btn_add_room_to_my_fav.setVisibility(GONE);
            img_send_a_heart.setVisibility(GONE);
            btn_minimize.setVisibility(GONE);
            btn_send_gift.setVisibility(GONE);
            // The video toggle is offered only when the room did not start audio-only. With "1"
            // the broadcaster cannot turn video on from here.
            if( cur_room.is_audio_only.equalsIgnoreCase("0") )
            {
                btn_swtich_video_on_off.setVisibility(VISIBLE);
            }
            else
            {
                btn_swtich_video_on_off.setVisibility(GONE);
            }
            // The broadcaster's coin balance is refreshed from the server on a background thread.
            // The label then shows the value that helper_functions returns, set on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        helper_functions.get_my_coins_balance_from_server(context);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                lbl_room_balance.setText(String.valueOf(helper_functions.get_my_coins_balance(context)));
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }).start();
            // For a room that opens audio-only, the broadcaster's camera is stopped right away,
            // following the same steps as the toggle's off branch but without emitting anything.
            if( cur_room.is_audio_only.equalsIgnoreCase("1") )
            {
                ((BroadcasterActivity)activity).mStreamer.stopCameraPreview();
                ((BroadcasterActivity)activity).mStreamer.setAudioOnly(true);
                img_audio_only_gif.setVisibility(VISIBLE);
                ((BroadcasterActivity)activity).btn_camera_switcher.setVisibility(GONE);
            }
        }

        // Viewer mode: load the room owner's picture, show the viewer controls and fetch follow
        // state and balances.
        if( source_of_display.equalsIgnoreCase("viewing_broadcaster"))
        {
            CircularImageView img_room_profile_pic = (CircularImageView) findViewById(R.id.img_room_profile_pic);
            // The picture URL is built from the CDN base, the owner uuid and "sav.png". Memory and
            // disk caching are both skipped, so each load fetches it again; a failed load shows
            // the profile icon.
            String download_url_room_profile_pic = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + cur_room.uuid + "/sav.png";
            Glide.with(this.context)
                    .load(download_url_room_profile_pic) // Uri of the picture
                    .asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.profile_icon)
                    .into(img_room_profile_pic);
            btn_add_room_to_my_fav.setVisibility(VISIBLE);
            img_send_a_heart.setVisibility(VISIBLE);
            btn_minimize.setVisibility(GONE);
            btn_send_gift.setVisibility(VISIBLE);
            btn_swtich_video_on_off.setVisibility(GONE);
            // The minimize action is wired although the button is set to GONE just above, so it
            // takes effect only if the button is made visible elsewhere.
            btn_minimize.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ((AudienceActivity)activity).minimize_player();
                }
            });
            // The follow check and the room balance run on one background thread in sequence. Both
            // results are applied together on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        final String c_if_follw = helper_functions.check_if_am_already_following_this_room_owner(context, cur_room.room_uid, cur_room.autocoding,"");
                        // now lets get the balance of the room
                        final int i__room_balance = helper_functions.get_room_coins_balance_from_server(context, cur_room.autocoding);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only the reply "n" shows the follow button. The unconditional
                                // hide below runs first on the UI thread, so this later post
                                // decides the button's final visibility.
                                if (c_if_follw.equalsIgnoreCase("n")) {
                                    btn_add_room_to_my_fav.setVisibility(VISIBLE);
                                }
                                lbl_room_balance.setText(String.valueOf(i__room_balance));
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
                        // The diamond balance is refreshed on its own thread, and
                        // set_my_diamonds_balance then rereads the value that helper_functions
                        // returns into the gift picker label.
                        helper_functions.get_my_diamonds_balance_from_server(context);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                set_my_diamonds_balance();
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }


        btn_chat.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showthekeyword();
            }
        });
        // Hidden by default in every mode. Only the viewer follow check above can show it again.
        btn_add_room_to_my_fav.setVisibility(GONE);
        btn_add_room_to_my_fav.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The progress dialog is passed into the helper and dismissed here once the call
                // returns.
                progress.show();
                new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            final String str_res = helper_functions.add_room_owner_to_my_favorite(context, cur_room.room_uid,cur_room.autocoding , cur_room.uuid, progress);
                            progress.dismiss();
                            // "ins" and "ali" both hide the button, as the trailing comment reads
                            // them as inserted or already following. Any other reply leaves the
                            // button visible so the user can try again.
                            if( str_res.equalsIgnoreCase("ins") || str_res.equalsIgnoreCase("ali") ) // it is inserted successfully or already following
                            {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        btn_add_room_to_my_fav.setVisibility(GONE);
                                        // Only "ins" emits "rmfollow", so the room's listeners add
                                        // a "following" row once per new follow.
                                        if( str_res.equalsIgnoreCase("ins"))
                                        {
                                            // lets send a socket message rmfollow to the room host so that he/she knows that
                                            // a new fan has been added
                                            try
                                            {
                                                JSONObject obj = new JSONObject();
                                                // The payload carries this user's uid and nickname
                                                // plus the room key and instance. The "rmfollow"
                                                // listener reads "f_name" and "uuid" from it.
                                                obj.put("uuid", helper_functions.get_current_uid(context));
                                                obj.put("roomKey", cur_room.room_uid);
                                                obj.put("inst_id", cur_room.autocoding);
                                                obj.put("f_name", helper_functions.get_my_nickname(context));
                                                mSocket.emit("rmfollow", obj);
                                            }
                                            catch (JSONException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });


        img_send_a_heart.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                JSONObject obj = new JSONObject();
                try {
                    // The flag starts true and turns false when the last heart this user sent was
                    // for the same room instance. Since the instance is stored after each send,
                    // only the first heart of a run in one room carries true; receivers use it to
                    // decide whether to add a "sent" comment row.
                    Boolean s_b_d_i_c_a=true;
                    String latest_upvote_room_autocoding=helper_functions.get_my_latest_upvote(context);
                    if(latest_upvote_room_autocoding.equalsIgnoreCase(cur_room.autocoding))s_b_d_i_c_a=false;
                    obj.put("uuid", helper_functions.get_current_uid(context));
                    obj.put("roomKey", cur_room.room_uid);
                    obj.put("myh", helper_functions.get_my_heart_name(context));
                    obj.put("inst_id", cur_room.autocoding);
                    obj.put("voter_name", helper_functions.get_my_nickname(context));
                    obj.put("s_b_d_i_c_a", s_b_d_i_c_a);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The heart is emitted, the chat box is cleared and this room is recorded as the
                // latest upvote, which makes the next tap send false.
                mSocket.emit("upvote", obj);
                txt_audience_interaction_chat.setText("");
                helper_functions.set_my_latest_upvote(activity, cur_room.autocoding);
            }
        });




        btn_chat_once_floating_msg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The button's tag holds "0" or "1" and switches bullet mode. It must already have
                // a tag when first clicked, because getTag() is dereferenced without a check.
                String tt = btn_chat_once_floating_msg.getTag().toString();
                // From "0" it moves to bullet mode: blue icon, cost hint and tag "1". From any
                // other tag it goes back to normal chat with tag "0".
                if( tt.equalsIgnoreCase("0") )
                {
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_bullet_blue);
                    txt_audience_interaction_chat.setHint("1 Diamond per bullet message.");
                    btn_chat_once_floating_msg.setTag("1");
                }
                else
                {
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                    txt_audience_interaction_chat.setHint(activity.getString(R.string.str_your_chat_message_here));
                    btn_chat_once_floating_msg.setTag("0");
                }

            }
        });


        txt_audience_interaction_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME "done" action sends. Other editor actions return false, so the
                // framework handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    send_message();
                    handled = true;
                }
                return handled;
            }
        });
        btn_send_chat.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                send_message();
            }
        });

        // The gift picker and the socket listeners are set up before the opening notice and the
        // timers. Listeners registered here catch events from this point on.
        load_gifts();
        init_socket_actions();

        // lets send our opening notice to the comments container
        LayoutInflater Li = LayoutInflater.from(this.context);
        View Cv = Li.inflate(R.layout.comment_layout, null, false);
        TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
        txt_comment_label.setTextColor(ContextCompat.getColor(this.context, R.color.mjahul_top_bg_color));
        txt_comment_label.setText(this.context.getString(R.string.str_every_chat_policy));
        SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
        img_sender_thumb.setImageResource(R.mipmap.about_icon);
        int color=this.context.getResources().getColor(R.color.mjahul_top_bg_color);
        // The rounding params give a circular thumb with a 1 px border in the accent colour. The
        // same recipe is repeated for every comment row below.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setBorder(color, 1.0f);
        roundingParams.setRoundAsCircle(true);
        img_sender_thumb.getHierarchy().setRoundingParams(roundingParams) ;
        img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
        dv_comments_host.addView(Cv);
        // The scroll is posted rather than run directly, so it happens after the new row has been
        // measured and fullScroll reaches the real bottom.
        dv_comment_scroller.post(new Runnable() {
            public void run() {
                dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
            }
        });

        btn_screen_shot = (ImageButton)findViewById(R.id.btn_screen_shot);
        btn_screen_shot.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareScreen();
            }
        });

        // Three setup steps follow in order: the snapshot timer starts, the audience strip gets
        // its adapter before any "room_joined" row can be pushed, and the countdown ring starts.
        start_snap_timer();

        fill_list_of_audience();

        setup_waiter_closer();
    }

    /**
     * Chooses the countdown length by mode: the broadcaster's stored value or the room's c_dwn_val
     * for a viewer. Any other mode keeps 0, so onFinish comes almost at once.
     */
    public void setup_waiter_closer()
    {
        int count_down_val = 0;
        if( source_of_display.equalsIgnoreCase("me_broadcasting"))
        {
            count_down_val = helper_functions.get_my_count_down_value(activity);
        }
        if( source_of_display.equalsIgnoreCase("viewing_broadcaster"))
        {
            count_down_val = this.cur_room.c_dwn_val;
        }
        // The stop-and-close button stays hidden while the ring counts down. onFinish swaps the
        // two.
        img_stop_audience_and_close=(ImageButton)findViewById(R.id.img_stop_and_close);
        img_stop_audience_and_close.setVisibility(View.GONE);
        // Seconds become milliseconds for CountDownTimer; for example, 30 gives 30000 ms with a
        // tick every 1000 ms.
        long startTime = count_down_val * 1000;
        countDownProgress = (DonutProgress) findViewById(R.id.countdown_progress);
        countDownProgress.setVisibility(View.VISIBLE);
        // The ring's maximum equals the number of seconds, so each tick's remaining seconds map
        // straight onto it. The starting degree is also set to the seconds value.
        countDownProgress.setMax(count_down_val);
        countDownProgress.setStartingDegree(count_down_val);
        countDownProgress.setProgress(0);
        countDownTimer = new CountDownTimer(startTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division, which truncates:
                // 7450 ms shows 7.
                countDownProgress.setProgress((int) millisUntilFinished / 1000);
            }
            @Override
            public void onFinish() {
                // When time runs out the ring is emptied and hidden, the close button appears and
                // status becomes 2.
                countDownProgress.setProgress(0);
                status = 2;
                countDownProgress.setVisibility(View.GONE);
                img_stop_audience_and_close.setVisibility(View.VISIBLE);

            }
        };
        countDownTimer.start();
        status = 1;
    }

    public void start_snap_timer()
    {
        // take a snapshot right away and then every two minutes
        myTimer = new Timer();
        // The first snapshot fires at once (delay 0) and then every 120000 ms. Each run is on the
        // Timer's own thread and only requests a screenshot.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                snap_and_share();
            }
        }, 0, 2*60*1000);
    }

    /** The snapshot timer would hold the live screen; it stops when the screen goes. */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancelling stops future runs once the overlay leaves the window. A null check covers
        // detachment before start_snap_timer has run.
        if (myTimer != null) myTimer.cancel();
    }

    public void snap_and_share()
    {
        // Only the broadcaster takes snapshots; in any other mode each timer tick does nothing.
        if( source_of_display.equalsIgnoreCase("me_broadcasting"))
        {
            ((BroadcasterActivity) activity).mStreamer.requestScreenShot(new GLRender.ScreenShotListener() {
                @Override
                public void onBitmapAvailable(Bitmap bitmap) {
                    // A frame is uploaded only when helper_functions.check_for_faces returns true.
                    // Other frames are dropped.
                    if (helper_functions.check_for_faces(activity, bitmap) == true) {
                        final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
                        final String encoded = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
                        // we will not wait for this function
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    helper_functions.submit_session_cover_pic_to_server(context, encoded, "bc_snap");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    private void shareScreen() {
        try {
            // Uses an app-private directory and creates it if it is missing.
            File newdir = context.getDir("ViboLive", Context.MODE_PRIVATE);
            if (!newdir.exists()) {
                newdir.mkdirs();
            }
            if (source_of_display.equalsIgnoreCase("viewing_broadcaster")) {
            }
            // Only broadcaster mode produces a screenshot here; the viewer branch above is empty.
            if (source_of_display.equalsIgnoreCase("me_broadcasting")) {
                ((BroadcasterActivity) activity).mStreamer.requestScreenShot(new GLRender.ScreenShotListener() {
                    @Override
                    public void onBitmapAvailable(Bitmap bitmap) {
                        // The file name is fixed, so each share overwrites the previous
                        // screenshot.jpg before the preview screen opens it through the
                        // "ss_pic_path" extra.
                        File fileWithinMyDir = new File(newdir, "/" + "screenshot" + ".jpg");
                        Utils.savePic(bitmap, fileWithinMyDir.getPath());
                        Intent i = new Intent(activity, screen_shot_preview_dialog.class);
                        i.putExtra("ss_pic_path", fileWithinMyDir.getPath());
                        activity.startActivity(i);
                    }
                });
            }
        }catch (NullPointerException ignored ){ignored.printStackTrace();}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the overlay itself hides the keyboard. Returning true consumes
        // the event so it goes no further.
        hidethekeyboard();
        return true;
    }


    /**
     * Registers every socket listener. Socket callbacks run off the UI thread, so each handler
     * posts its view work through activity.runOnUiThread. Each call adds one more listener per
     * event, so it is meant to run once, from init_gui.
     */
    public void init_socket_actions()
    {
        mSocket.on("opn_the_gift_sender", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only viewers react to "opn_the_gift_sender", by clicking the gift button
                        // in code, which opens the picker.
                        if( source_of_display.equalsIgnoreCase("viewing_broadcaster"))
                        {
                            btn_send_gift.callOnClick();
                        }
                    }
                });
            }
        });


        mSocket.on("upvote", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // The JSONArray built from the varargs holds the event arguments, and element
                    // 0 is the payload object.
                    JSONArray serv_heart_array = new JSONArray(args);
                    JSONObject serv_heart = serv_heart_array.optJSONObject(0);
                    String heart_name = serv_heart.optString("myh");
                    // The heart ImageView is picked by the sender's heart name. It is the same
                    // view that floats and whose tag is read for the icon below.
                    final ImageView img_heart = helper_functions.get_heart_by_name(context, heart_name);

                    // Only a heart carrying a true flag adds a "sent" row. Hearts with false still
                    // float but leave no row.
                    if( serv_heart.optBoolean("s_b_d_i_c_a"))
                    {
                        final String c_uuid = serv_heart.optString("uuid");
                        String voter_name = serv_heart.optString("voter_name");
                        // An empty voter name falls back to the sender's uuid, so the row is never
                        // left without a name.
                        if( voter_name.equalsIgnoreCase(""))voter_name=c_uuid;
                        final String str_sent = activity.getString(R.string.str_sent);
                        final String finalVoter_name = voter_name;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                LayoutInflater Li = LayoutInflater.from(context);
                                View Cv = Li.inflate(R.layout.comment_layout, null, false);
                                TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
                                txt_comment_label.setTextColor(ContextCompat.getColor(context, R.color.mjahul_top_bg_color));
                                // The heart view's tag holds a drawable resource id as text, and
                                // it is parsed back to an int to load the icon.
                                Drawable myIcon = context.getResources().getDrawable(Integer.parseInt(img_heart.getTag().toString()));
                                myIcon.setBounds(0, 0, 55, 55);

                                ImageSpan img_spn = new ImageSpan(myIcon);
                                // The text ends in three spaces. The ImageSpan covers the last
                                // character, so the 55 x 55 px heart icon replaces that space
                                // after "name: sent".
                                SpannableStringBuilder ssb = new SpannableStringBuilder(finalVoter_name+": "+str_sent+"   ");
                                ssb.setSpan(img_spn, ssb.length()-1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                txt_comment_label.setText(ssb, TextView.BufferType.SPANNABLE);
                                SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
                                // Sender thumbnails come from the CDN path with the sender's uuid
                                // and "thumb.png". Placeholder and failure images cover loading
                                // and missing pictures.
                                Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + c_uuid + "/thumb.png");
                                img_sender_thumb.setImageURI(uri);
                                int color = context.getResources().getColor(R.color.mjahul_top_bg_color);
                                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                roundingParams.setBorder(color, 1.0f);
                                roundingParams.setRoundAsCircle(true);
                                img_sender_thumb.getHierarchy().setRoundingParams(roundingParams);
                                img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                                img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                                // Tapping the thumb opens the sender's profile popup, keyed by
                                // uuid.
                                img_sender_thumb.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent i = new Intent(context, user_profile_popup_Activity.class);
                                        i.putExtra("uuid", c_uuid);
                                        activity.startActivity(i);
                                    }
                                });
                                dv_comments_host.addView(Cv);
                                dv_comment_scroller.post(new Runnable() {
                                    public void run() {
                                        dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                    }

                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // Every received heart floats, whatever the flag. It is added to the
                            // float area and removed from its parent when the animation ends, so
                            // finished hearts do not pile up there.
                            dv_floating_wave_votes.addView(img_heart);
                            final Animation heart_floating = AnimationUtils.loadAnimation(context, R.anim.heart_floating);
                            heart_floating.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ViewGroup viewParent = (ViewGroup) img_heart.getParent();
                                    viewParent.removeView(img_heart);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            img_heart.startAnimation(heart_floating);
                        }
                    });
                } catch (JSONException e) {e.printStackTrace();}
            }
        });


        mSocket.on("comment", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG,"comment received");
                try {
                    JSONArray serv_comment_array = new JSONArray(args);
                    JSONObject serv_comment = serv_comment_array.optJSONObject(0);
                    // Reads text, uuid, sender, isb and origin from the payload. An empty sender
                    // name falls back to the uuid, as with hearts.
                    final String c_text = serv_comment.optString("text");
                    final String c_uuid = serv_comment.optString("uuid");
                    String c_sender = serv_comment.optString("sender");
                    if( c_sender.equalsIgnoreCase(""))c_sender=c_uuid;
                    final int c_isb = serv_comment.optInt("isb");
                    final String origin = serv_comment.optString("origin");
                    final String finalC_sender = c_sender;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // isb 0 adds a normal comment row. Any other value is shown as a
                            // bullet message that crosses the screen and then disappears.
                            if( c_isb == 0 )
                            {
                                LayoutInflater Li = LayoutInflater.from(context);
                                View Cv = Li.inflate(R.layout.comment_layout, null, false);
                                TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
                                txt_comment_label.setText(finalC_sender +": "+c_text);
                                // Origin "s" draws the text in the accent colour; every other
                                // origin draws white text.
                                if( origin.equalsIgnoreCase("s"))
                                txt_comment_label.setTextColor(ContextCompat.getColor(context, R.color.mjahul_top_bg_color));
                                else
                                txt_comment_label.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                                SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
                                Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + c_uuid + "/thumb.png");
                                img_sender_thumb.setImageURI(uri);
                                int color=context.getResources().getColor(R.color.mjahul_top_bg_color);
                                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                roundingParams.setBorder(color, 1.0f);
                                roundingParams.setRoundAsCircle(true);
                                img_sender_thumb.getHierarchy().setRoundingParams(roundingParams) ;
                                img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                                img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                                img_sender_thumb.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent i = new Intent(context, user_profile_popup_Activity.class);
                                        i.putExtra("uuid",c_uuid);
                                        activity.startActivity(i);
                                    }
                                });
                                dv_comments_host.addView(Cv);
                                dv_comment_scroller.post(new Runnable() {
                                    public void run() {
                                        dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                            else
                            {
                                LayoutInflater Li = LayoutInflater.from(context);
                                final View Cv = Li.inflate(R.layout.bullet_message_layout, null, false);
                                TextView txt_bullet_message_sender_name = (TextView) Cv.findViewById(R.id.txt_bullet_message_sender_name);
                                txt_bullet_message_sender_name.setText(finalC_sender);
                                TextView txt_bullet_message_content = (TextView) Cv.findViewById(R.id.txt_bullet_message_content);
                                txt_bullet_message_content.setText(c_text);
                                CircularImageView img_bullet_message_sender_profile_pic = (CircularImageView)Cv.findViewById(R.id.img_bullet_message_sender_profile_pic);
                                // Bullet messages use the "sav.png" picture rather than the thumb
                                // used by comment rows.
                                img_bullet_message_sender_profile_pic.download_image_from(bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+c_uuid+"/sav.png");
                                dv_bullet_messages_area.addView(Cv);
                                // The bullet view is removed from its parent at the end of the
                                // animation, so bullets never stay in the list of the bullet area.
                                final Animation bullet_message = AnimationUtils.loadAnimation(context, R.anim.bullet_message);
                                bullet_message.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ViewGroup viewParent = (ViewGroup) Cv.getParent();
                                        viewParent.removeView(Cv);
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Cv.startAnimation(bullet_message);
                            }
                        }
                    });
                } catch (JSONException e) {e.printStackTrace();}
            }
        });


        mSocket.on("gift", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    JSONArray serv_gift_array = new JSONArray(args);
                    JSONObject serv_gift = serv_gift_array.optJSONObject(0);
                    // Builds the incoming gift from the payload. An empty sender name falls back
                    // to the sender id before matching and display.
                    final Room_Gift newgift = new Room_Gift(serv_gift, activity);
                    Room_Gift olf_Room_gift = null;
                    if (newgift.sender_name.equalsIgnoreCase("")) newgift.sender_name = newgift.senderId;
                    if (Room_Gift.latestgifts.size() > 0) {
                        // Room_Gift.get is consulted only when the static latestgifts list is not
                        // empty, to find an earlier entry matching this gift.
                        olf_Room_gift = Room_Gift.get(newgift);
                    }
                    // Only a match whose banner view already exists is reused. Its count is
                    // replayed, and no new row or banner is made.
                    if (olf_Room_gift != null && olf_Room_gift.generated_view != null) {
                        // giftCount is read as a string and parsed: "3" replays the existing
                        // banner for three gifts.
                        int gifts_count = Integer.parseInt(newgift.giftCount);
                        olf_Room_gift.repeat_gift(gifts_count);
                    } else {
                        // A new gift is recorded in latestgifts before its views exist.
                        // generated_view is set only later, on the UI thread.
                        Room_Gift.latestgifts.add(newgift);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                LayoutInflater Li_c = LayoutInflater.from(context);
                                View Cv_c = Li_c.inflate(R.layout.comment_layout, null, false);
                                TextView txt_comment_label = (TextView) Cv_c.findViewById(R.id.txt_comment_label);
                                txt_comment_label.setTextColor(ContextCompat.getColor(context, R.color.mjahul_top_bg_color));
                                String str_sent = context.getString(R.string.str_sent);
                                // The comment row reads "name: sent" followed by three spaces,
                                // with the gift image in a separate view made visible here instead
                                // of an inline span.
                                SpannableStringBuilder ssb = new SpannableStringBuilder(newgift.sender_name + ": " + str_sent+ "   ");
                                SimpleDraweeView img_cmt_gft = (SimpleDraweeView) Cv_c.findViewById(R.id.img_cmt_gft);
                                img_cmt_gft.setVisibility(View.VISIBLE);
                                txt_comment_label.setText(ssb, TextView.BufferType.SPANNABLE);

                                LayoutInflater Li = LayoutInflater.from(context);
                                View Cv = Li.inflate(R.layout.gift_layout, null, false);
                                TextView txt_gift_sent_a_gift = (TextView) Cv.findViewById(R.id.txt_gift_sent_a_gift);

                                TextView txt_gift_sender_name = (TextView) Cv.findViewById(R.id.txt_gift_sender_name);
                                txt_gift_sender_name.setText(newgift.sender_name);
                                CircularImageView img_gift_sender_profile_pic = (CircularImageView) Cv.findViewById(R.id.img_gift_sender_profile_pic);
                                String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + newgift.senderId + "/sav.png";

                                // Both branches load the sender picture the same way. When
                                // cache_helper.get_expiry_date_from_uiimage returns true,
                                // set_expiry_date_for_gift is also called for that URL.
                                if (cache_helper.get_expiry_date_from_uiimage(context, download_url)) {
                                    Glide.with(context)
                                            .load(download_url) // Uri of the picture
                                            .error(R.mipmap.profile_icon)
                                            .centerCrop()
                                            .into(img_gift_sender_profile_pic);
                                    //update the caching date
                                    cache_helper.set_expiry_date_for_gift(context, download_url);
                                } else {
                                   Glide.with(context).load(download_url)
                                            .error(R.mipmap.profile_icon)
                                            .centerCrop()
                                            .into(img_gift_sender_profile_pic);
                                }
                                SimpleDraweeView img_gift_received = (SimpleDraweeView) Cv.findViewById(R.id.img_gift_received);
                                String gift_download_url = newgift.gift_d_link;
                                // The ".gif" check ignores case, so ".GIF" also matches. GIF links
                                // get an auto-playing Fresco controller; other links are set as
                                // plain image URIs on both the banner and the comment thumb.
                                if(gift_download_url.toLowerCase().endsWith(".gif".toLowerCase())){
                                    final DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setUri(gift_download_url)
                                            .setAutoPlayAnimations(true)
                                            .build();

                                    img_gift_received.setController(controller);
                                    img_cmt_gft.setController(controller);
                                }else
                                {
                                    Uri img_uri = Uri.parse(gift_download_url);
                                    img_gift_received.setImageURI(img_uri);
                                    img_cmt_gft.setImageURI(img_uri);
                                }
                                dv_gifts_container.addView(Cv);
                                // Storing the banner view makes later identical gifts take the
                                // repeat path above instead of building new views.
                                newgift.generated_view = Cv;

                                final Animation gift_come_in_out = AnimationUtils.loadAnimation(context, R.anim.gift_come_in_out);
                                gift_come_in_out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // gift_added is called when the banner animation starts.
                                        newgift.gift_added();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // When the first play ends, the rest of the count is
                                        // replayed. For example, a count of 3 shows one gift and
                                        // then calls repeat_gift(2); a count of 1 stops there.
                                        int gifts_count = Integer.parseInt(newgift.giftCount);
                                        if (gifts_count > 1) {
                                            newgift.repeat_gift(gifts_count - 1);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                Cv.startAnimation(gift_come_in_out);

                                SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv_c.findViewById(R.id.img_sender_thumb);
                                Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + newgift.senderId + "/thumb.png");
                                img_sender_thumb.setImageURI(uri);
                                int color = context.getResources().getColor(R.color.mjahul_top_bg_color);
                                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                roundingParams.setBorder(color, 1.0f);
                                roundingParams.setRoundAsCircle(true);
                                img_sender_thumb.getHierarchy().setRoundingParams(roundingParams);
                                img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                                img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                                img_sender_thumb.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent i = new Intent(context, user_profile_popup_Activity.class);
                                        i.putExtra("uuid", newgift.senderId);
                                        activity.startActivity(i);
                                    }
                                });
                                // The gift's comment row is added after the banner starts, then
                                // scrolled into view once laid out.
                                dv_comments_host.addView(Cv_c);
                                dv_comment_scroller.post(new Runnable() {
                                    public void run() {
                                        dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        });



        mSocket.on("room_joined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Only an event with at least one argument is handled. The payload is turned into
                // a Live_User for the audience strip.
                if(args.length > 0) {
                    JSONArray recevied_live_user = null;
                    try {
                        recevied_live_user = new JSONArray(args);
                    } catch (JSONException e) {e.printStackTrace();}
                    JSONObject serv_live_user = recevied_live_user.optJSONObject(0);
                    final Live_User _live_user = new Live_User(serv_live_user);
                    String joiner_name = serv_live_user.optString("joiner_name");
                    final String str_some_one_joind_the_room = activity.getString(R.string.str_some_one_joind_the_room);
                    final String c_uuid = serv_live_user.optString("uuid");
                    // An empty joiner name falls back to the uuid for the comment row.
                    if( joiner_name.equalsIgnoreCase("") )joiner_name=c_uuid;
                    final String finalJoiner_name = joiner_name;
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // The joiner is added to the front of the audience strip before the
                            // "joined" row is added to the comments.
                            push_to_list_of_audiences(_live_user);
                            LayoutInflater Li = LayoutInflater.from(context);
                            View Cv = Li.inflate(R.layout.comment_layout, null, false);
                            TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
                            txt_comment_label.setTextColor(ContextCompat.getColor(context, R.color.mjahul_top_bg_color));
                            txt_comment_label.setText(finalJoiner_name+": "+str_some_one_joind_the_room);
                            SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
                            Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+c_uuid+"/thumb.png");
                            img_sender_thumb.setImageURI(uri);
                            int color=context.getResources().getColor(R.color.mjahul_top_bg_color);
                            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                            roundingParams.setBorder(color, 1.0f);
                            roundingParams.setRoundAsCircle(true);
                            img_sender_thumb.getHierarchy().setRoundingParams(roundingParams) ;
                            img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                            img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                            img_sender_thumb.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(context, user_profile_popup_Activity.class);
                                    i.putExtra("uuid",c_uuid);
                                    activity.startActivity(i);
                                }
                            });
                            dv_comments_host.addView(Cv);
                            dv_comment_scroller.post(new Runnable() {
                                public void run() {
                                    dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    });
                }
            }
        });



        mSocket.on("rmfollow", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A follow event adds only a comment row. Neither the audience strip nor the
                // follow button changes.
                if(args.length > 0) {
                    JSONArray recevied_follower = null;
                    try
                    {
                        recevied_follower = new JSONArray(args);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    JSONObject serv_follower = recevied_follower.optJSONObject(0);
                    String f_name = serv_follower.optString("f_name");
                    final String str_some_one_following_the_room = activity.getString(R.string.str_some_one_following_the_room);
                    final String c_uuid = serv_follower.optString("uuid");
                    // An empty follower name falls back to the uuid, as in the other handlers.
                    if( f_name.equalsIgnoreCase("") )f_name = c_uuid;
                    final String finalf_name = f_name;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            LayoutInflater Li = LayoutInflater.from(context);
                            View Cv = Li.inflate(R.layout.comment_layout, null, false);
                            TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
                            txt_comment_label.setTextColor(ContextCompat.getColor(context, R.color.mjahul_top_bg_color));
                            txt_comment_label.setText(finalf_name+": "+str_some_one_following_the_room);
                            SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
                            Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+c_uuid+"/thumb.png");
                            img_sender_thumb.setImageURI(uri);
                            int color=context.getResources().getColor(R.color.mjahul_top_bg_color);
                            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                            roundingParams.setBorder(color, 1.0f);
                            roundingParams.setRoundAsCircle(true);
                            img_sender_thumb.getHierarchy().setRoundingParams(roundingParams) ;
                            img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                            img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                            img_sender_thumb.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(context, user_profile_popup_Activity.class);
                                    i.putExtra("uuid",c_uuid);
                                    activity.startActivity(i);
                                }
                            });
                            dv_comments_host.addView(Cv);
                            dv_comment_scroller.post(new Runnable() {
                                public void run() {
                                    dv_comment_scroller.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    });
                }
            }
         });


        mSocket.on("room_unjoined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    JSONArray recevied_live_user = null;
                    try
                    {
                        recevied_live_user = new JSONArray(args);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    JSONObject serv_live_user = recevied_live_user.optJSONObject(0);
                    // The leaving user is rebuilt from the payload and removed by matching
                    // autocoding, on the UI thread because the adapter is notified.
                    final Live_User _live_user = new Live_User(serv_live_user);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pop_from_list_of_audiences(_live_user);
                        }
                    });
                }
            }
        });

        mSocket.on("gift_share_added", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    JSONArray obj_gift_user_share_arr = null;
                    try
                    {
                        obj_gift_user_share_arr = new JSONArray(args);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The room balance is recomputed from the label's current text plus the share.
                    // For example, label "120" and usr_share "30" give 150. Both must be plain
                    // integers for parseInt.
                    JSONObject serv_obj_gift_user_share = obj_gift_user_share_arr.optJSONObject(0);
                    final gift_user_share obj_gift_user_share = new gift_user_share(serv_obj_gift_user_share);
                    String str_old_room_coins_balance = lbl_room_balance.getText().toString();
                    int old_room_coins_balance = Integer.parseInt(str_old_room_coins_balance);
                    int added_user_share = Integer.parseInt(obj_gift_user_share.usr_share);
                    final int new_coins_to_be_added = old_room_coins_balance + added_user_share;
                    // The stored coin balance is changed only when the share's roomKey matches the
                    // current room. The label is updated in every case.
                    if( obj_gift_user_share.roomKey.equalsIgnoreCase(helper_functions.get_current_room_uid(context)))
                    {
                        helper_functions.set_my_coins_balance(context, new_coins_to_be_added);
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            lbl_room_balance.setText(String.valueOf(new_coins_to_be_added));
                        }
                    });
                }
            }
        });






        mSocket.on("live_guest_req_cnf_rej", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args.length > 0)
                {
                    // The first argument is a "~"-separated string; the -1 limit keeps empty
                    // fields. A first field starting with "-1" means the event is ignored here.
                    String _live_req_params = args[0].toString();
                    String[] _live_req_params_arr = _live_req_params.split("~", -1);
                    if (!_live_req_params_arr[0].startsWith("-1"))
                    {
                        // The rejection dialog appears only when field 1 matches the current room
                        // uid.
                        if(_live_req_params_arr[1].equalsIgnoreCase(helper_functions.get_current_room_uid(context)))
                        {
                            final String str_message = context.getString(R.string.str_live_guest_request_rejected);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new MaterialDialog.Builder(activity)
                                            .theme(Theme.LIGHT)
                                            .title("Request rejected")
                                            .content(str_message)
                                            .positiveText(context.getString(R.string.str_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                }
                                            }).show();
                                }
                            });
                        }
                    }
                }
            }
        });




        mSocket.on("live_guest_req_cnf", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args.length > 0)
                {
                    String str_created_room_args = args[0].toString();
                    // The request string has at least eleven "~"-separated fields. Field 5 selects
                    // the target room, and only the matching room shows the confirmation screen.
                    String[] str_created_room_args_arr = str_created_room_args.split("~", -1);
                    if (!str_created_room_args_arr[0].startsWith("-1")) {
                        String target_room_uid = str_created_room_args_arr[5];
                        if(target_room_uid.equalsIgnoreCase(helper_functions.get_current_room_uid(context)))
                        {
                            // Fields 0 to 10 are copied into extras of the same names for the
                            // confirmation screen.
                            final String req_autocoding = str_created_room_args_arr[0];
                            final String fuuid = str_created_room_args_arr[1];
                            final String furmk = str_created_room_args_arr[2];
                            final String fudiambal = str_created_room_args_arr[3];
                            final String tinstid = str_created_room_args_arr[4];
                            final String tinstrmk = str_created_room_args_arr[5];
                            final String inst_req_diam = str_created_room_args_arr[6];
                            final String lg_req_index = str_created_room_args_arr[7];
                            final String req_type = str_created_room_args_arr[8];
                            final String tinstowneruuid = str_created_room_args_arr[9];
                            final String fu_name = str_created_room_args_arr[10];
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent i = new Intent(context, popup_live_guest_invitation_confirmer.class);
                                    i.putExtra("req_autocoding", req_autocoding);
                                    i.putExtra("fuuid", fuuid);
                                    i.putExtra("furmk", furmk);
                                    i.putExtra("fudiambal", fudiambal);
                                    i.putExtra("tinstid", tinstid);
                                    i.putExtra("tinstrmk", tinstrmk);
                                    i.putExtra("inst_req_diam", inst_req_diam);
                                    i.putExtra("lg_req_index", lg_req_index);
                                    i.putExtra("req_type", req_type);
                                    i.putExtra("tinstowneruuid", tinstowneruuid);
                                    i.putExtra("fu_name", fu_name);
                                    activity.startActivity(i);
                                }
                            });
                        }
                    }
                }
            }
        });



        mSocket.on("start_live_guest_on_room", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args.length > 0)
                {
                    String _live_g_params = args[0].toString();
                    String[] _live_g_params_arr = _live_g_params.split("~", -1);
                    // A first field starting with "-1" shows a room-creation error dialog. Any
                    // other value starts adding a guest.
                    if(_live_g_params_arr[0].startsWith("-1"))
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run()
                            {
                                new MaterialDialog.Builder(activity)
                                        .theme(Theme.LIGHT)
                                        .title("")
                                        .content(R.string.str_error_creating_room)
                                        .positiveText(activity.getString(R.string.str_ok)).show();
                            }
                        });

                    }else if (!_live_g_params_arr[0].startsWith("-1"))
                    {
                        String inst_autocoding = _live_g_params_arr[0];
                        String req_autocoding = _live_g_params_arr[1];
                        final String lg_req_index = _live_g_params_arr[2];
                        String fuuid = _live_g_params_arr[3];
                        String tinstid = _live_g_params_arr[4];
                        final String tinstrmk = _live_g_params_arr[5];
                        // If the guest request came from this user, the guest is added as a
                        // broadcaster; any other user's request is added as an audience view.
                        if (fuuid.equalsIgnoreCase(helper_functions.get_current_uid(context)))
                        {
                            boolean is_eligible = false;
                            // A slot is free only for index "1" or "2" with an empty matching
                            // guest entry. Any other index, or an occupied slot, is ignored.
                            if(lg_req_index.equalsIgnoreCase("1") && dv_live_guests_ctrl.obj_guest_1.equalsIgnoreCase(""))is_eligible=true;
                            if(lg_req_index.equalsIgnoreCase("2") && dv_live_guests_ctrl.obj_guest_2.equalsIgnoreCase(""))is_eligible=true;
                            if(is_eligible == true)
                            {
                                // The room is fetched with Live_Room.get_room_by_id on the socket
                                // thread. Only the view change is posted to the UI thread.
                                final Live_Room live_room_received = Live_Room.get_room_by_id(context, inst_autocoding, false);
                                activity.runOnUiThread(new Runnable() {
                                    public void run()
                                    {
                                        dv_live_guests_ctrl.add_guest_broadcaster(live_room_received, lg_req_index, tinstrmk);
                                    }
                                });
                            }
                        }else
                        {
                            boolean is_eligible = false;
                            if(lg_req_index.equalsIgnoreCase("1") && dv_live_guests_ctrl.obj_guest_1.equalsIgnoreCase(""))is_eligible=true;
                            if(lg_req_index.equalsIgnoreCase("2") && dv_live_guests_ctrl.obj_guest_2.equalsIgnoreCase(""))is_eligible=true;
                            if(is_eligible == true)
                            {
                                final Live_Room live_room_received = Live_Room.get_room_by_id(context, inst_autocoding, false);
                                activity.runOnUiThread(new Runnable() {
                                    public void run()
                                    {
                                        dv_live_guests_ctrl.add_guest_audientce(live_room_received, lg_req_index, tinstrmk);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });


        mSocket.on("g_klld_and_closed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    // The argument is the closed guest room's instance id, passed as text to the
                    // guest area to tear that guest down.
                    final String _live_killed_guest_room_inst_id = args[0].toString();
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            dv_live_guests_ctrl.live_guest_inst_killed(_live_killed_guest_room_inst_id);
                        }
                    });
                }
            }
        });


        mSocket.on("room_bal_val", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    // The server's balance text replaces the label as it comes, with no parsing or
                    // arithmetic.
                    final String _room_bal_val = args[0].toString();
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            lbl_room_balance.setText(_room_bal_val);
                        }
                    });
                }
            }
        });

        mSocket.on("brd_uact_mini", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    JSONArray received_object_arr = null;
                    try
                    {
                        received_object_arr = new JSONArray(args);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    JSONObject received_object = received_object_arr.optJSONObject(0);
                    final String rcvd_roomKey = received_object.optString("roomKey");
                    final String rcvd_uuid = received_object.optString("uuid");
                    final String rcvd_uact = received_object.optString("uact");
                    // The sound banner reacts only when the roomKey differs from the current room
                    // uid: "snd_off" shows it and "snd_on" hides it. Other actions leave it as it
                    // is.
                    if (!rcvd_roomKey.equalsIgnoreCase(helper_functions.get_current_room_uid(context))) {
                        activity.runOnUiThread(new Runnable() { public void run() {
                                if(rcvd_uact.equalsIgnoreCase("snd_off")){dv_stream_sound_status.setVisibility(VISIBLE); }
                                if(rcvd_uact.equalsIgnoreCase("snd_on")){dv_stream_sound_status.setVisibility(GONE); }
                            }
                        });
                    }

                    // Actions from other users go to the guest mini player, if one exists,
                    // together with the guest index read from the payload.
                    if( !rcvd_uuid.equalsIgnoreCase(helper_functions.get_current_uid(context)))
                    {
                        final String gst_indx = received_object.optString("gst_indx");
                        activity.runOnUiThread(new Runnable() { public void run() {
                            if( dv_live_guests_ctrl.playVC != null )
                            {
                                dv_live_guests_ctrl.playVC.add_remove_audio_only_layer(rcvd_uact, gst_indx);
                            }
                        }});
                    }
                }
            }
        });


        mSocket.on("brd_uact", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length > 0)
                {
                    JSONArray received_object_arr = null;
                    try
                    {
                        received_object_arr = new JSONArray(args);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    JSONObject received_object = received_object_arr.optJSONObject(0);
                    final String rcvd_roomKey = received_object.optString("roomKey");
                    final String rcvd_uact = received_object.optString("uact");
                    // As with the mini event, only a roomKey different from the current room uid
                    // is handled. "mvd_off" shows the audio-only image and "mvd_on" hides it.
                    if (!rcvd_roomKey.equalsIgnoreCase(helper_functions.get_current_room_uid(context))) {
                        activity.runOnUiThread(new Runnable() { public void run() {
                                if(rcvd_uact.equalsIgnoreCase("mvd_off")){img_audio_only_gif.setVisibility(VISIBLE);}
                                if(rcvd_uact.equalsIgnoreCase("mvd_on")){img_audio_only_gif.setVisibility(GONE);}
                            }
                        });
                    }
                }
            }
        });
    }


    private void send_message()
    {
        // Empty text sends nothing and leaves the keyboard and bullet mode as they are.
        if( !this.txt_audience_interaction_chat.getText().toString().equalsIgnoreCase(""))
        {
            // A user without a nickname is sent to the user-info screen instead, with b_source
            // "audience_comment". The typed text stays in the box.
            if( helper_functions.get_my_nickname(this.context).equalsIgnoreCase("") )
            {
                Intent intent = new Intent(this.activity, popup_pre_broadcasting_userinfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("b_source", "audience_comment" );
                this.activity.startActivity(intent);
            }
            else
            {
                // The bullet tag becomes the "isb" integer, and the origin is "a" for a viewer,
                // "b" for the broadcaster and empty otherwise.
                String isb=(String) btn_chat_once_floating_msg.getTag();
                JSONObject obj = new JSONObject();
                String originator="";
                if(this.source_of_display.equalsIgnoreCase("viewing_broadcaster")){originator="a";}
                if(this.source_of_display.equalsIgnoreCase("me_broadcasting")){originator="b";}
                try {
                    obj.put("roomKey", cur_room.room_uid);
                    obj.put("text", txt_audience_interaction_chat.getText().toString());
                    obj.put("sender", helper_functions.get_my_nickname(this.context)); // name shown beside the message on screen
                    obj.put("uuid", helper_functions.get_current_uid(this.context)); // the current uuid
                    obj.put("devuid", GlobalVars.dev_uid); // the device id
                    obj.put("inst_id", cur_room.autocoding); // the current room instance
                    obj.put("isb", Integer.valueOf(isb)); // whether the message is a real comment or a bullet message
                    obj.put("origin", originator);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // A bullet costs 50 diamonds, checked against the local balance. For example, a
                // balance of 70 sends the message and stores 20; a balance of 40 opens the
                // recharge popup, with "xxx" in its text replaced by 50, and sends nothing.
                if( isb.equalsIgnoreCase("1"))
                {
                    // lets check if we have the balance to send a bullet or not
                    int needed_balance =50;
                    if( helper_functions.get_my_diamonds_balance(this.context)>=needed_balance)
                    {
                        this.mSocket.emit("comment", obj);
                        txt_audience_interaction_chat.setText("");
                        int old_balance = helper_functions.get_my_diamonds_balance(this.context);
                        int new_balance = old_balance + (-needed_balance);
                        helper_functions.set_my_diamonds_balance(this.context, new_balance);
                    }
                    else // ask the user to top up the balance
                    {
                        Intent i = new Intent(this.context, popup_recharge_coins_diamonds_confirmation.class);
                        i.putExtra("ref_source","audience_act");
                        i.putExtra("popup_details", this.context.getString(R.string.str_missing_balance_to_send_bullet).replace("xxx", String.valueOf(needed_balance)));
                        this.activity.startActivity(i);
                    }
                }
                else
                {
                    // Normal comments need no balance and are emitted right away, then the box is
                    // cleared.
                    this.mSocket.emit("comment", obj);
                    this.txt_audience_interaction_chat.setText("");
                }
                // After any send attempt, including the recharge path, the keyboard is hidden and
                // the toggle goes back to normal chat with tag "0".
                hidethekeyboard();
                btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                txt_audience_interaction_chat.setHint(this.activity.getString(R.string.str_your_chat_message_here));
                btn_chat_once_floating_msg.setTag("0");
            }
        }
    }

    public void hidethekeyboard()
    {
        // Nothing happens if no view holds focus. Otherwise that view's window token is used to
        // close the soft keyboard.
        View view = this.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onKeyBoardVisibilityChanged(boolean visible, int soft_keyboard_height)
    {

        // Nothing happens before init_gui has bound the chat box.
        if (txt_audience_interaction_chat != null)
        {
            // Keyboard hidden: the control row returns and the comment list is anchored above it.
            // Keyboard shown: the chat row appears, takes focus and becomes the anchor. addRule
            // replaces the previous ABOVE anchor.
            if (!visible)
            {
                txt_audience_interaction_chat.clearFocus();
                dv_bottom_chat_area.setVisibility(View.GONE);
                dv_bottom_control_area.setVisibility(View.VISIBLE);
                // keep the comments above the control area
                RelativeLayout.LayoutParams above_what_relativeParams = (RelativeLayout.LayoutParams)dv_comment_scroller.getLayoutParams();
                above_what_relativeParams.addRule(RelativeLayout.ABOVE, R.id.dv_bottom_control_area);
                dv_comment_scroller.setLayoutParams(above_what_relativeParams);
                dv_comment_scroller.requestLayout();
            } else
            {
                dv_bottom_control_area.setVisibility(View.GONE);
                dv_bottom_chat_area.setVisibility(View.VISIBLE);
                txt_audience_interaction_chat.setFocusableInTouchMode(true);
                txt_audience_interaction_chat.requestFocus();
                // keep the comments above the chat area
                RelativeLayout.LayoutParams above_what_relativeParams = (RelativeLayout.LayoutParams)dv_comment_scroller.getLayoutParams();
                above_what_relativeParams.addRule(RelativeLayout.ABOVE, R.id.dv_bottom_chat_area);
                dv_comment_scroller.setLayoutParams(above_what_relativeParams);
                dv_comment_scroller.requestLayout();
            }

            // In both cases the chat row's bottom margin is set to the keyboard height, which
            // lifts it above the keyboard; the margin is 0 when the height passed in is 0.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)dv_bottom_chat_area.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, soft_keyboard_height);
            dv_bottom_chat_area.setLayoutParams(relativeParams);
            dv_bottom_chat_area.requestLayout();
        }
    }

    public void showthekeyword()
    {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void load_gifts()
    {
        LayoutInflater Li = LayoutInflater.from(this.context);
        // The picker layout is inflated into the overlay first. That is what lets findViewById
        // below find the balance bar, send button and count spinner.
        View gift_selector_layout = Li.inflate(R.layout.gift_selector_layout, null, false);
        dv_gift_selection_overlay.addView(gift_selector_layout);

        dv_gift_chooser_bottom_balance = (RelativeLayout) findViewById(R.id.dv_gift_chooser_bottom_balance);
        // Tapping the balance bar opens the recharge screen, with ref_source "audience_act".
        dv_gift_chooser_bottom_balance.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, activity_recharge_coins_diamonds.class);
                i.putExtra("ref_source","audience_act");
                activity.startActivity(i);
            }
        });
        set_my_diamonds_balance();
        btn_send_gift_to_room = (Button) findViewById(R.id.btn_send_gift_to_room);
        cmb_gifts_count = (Spinner)findViewById(R.id.cmb_gifts_count);
        btn_send_gift_to_room.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The spinner's selected item is parsed as the gift count, so its entries must be
                // plain integers.
                int gifts_count = Integer.parseInt(cmb_gifts_count.getSelectedItem().toString());
                if( Gift.selected_gift != null )
                {
                    dv_gift_selection_overlay.setVisibility(View.GONE);
                    try
                    {
                        Gift gift_to_be_send = Gift.selected_gift;
                        // The cost is the gift's raw price times the count. For example, price "5"
                        // with count 3 needs 15 diamonds; a balance of 20 sends the gift and
                        // stores 5.
                        int needed_balance = Integer.parseInt(gift_to_be_send.g_raw_price) * gifts_count;

                        // A total of 0 gets the same "no gift selected" dialog as having no
                        // selection, and nothing is emitted.
                        if( needed_balance == 0 )
                        {
                            new MaterialDialog.Builder(activity)
                                    .theme(Theme.LIGHT)
                                    .title(context.getString(R.string.str_gifts))
                                    .content(context.getString(R.string.str_no_gift_selected))
                                    .positiveText(context.getString(R.string.str_ok))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        }
                                    }).show();
                        }
                        else
                        {
                            if( helper_functions.get_my_diamonds_balance(context) >= needed_balance )
                            {
                                JSONObject obj = new JSONObject();
                                obj.put("roomKey", cur_room.room_uid);
                                obj.put("senderId", helper_functions.get_current_uid(context));
                                obj.put("giftId", gift_to_be_send.autocoding);
                                obj.put("sender_name", helper_functions.get_my_nickname(context));
                                obj.put("giftCount", gifts_count);
                                obj.put("inst_id", cur_room.autocoding);
                                // The gift link sent to others is d_link followed by g_name.
                                // Receivers load it in the "gift" listener and choose GIF or still
                                // image by its ending.
                                obj.put("gift_d_link", gift_to_be_send.d_link + gift_to_be_send.g_name );
                                mSocket.emit("gift", obj);
                                // now we need to update the balance with the new
                                // balance decreased it by the amount needed
                                int old_balance = helper_functions.get_my_diamonds_balance(context);
                                // The deduction happens only locally, right after the emit. The
                                // label is then redrawn from the stored value.
                                int new_balance = old_balance + (-needed_balance);
                                helper_functions.set_my_diamonds_balance(context,new_balance);
                                activity.runOnUiThread(new Runnable() {public void run()
                                {
                                    set_my_diamonds_balance();
                                }});
                            }
                            else // ask the user to top up the balance
                            {
                                Intent i = new Intent(context, popup_recharge_coins_diamonds_confirmation.class);
                                i.putExtra("ref_source","audience_act");
                                i.putExtra("popup_details", context.getString(R.string.str_missing_balance_to_send_gifts).replace("xxx", String.valueOf(needed_balance)));
                                activity.startActivity(i);
                            }
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                }
                else
                {
                    new MaterialDialog.Builder(activity)
                            .theme(Theme.LIGHT)
                            .title(context.getString(R.string.str_gifts))
                            .content(context.getString(R.string.str_no_gift_selected))
                            .positiveText(context.getString(R.string.str_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            }).show();
                }
            }
        });
        // The gift catalogue is refreshed on a background thread. The grid is filled on the UI
        // thread afterwards, so it stays empty until the refresh finishes or fails.
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Gift.refresh_gifts(context);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            fill_gifts_list();
                        }
                    });
                }catch (Exception ex){ex.printStackTrace();}
            }
        }).start();
    }

    public void fill_gifts_list()
    {
        // Tablets get an eight-column grid and phones a four-column grid, filled from
        // Gift.getGifts_list().
        grd_gift_selection = (RecyclerView) findViewById(R.id.grd_gift_selection);
        boolean tabletSize = helper_functions.isTablet(context);
        if( tabletSize )
        {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(context, 8));
        }else
        {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(context, 4));
        }
        grd_gift_selection.setAdapter(new gift_selection_adapter(Gift.getGifts_list()));
    }

    public void set_my_diamonds_balance()
    {
        // The label is looked up again on every call, so this works as soon as load_gifts has
        // inflated the picker.
        lbl_my_diamonds_balance = (TextView) findViewById(R.id.lbl_my_diamonds_balance);
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(context)));
    }

    public void kill_the_guest_area_objects()
    {
        // Each guest object present is torn down: the mini player with argument "c" and the mini
        // broadcaster with no argument. Missing ones are skipped.
        if( this.dv_live_guests_ctrl.playVC != null )
        {
            // we need to kill the object
            this.dv_live_guests_ctrl.playVC.kill_the_mini_player("c");
        }
        if( this.dv_live_guests_ctrl.broad_VC != null )
        {
            // we need to kill the object
            this.dv_live_guests_ctrl.broad_VC.kill_the_mini_broadcaster();
        }
    }

    public void show_live_guest_redeemed_notification()
    {
        // A five-second Alerter banner announces that the guest session was redeemed.
        Alerter.create(activity)
                .setIcon(R.mipmap.about_icon)
                .setTitle(activity.getString(R.string.str_guest_invitation_title))
                .setText(activity.getString(R.string.str_active_guest_live_session_redeemed))
                .setDuration(5000)
                .show();
    }

    /**
     * Backing list of the audience strip. The adapter is built on it in fill_list_of_audience, so
     * both share the same list.
     */
    ArrayList<Live_User> __audience_joined_users = new ArrayList<Live_User>();

    /**
     * Linear scan returning the first user whose autocoding matches, ignoring case. As a side
     * effect it writes the match's position into coll_index for pop_from_list_of_audiences; it
     * returns null when nothing matches.
     */
    Live_User find_joined_user_by_id(String id) {
        for (int i = 0; i < __audience_joined_users.size(); i++) {
            Live_User user = __audience_joined_users.get(i);
            if( user.autocoding.equalsIgnoreCase(id))
            {
                user.coll_index = i;
                return user;
            }
        }
        return null;
    }

    public void fill_list_of_audience()
    {
        // Fixed size and a horizontal LinearLayoutManager make a single-row strip whose adapter
        // wraps the shared list.
        list_of_audiences_recyclerView = (RecyclerView) findViewById(R.id.list_of_audiences_recyclerView);
        list_of_audiences_recyclerView.setHasFixedSize(true);
        list_of_audiences_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        list_of_audiences_recyclerView.setLayoutManager(list_of_audiences_layoutmanager);
        list_of_audience_adapter = new list_of_audience_joined_Adapter(this.context, this.activity, __audience_joined_users);
        list_of_audiences_recyclerView.setAdapter(list_of_audience_adapter);
    }

    public void push_to_list_of_audiences(Live_User ju)
    {
        // New joiners go in at index 0. The adapter is told of the insert and the strip scrolls to
        // the front so the newest entry shows.
        __audience_joined_users.add(0, ju);
        list_of_audience_adapter.notifyItemInserted(0);
        list_of_audiences_recyclerView.smoothScrollToPosition(0);
    }


    public void pop_from_list_of_audiences(Live_User ju)
    {
        // The index is taken before the removal so notifyItemRemoved reports the row that actually
        // left. An unknown user changes nothing.
        Live_User lu = find_joined_user_by_id(ju.autocoding);
        if( lu != null && lu.coll_index > -1)
        {
            int lu_index = lu.coll_index;
            __audience_joined_users.remove(lu);
            list_of_audience_adapter.notifyItemRemoved(lu_index);
        }
    }
}
