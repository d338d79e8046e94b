/*
 * Runs the user's side of a one-to-one live call. It pushes the camera to the user's own room,
 * asks the server for a partner and shows a yes/no panel. It then plays the partner's stream and
 * exchanges chat, bullet messages and gifts over a shared socket. Pairing is driven by fetch_a_dc,
 * which retries every five seconds while the server returns nothing, and by socket events that
 * either start the player or restart the search. The fields str_created_link_id, cur_status and
 * the_room_uid_that_manages_the_socket hold the current pairing and are written from the UI
 * thread, worker threads and socket callbacks alike. Incoming comment, gift and media-mode events
 * are dropped unless their lnk_id equals the current link. The static socket must be assigned and
 * mine_DC_room must arrive in the cur_room extra before onCreate, since both are dereferenced
 * there.
 */
package com.bradetro.vibolive.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.gift_selection_adapter;
import com.bradetro.vibolive.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive.models.Gift;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.Room_Gift;
import com.bradetro.vibolive.models.dc_end_point;
import com.bradetro.vibolive.ui_extensions.CameraHintView;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Registers itself through setKeyboardVisibilityListener, so the layout observer installed there
 * calls back into onKeyboardVisibilityChanged to swap the action bar and the chat input bar.
 */
public class live_call_main extends FragmentActivity implements OnKeyboardVisibilityListener {
    private static final String TAG = "d_call";
    ImageButton btn_send_chat;
    private CameraHintView mCameraHintView;
    CircularImageView btn_audience_profile_pic;
    public ScrollView dv_comment_scroller;
    public LinearLayout dv_comments_host;
    public Spinner cmb_gifts_count;
    public LinearLayout dv_gifts_container;
    ImageView img_refresh_call;
    GifTextView img_refresh_call_gif;
    GifTextView mini_guest_load_small;
    /**
     * Identifier of the current pairing link, taken from the fetch_next_direct_call response or
     * adopted from a dc_room_joined event. The empty string means no partner is linked, and
     * fetch_a_dc only starts a search while it is empty. Every outgoing event carries it as
     * lnk_id, and incoming chat, gift and media-mode events are compared against it, so clearing
     * it stops those events from reaching the screen.
     */
    String str_created_link_id = "";
    TextView lbl_user_name;
    TextView lbl_user_country_age;
    RelativeLayout dv_interaction;
    RelativeLayout dv_skipping_to_next;
    public EditText txt_audience_interaction_chat;
    public ImageButton btn_chat_once_floating_msg;
    RelativeLayout dv_bullet_messages_area;
    RelativeLayout dv_report_this_room;
    RelativeLayout dv_bottom_chat_area;
    /**
     * The user's own room, read from the cur_room extra. Its autocoding identifies this side as
     * mine_r_inst_id in outgoing payloads and is matched against othe_r_inst_id in incoming ones.
     * Its r_i_down_pi and room_uid form the push URL.
     */
    Live_Room mine_DC_room;
    /**
     * The partner's room, or null while nobody is linked. It is set by fetch_a_dc after a server
     * match or by the dc_room_joined listener, and it is cleared when the user declines. Chat,
     * gifts, reports, the profile tap and the partner balance all do nothing while it is null.
     */
    Live_Room othe_DC_room;
    KSYTextureView dv_player_view;
    ImageButton btn_broadcast_camera_switcher;
    ImageButton btn_broadcast_video_swticher;
    ImageButton btn_broadcast_audio_swticher;
    /**
     * Shared by every instance because it is static and is never assigned in this class.
     * init_the_broacasting_socket adds listeners to it, each outgoing event is emitted on it, and
     * onDestroy disconnects it.
     */
    public static Socket broad_casting_socket;
    /**
     * Room key sent with outgoing events. It starts as the user's own room_uid. It switches to the
     * partner's room_uid when the user accepts, or to the event's roomKey when a dc_room_joined
     * names this side.
     */
    public String the_room_uid_that_manages_the_socket = "";
    GLSurfaceView dv__my_broadcast;
    public RelativeLayout dv_gift_selection_overlay;
    public RelativeLayout dv_request_confirmation;
    Button btn_yes;
    Button btn_no;
    ImageButton btn_close_direct_call;
    public Button btn_send_gift_to_room;
    public RelativeLayout dv_big_preview;
    public RecyclerView grd_gift_selection;
    public TextView lbl_confirmation_dialog_text;
    /**
     * Either the empty string or "working". fetch_a_dc sets "working" before its network thread
     * starts and refuses to begin another search until the field is cleared again. It is cleared
     * by declining, by accepting, by a dc_room_joined event and by the five-second retry.
     */
    String cur_status = "";
    /**
     * Each non-empty filter costs 9 diamonds per search in fetch_a_dc. The filters are sent to the
     * server as gfltr and cfltr.
     */
    String str_gender_fltr = "";
    String str_countries_fltr = "";
    RelativeLayout dv_my_room_balance;
    RelativeLayout dv_other_room_balance;
    ImageView img_my_room_coin_icon;
    ImageView img_other_room_coin_icon;
    TextView lbl_my_room_balance;
    TextView lbl_other_room_balance;
    public RelativeLayout dv_gift_chooser_bottom_balance;
    public TextView lbl_my_diamonds_balance;
    /**
     * Decides which branch the video button takes on its next press: stop the camera and go
     * audio-only, or restart the camera.
     */
    boolean video_muted = false;
    boolean except_selected_countries = false;
    boolean except_my_country = false;
    ProgressDialog progress;
    private KSYStreamer mStreamer;
    /**
     * True from onCreate until onDestroy. fetch_a_dc returns at once when it is false, which ends
     * the five-second retry chain after the screen is gone.
     */
    public boolean is_activity_active = false;
    RelativeLayout dv_skip_to_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for the whole call, on top of setKeepScreenOn on the preview and
        // player views.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or the framework throws, so the
        // window setup has to stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live_call_main);

        // The streamer is created before init_video_streamer configures it further down. The
        // camera, video and audio buttons also call it directly.
        mStreamer = new KSYStreamer(this);


        is_activity_active = true;
        Intent intent = getIntent();
        // Reads the room and the filter choices passed by the launching screen. Missing boolean
        // extras default to false, and missing string extras leave the filter fields null.
        if(intent!=null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mine_DC_room = (Live_Room) bundle.getSerializable("cur_room");
                str_gender_fltr = bundle.getString("str_gender_fltr");
                str_countries_fltr = bundle.getString("str_countries_fltr");
                except_selected_countries = bundle.getBoolean("except_selected_countries");
                except_my_country = bundle.getBoolean("except_my_country");
            }
        }
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));

        // Dereferences mine_DC_room, so a launch without the cur_room extra fails here. Until a
        // partner accepts, outgoing events use the user's own room as their key.
        the_room_uid_that_manages_the_socket = mine_DC_room.room_uid;

        dv_request_confirmation = (RelativeLayout) findViewById(R.id.dv_request_confirmation);
        lbl_confirmation_dialog_text = (TextView) findViewById(R.id.lbl_confirmation_dialog_text);
        dv__my_broadcast = (GLSurfaceView) findViewById(R.id.dv__my_broadcast);
        dv_player_view = (KSYTextureView) findViewById(R.id.dv_player_view);
        // The preview surface must already be looked up, because init_video_streamer hands
        // dv__my_broadcast to the streamer as its display.
        init_video_streamer();

        dv_other_room_balance = (RelativeLayout) findViewById(R.id.dv_other_room_balance);
        img_other_room_coin_icon = (ImageView) findViewById(R.id.img_other_room_coin_icon);
        lbl_other_room_balance = (TextView) findViewById(R.id.lbl_other_room_balance);

        dv_my_room_balance = (RelativeLayout) findViewById(R.id.dv_my_room_balance);
        img_my_room_coin_icon = (ImageView) findViewById(R.id.img_my_room_coin_icon);
        lbl_my_room_balance = (TextView) findViewById(R.id.lbl_my_room_balance);
        btn_chat_once_floating_msg = (ImageButton) findViewById(R.id.btn_chat_once_floating_msg);
        dv_gift_selection_overlay = (RelativeLayout) findViewById(R.id.dv_gift_selection_overlay);
        btn_audience_profile_pic = (CircularImageView) findViewById(R.id.btn_audience_profile_pic);
        lbl_user_name = (TextView) findViewById(R.id.lbl_user_name);
        lbl_user_country_age = (TextView) findViewById(R.id.lbl_user_country_age);
        txt_audience_interaction_chat = (EditText) findViewById(R.id.txt_audience_interaction_chat);
        dv_comments_host = (LinearLayout) findViewById(R.id.dv_comments_host);
        dv_comment_scroller = (ScrollView) findViewById(R.id.dv_comment_scroller);
        dv_gifts_container = (LinearLayout) findViewById(R.id.dv_gifts_container);
        dv_bullet_messages_area = (RelativeLayout) findViewById(R.id.dv_bullet_messages_area);
        // Opens the partner's profile popup. It does nothing before a partner is linked.
        btn_audience_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(othe_DC_room!=null) {
                    Intent i = new Intent(live_call_main.this, user_profile_popup_Activity.class);
                    i.putExtra("uuid", othe_DC_room.uuid);
                    startActivity(i);
                }
            }
        });
        dv_big_preview = (RelativeLayout) findViewById(R.id.dv_big_preview);
        // Tapping the large preview area closes the gift selector overlay opened by dv_open_gift.
        dv_big_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dv_gift_selection_overlay.setVisibility(View.GONE);
            }
        });
        dv_report_this_room = (RelativeLayout) findViewById(R.id.dv_report_this_room);
        // With no partner a plain dialog explains that there is nobody to report. Otherwise an
        // action sheet lists the reasons from a "~"-separated string resource. The split limit of
        // -1 keeps trailing empty entries, so "a~b~" yields three buttons. The chosen index goes
        // to _Report_the_user_Listener.
        dv_report_this_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (othe_DC_room == null)
                {
                    MaterialDialog new_dialog = new MaterialDialog.Builder(live_call_main.this)
                            .theme(Theme.LIGHT)
                            .title(getString(R.string.str_report_a_user_title))
                            .content(getString(R.string.str_reporting_nil_room))
                            .positiveText(getString(R.string.str_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                }
                            })
                            .show();

                }
                else {
                    String str_report_a_user_reason = getString(R.string.str_report_a_user_reason);
                    ActionSheet.createBuilder(live_call_main.this,getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(str_report_a_user_reason.split("~", -1)).setCancelableOnTouchOutside(true)
                            .setListener(_Report_the_user_Listener).show();
                }
            }
        });
        // The button's tag holds the chat mode: "0" for a normal message and "1" for a bullet
        // message. send_message reads the tag as the isb value and resets it to "0" after each
        // send.
        btn_chat_once_floating_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0 : means a normal text
                //in normal text mode select the bullet icon.
                if(btn_chat_once_floating_msg.getTag().toString().equalsIgnoreCase("0")){
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_bullet_blue);
                    txt_audience_interaction_chat.setHint("1 Diamond per bullet message.");
                    btn_chat_once_floating_msg.setTag("1");
                }else{
                    btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                    txt_audience_interaction_chat.setHint(getString(R.string.str_your_chat_message_here));
                    btn_chat_once_floating_msg.setTag("0");
                }
            }
        });
        txt_audience_interaction_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the Done action sends; other editor actions return false so the system
                // handles them.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    send_message();
                    handled = true;
                }
                return handled;
            }
        });
        btn_send_chat = (ImageButton) findViewById(R.id.btn_send_chat);

        btn_send_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_message();
            }
        });
        btn_close_direct_call = (ImageButton) findViewById(R.id.btn_close_direct_call);
        // Ends the call. It stops the local stream and the player, tells the socket server with
        // close_dc_room and finishes the activity. The room_suspended listener also triggers this
        // handler through callOnClick.
        btn_close_direct_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStreamer != null) {

                    mStreamer.stopCameraPreview();
                    mStreamer.stopStream();
                }
                if(dv_player_view!=null) {
                    dv_player_view.stop();
                    dv_player_view.release();
                }
                // "0" stands in for the partner instance when nobody is linked, so the payload
                // always has an othe_r_inst_id field.
                String othe_room_id_if_exists = "0";
                if(othe_DC_room!=null){
                    othe_room_id_if_exists = othe_DC_room.autocoding;
                }
                try {
                    JSONObject obj = new JSONObject();
                    // This event is keyed by the user's own room_uid rather than
                    // the_room_uid_that_manages_the_socket, unlike skip and the media-mode events.
                    obj.put("roomKey", mine_DC_room.room_uid);
                    obj.put("uuid", helper_functions.get_current_uid(live_call_main.this.getApplicationContext()));
                    obj.put("lnk_id", str_created_link_id);
                    obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                    obj.put("othe_r_inst_id", othe_room_id_if_exists);
                    broad_casting_socket.emit("close_dc_room", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // finish leads to onDestroy, which stops the streamer again, releases the player
                // and disconnects the shared socket.
                live_call_main.this.finish();
            }
        });
        dv_skipping_to_next = (RelativeLayout)findViewById(R.id.dv_skipping_to_next);
        img_refresh_call = (ImageView)findViewById(R.id.img_refresh_call);
        img_refresh_call_gif = (GifTextView)findViewById(R.id.img_refresh_call_gif);
        mini_guest_load_small = (GifTextView)findViewById(R.id.mini_guest_load_small);
        img_refresh_call_gif.setBackgroundResource(R.drawable.direct_call_skip);
        mini_guest_load_small.setBackgroundResource(R.drawable.mini_guest_load_small);
        dv_interaction = (RelativeLayout)findViewById(R.id.dv_interaction);
        dv_bottom_chat_area = (RelativeLayout)findViewById(R.id.dv_bottom_chat_area);
        // The chat input bar stays hidden until the keyboard appears; onKeyboardVisibilityChanged
        // shows it.
        dv_bottom_chat_area.setVisibility(View.GONE);
        // Listeners are registered before the first fetch_a_dc, so an event answering that search
        // already has a handler.
        init_the_broacasting_socket();

        fetch_a_dc();
        dv_skip_to_next = (RelativeLayout) findViewById(R.id.dv_skip_to_next);
        // Skips the current partner. It emits unjoin_dc_room when a link exists, clears the link
        // and starts a new search.
        dv_skip_to_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!str_created_link_id.equalsIgnoreCase("")){
                    String othe_room_id_if_exists = "0";
                    if(othe_DC_room!=null){
                        othe_room_id_if_exists = othe_DC_room.autocoding;
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("roomKey", the_room_uid_that_manages_the_socket);
                        obj.put("uuid", helper_functions.get_current_uid(live_call_main.this.getApplicationContext()));
                        obj.put("lnk_id", str_created_link_id);
                        obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                        obj.put("othe_r_inst_id", othe_room_id_if_exists);
                        broad_casting_socket.emit("unjoin_dc_room", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                str_created_link_id = "";
                // The player is only stopped, not released, because init_start_the_player reuses
                // the same view with a new data source for the next partner.
                if(dv_player_view!=null){
                    dv_player_view.stop();
                }
                // Starts a new search only if cur_status is empty. After an accepted call it is
                // empty, but while a search is still in flight this press does not start a second
                // one.
                fetch_a_dc();
            }
        });
        btn_broadcast_camera_switcher = (ImageButton)findViewById(R.id.btn_broadcast_camera_switcher);
        btn_broadcast_video_swticher = (ImageButton)findViewById(R.id.btn_broadcast_video_swticher);
        btn_broadcast_audio_swticher = (ImageButton)findViewById(R.id.btn_broadcast_audio_swticher);
        btn_broadcast_camera_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching cameras clears any focus or zoom hints left on the hint overlay.
                if (mStreamer != null) {
                    mStreamer.switchCamera();
                }
                if (mCameraHintView != null) {
                    mCameraHintView.hideAll();
                }
            }
        });

        btn_broadcast_video_swticher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When video is on, the camera preview is stopped and the stream switches to
                // audio-only. The placeholder animation is shown, and dc_brd_odio_only is emitted.
                // The partner's listener for that event shows the same animation over its player.
                // The else branch reverses each step and emits dc_brd_vdio_odio.
                if(!video_muted) {
                    video_muted = true;

                    mStreamer.stopCameraPreview();
                    mStreamer.setAudioOnly(true);
                    SimpleDraweeView img_audio_only_broadcaster_gif = (SimpleDraweeView)findViewById(R.id.img_audio_only_broadcaster_gif);
                    String path = "res:/"+R.drawable.audio_only_gif;
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(path).setAutoPlayAnimations(true).build();
                    img_audio_only_broadcaster_gif.setController(controller);
                    img_audio_only_broadcaster_gif.setVisibility(View.VISIBLE);
                    btn_broadcast_video_swticher.setImageResource(R.mipmap.video_off);

                    String othe_room_id_if_exists = "0";
                    if(othe_DC_room!=null){
                        othe_room_id_if_exists = othe_DC_room.autocoding;
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("roomKey", the_room_uid_that_manages_the_socket);
                        obj.put("uuid", helper_functions.get_current_uid(live_call_main.this.getApplicationContext()));
                        obj.put("lnk_id", str_created_link_id);
                        obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                        obj.put("othe_r_inst_id", othe_room_id_if_exists);
                        broad_casting_socket.emit("dc_brd_odio_only", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    video_muted = false;
                    mStreamer.startCameraPreview();
                    mStreamer.setAudioOnly(false);
                    SimpleDraweeView img_audio_only_broadcaster_gif = (SimpleDraweeView)findViewById(R.id.img_audio_only_broadcaster_gif);
                    img_audio_only_broadcaster_gif.setVisibility(View.GONE);
                    btn_broadcast_video_swticher.setImageResource(R.mipmap.video_on);

                    String othe_room_id_if_exists = "0";
                    if(othe_DC_room!=null){
                        othe_room_id_if_exists = othe_DC_room.autocoding;
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("roomKey", the_room_uid_that_manages_the_socket);
                        obj.put("uuid", helper_functions.get_current_uid(live_call_main.this.getApplicationContext()));
                        obj.put("lnk_id", str_created_link_id);
                        obj.put("mine_r_inst_id", mine_DC_room.autocoding);
                        obj.put("othe_r_inst_id", othe_room_id_if_exists);
                        broad_casting_socket.emit("dc_brd_vdio_odio", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Takes the current state from the streamer itself, so the button icon follows
        // isAudioMuted. No socket event is sent.
        btn_broadcast_audio_swticher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mStreamer.isAudioMuted()) {
                    mStreamer.setMuteAudio(true);
                    btn_broadcast_audio_swticher.setImageResource(R.mipmap.sound_off);
                } else {
                    mStreamer.setMuteAudio(false);
                    btn_broadcast_audio_swticher.setImageResource(R.mipmap.sound_on);
                }
            }
        });

        // Forces the soft keyboard open. The layout observer then reports it, and
        // onKeyboardVisibilityChanged swaps in the chat bar and moves it above the keyboard.
        RelativeLayout dv_open_chat = (RelativeLayout) findViewById(R.id.dv_open_chat);
        dv_open_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Show the keyboard
                showthekeyword();


            }
        });
        RelativeLayout dv_open_gift = (RelativeLayout) findViewById(R.id.dv_open_gift);
        dv_open_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Show the gift selector
                dv_gift_selection_overlay.setVisibility(View.VISIBLE);
            }
        });
        btn_no = (Button) findViewById(R.id.btn_no);
        // Declines the offered partner, clears every trace of them from the screen and searches
        // again.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //The call was declined, release it and look for another one.
                change_created_rc_id_status("cf");
                othe_DC_room = null;
                Glide.with(getApplicationContext())
                        .load(R.mipmap.default_profile_pic)
                        .error(R.mipmap.default_profile_pic)
                        .centerCrop()
                        .into(btn_audience_profile_pic);
                str_created_link_id = "";
                lbl_user_name.setText("...");
                lbl_user_country_age.setText("...");
                dv_request_confirmation.setVisibility(View.GONE);
                // cur_status is cleared so the fetch_a_dc call below can start instead of
                // returning early.
                cur_status = "";
                fetch_a_dc();
            }
        });
        btn_yes = (Button) findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the acceptance status for the current link, while the id is still set,
                // before joining through the socket.
                change_created_rc_id_status("l");
                confirm_joining_the_room();
            }
        });

        // The gift selector, keyboard observer and balances are set up last, after every view they
        // touch has been looked up. The partner balance is fetched only if a partner is already
        // set at this point.
        load_gifts();
        setKeyboardVisibilityListener(this);
        fill_my_coins_balance();
        fill_other_coins_balance();
    }
    /**
     * Requires othe_DC_room and str_created_link_id to be set, as they are once fetch_a_dc has
     * shown the panel. It re-keys outgoing events to the partner's room and emits join_dc_room
     * carrying both room keys and both instance ids, in the same shape the dc_room_joined listener
     * reads. It then starts playback and swaps the confirmation panel for the action bar.
     */
    public void confirm_joining_the_room(){
        the_room_uid_that_manages_the_socket = othe_DC_room.room_uid;
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomKey", the_room_uid_that_manages_the_socket);
            obj.put("roomKey_p", mine_DC_room.room_uid);
            obj.put("uuid", othe_DC_room.uuid);
            obj.put("lnk_id", str_created_link_id);
            obj.put("mine_r_inst_id", mine_DC_room.autocoding);
            obj.put("othe_r_inst_id", othe_DC_room.autocoding);
            broad_casting_socket.emit("join_dc_room", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        init_start_the_player();
        // Clearing cur_status lets a later skip or room-ended event start a fresh search.
        cur_status = "";
        reset_the_gifs();
        dv_request_confirmation.setVisibility(View.GONE);
        dv_bottom_chat_area.setVisibility(View.GONE);
        dv_interaction.setVisibility(View.VISIBLE);
        dv_skipping_to_next.setVisibility(View.GONE);
        // requestLayout makes the hidden loading overlay take effect at once over the player area.
        dv_skipping_to_next.requestLayout();
        //This function is called to update the number of diamonds of the user's account since the call is initiated by using a filter.
        if(!str_gender_fltr.equalsIgnoreCase("") || !str_countries_fltr.equalsIgnoreCase("") ) {
            new Thread(new Runnable() {
                public void run() {
                    try{
                        helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());
                    }catch(Exception ex  ){
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }
    /**
     * Runs the server request on a worker thread. It then sets the label on the UI thread from
     * get_my_coins_balance, so the label shows whatever the stored value is once the request
     * returns. Any exception is printed and leaves the label unchanged.
     */
    public void fill_my_coins_balance(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    helper_functions.get_my_coins_balance_from_server(live_call_main.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lbl_my_room_balance.setText(String.valueOf(helper_functions.get_my_coins_balance(live_call_main.this)));
                        }
                    });
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Does nothing without a partner. Otherwise it fetches the partner's coin balance on a worker
     * thread and shows the returned value on the UI thread. othe_DC_room is read again inside the
     * thread, so a partner change in between changes which uuid is queried.
     */
    public void fill_other_coins_balance() {
        if (othe_DC_room != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final Integer bal_ = helper_functions.get_usr_coins_balance_from_server(live_call_main.this, othe_DC_room.uuid);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                lbl_other_room_balance.setText(String.valueOf(bal_));
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }
    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame
     * on every layout pass. The listener is told only when the state flips.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, or 148 dp from Lollipop on, to allow for the system bars.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Converts the dp threshold to pixels. At a density of 3, 148 dp becomes 444 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // For example, with a root height of 1920 px and a visible frame of 1100 px the
                // difference is 820 px. That is at least 444 px, so the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Layout passes that do not change the shown state are ignored, so the callback
                // fires once per open and once per close.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentView.getRootView().getHeight();
                // Recomputes the same difference, which the callback receives as the keyboard
                // height and uses as the chat bar's bottom margin.
                int heightDifference = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + heightDifference);
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown,heightDifference);
            }
        });
    }
    /**
     * Adds every socket listener this screen reacts to. Each one parses its payload and filters it
     * by link id or room instance. Any view changes are done through runOnUiThread.
     */
    public void init_the_broacasting_socket(){
        // Sent by the partner's video button. The audio-only animation is shown over the player
        // only when the link id matches and this side is the othe_r_inst_id target.
        broad_casting_socket.on("dc_brd_odio_only", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                //{ "roomKey": roomKey, "uuid": uuid, "lnk_id": lnk_id,"mine_r_inst_id":mine_r_inst_id,"othe_r_inst_id": othe_r_inst_id }
                Log.d(TAG, "dc_brd_odio_only : " + args.toString());
                if (args.length > 0) {
                    JSONArray obj_received_data = null;
                    try {
                        // JSONArray wraps the varargs, and the first element is the payload
                        // object; optJSONObject returns null if that element is not an object.
                        obj_received_data = new JSONArray(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject serv_obj_received_data = obj_received_data.optJSONObject(0);

                    String lnk_id = serv_obj_received_data.optString("lnk_id");
                    if (lnk_id.equalsIgnoreCase(str_created_link_id)) {
                        String mine_r_inst_id = serv_obj_received_data.optString("mine_r_inst_id");
                        String othe_r_inst_id = serv_obj_received_data.optString("othe_r_inst_id");
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)) {
                            //Then act on it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    SimpleDraweeView img_audio_only_audience_gif = (SimpleDraweeView) findViewById(R.id.img_audio_only_audience_gif);
                                    String path = "res:/"+R.drawable.audio_only_gif;
                                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(path).setAutoPlayAnimations(true).build();
                                    img_audio_only_audience_gif.setController(controller);
                                    img_audio_only_audience_gif.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Counterpart of dc_brd_odio_only, filtered the same way; it hides the audio-only
        // animation when the partner turns video back on.
        broad_casting_socket.on("dc_brd_vdio_odio", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                //{ "roomKey": roomKey, "uuid": uuid, "lnk_id": lnk_id,"mine_r_inst_id":mine_r_inst_id,"othe_r_inst_id": othe_r_inst_id }
                Log.d(TAG, "dc_brd_vdio_odio : " + args.toString());
                if (args.length > 0) {
                    JSONArray obj_received_data = null;
                    try {
                        obj_received_data = new JSONArray(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject serv_obj_received_data = obj_received_data.optJSONObject(0);

                    String lnk_id = serv_obj_received_data.optString("lnk_id");
                    if (lnk_id.equalsIgnoreCase(str_created_link_id)) {
                        String mine_r_inst_id = serv_obj_received_data.optString("mine_r_inst_id");
                        String othe_r_inst_id = serv_obj_received_data.optString("othe_r_inst_id");
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)) {
                            //Then act on it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    SimpleDraweeView img_audio_only_audience_gif = (SimpleDraweeView) findViewById(R.id.img_audio_only_audience_gif);
                                    img_audio_only_audience_gif.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Unlike the other lifecycle events it does not look at its arguments: any dc_room_closed
        // clears the link, stops the player and starts a new search.
        broad_casting_socket.on("dc_room_closed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                str_created_link_id = "";
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(dv_player_view!=null) {
                            dv_player_view.stop();
                        }
                        fetch_a_dc();
                    }
                });
            }
        });
        // Handles a join started by someone else. Only a payload naming this side as
        // othe_r_inst_id is acted on. This side then adopts the event's link id and room key and
        // loads the partner room from mine_r_inst_id, the sender's instance. Afterwards it starts
        // playback without showing the confirmation panel.
        broad_casting_socket.on("dc_room_joined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                //{ "roomKey": roomKey, "uuid": uuid, "lnk_id": lnk_id,"mine_r_inst_id":mine_r_inst_id,"othe_r_inst_id": othe_r_inst_id }
                Log.d(TAG, "dc_room_joined : " + args.toString());
                if (args.length > 0) {
                    JSONArray obj_received_data = null;
                    try {
                        obj_received_data = new JSONArray(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject serv_obj_received_data = obj_received_data.optJSONObject(0);

                    String str_roomId = serv_obj_received_data.optString("roomKey");

                    String str_senderId = serv_obj_received_data.optString("uuid");
                    String lnk_id = serv_obj_received_data.optString("lnk_id");
                    String mine_r_inst_id = serv_obj_received_data.optString("mine_r_inst_id");
                    String othe_r_inst_id = serv_obj_received_data.optString("othe_r_inst_id");
                    if (mine_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding) || othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)) {
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)) {
                            str_created_link_id = lnk_id;
                            the_room_uid_that_manages_the_socket = serv_obj_received_data.optString("roomKey");
                            //Then act on it.
                            othe_DC_room = Live_Room.get_room_by_id(getApplicationContext(), mine_r_inst_id, true);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    init_start_the_player();
                                    cur_status = "";
                                    reset_the_gifs();
                                    dv_skipping_to_next.setVisibility(View.GONE);
                                    dv_skipping_to_next.requestLayout();
                                    dv_bottom_chat_area.setVisibility(View.GONE);
                                    dv_interaction.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
        });
        // getString requires all five keys, so a payload missing any of them throws JSONException
        // and is skipped. Beyond that the ids are not compared, and any valid payload ends the
        // current link and restarts the search.
        broad_casting_socket.on("dc_room_unjoined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "dc_room_unjoined : " + args.toString());
                if (args.length > 0) {
                    JSONArray obj_received_data = null;
                    try {
                        obj_received_data = new JSONArray(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject serv_obj_received_data = obj_received_data.optJSONObject(0);
                    try {
                        String str_roomId = serv_obj_received_data.getString("roomKey");
                        String str_senderId = serv_obj_received_data.getString("uuid");
                        String str_lnk_id = serv_obj_received_data.getString("lnk_id");
                        String mine_r_inst_id = serv_obj_received_data.getString("mine_r_inst_id");
                        String othe_r_inst_id = serv_obj_received_data.getString("othe_r_inst_id");
                        str_created_link_id = "";


                        runOnUiThread(new Runnable() {
                            public void run() {
                                //Try to call back again.
                                if(dv_player_view!=null) {
                                    dv_player_view.stop();
                                }
                                fetch_a_dc();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Ends the current link only when this side is the othe_r_inst_id named in the event, then
        // searches again.
        broad_casting_socket.on("dc_room_ended", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "dc_room_ended : " + args.toString());
                if (args.length > 0) {
                    JSONArray obj_received_data = null;
                    try {
                        obj_received_data = new JSONArray(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject serv_obj_received_data = obj_received_data.optJSONObject(0);
                    try {
                        String str_roomId = serv_obj_received_data.getString("roomKey");
                        String str_senderId = serv_obj_received_data.getString("uuid");
                        String str_lnk_id = serv_obj_received_data.getString("lnk_id");
                        String mine_r_inst_id = serv_obj_received_data.getString("mine_r_inst_id");
                        String othe_r_inst_id = serv_obj_received_data.getString("othe_r_inst_id");
                        if (othe_r_inst_id.equalsIgnoreCase(mine_DC_room.autocoding)) {
                            str_created_link_id = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    //Try to call back again.
                                    if(dv_player_view!=null) {
                                        dv_player_view.stop();
                                    }
                                    fetch_a_dc();
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The payload is a plain string "uuid#autocoding". It needs at least one "#", because
        // index 1 is read. If the suspended instance is the user's own room, the call is closed
        // and the suspension screen opens. For any other instance the skip button is triggered
        // instead.
        broad_casting_socket.on("room_suspended", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String[] received_data_arr = args[0].toString().split("#", -1);
                String r_uuid = received_data_arr[0];
                String room_autocoding = received_data_arr[1];
                if(mine_DC_room.autocoding.equalsIgnoreCase(room_autocoding)) {
                    str_created_link_id = "";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // callOnClick runs the close handler at once. That handler stops
                            // media, emits close_dc_room and finishes the activity, and then the
                            // suspension screen is started with the user's room.
                            btn_close_direct_call.callOnClick();
                            Intent broadcast_inst_ended = new Intent(live_call_main.this, activity_banned_from_admin_broadcaster.class);
                            broadcast_inst_ended.putExtra("cur_room", mine_DC_room);
                            startActivity(broadcast_inst_ended);
                            finish();
                        }
                    });
                }else{
                    //Try calling another user.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Simulates a skip, which emits unjoin_dc_room if a link exists and
                            // starts a new search.
                            dv_skip_to_next.callOnClick();
                        }
                    });
                }
            }
        });
        // Shows chat for the current link only. isb 0 adds a row to the comment list. Any other
        // value adds a bullet message that flies across the bullet area and is removed when its
        // animation ends.
        broad_casting_socket.on("comment", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "comment : " + args.toString());
                try {
                    JSONObject serv_heart = new JSONArray(args).optJSONObject(0);
                    final String c_text = serv_heart.optString("text");
                    final String c_sender = serv_heart.optString("sender");
                    final String c_uuid = serv_heart.optString("uuid");
                    final int c_isb = serv_heart.optInt("isb");
                    final String origin = serv_heart.optString("origin");
                    final String lnk_id = serv_heart.optString("lnk_id");
                    if (lnk_id.equalsIgnoreCase(str_created_link_id)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(c_isb==0) {
                                    View Cv = LayoutInflater.from(live_call_main.this).inflate(R.layout.comment_layout, null, false);
                                    final TextView txt_comment_label = (TextView) Cv.findViewById(R.id.txt_comment_label);
                                    txt_comment_label.setText(c_sender + ": " + c_text);
                                    // origin "s" gets the app accent colour and any other origin
                                    // is white; send_message here always sends "c".
                                    if (origin.equalsIgnoreCase("s")) {
                                        txt_comment_label.setTextColor(ContextCompat.getColor(live_call_main.this, R.color.mjahul_top_bg_color));
                                    } else {
                                        txt_comment_label.setTextColor(ContextCompat.getColor(live_call_main.this, android.R.color.white));
                                    }
                                    final SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv.findViewById(R.id.img_sender_thumb);
                                    // The sender's thumbnail comes from the picture server by
                                    // uuid; on failure and while loading the default profile
                                    // picture shows.
                                    Uri uri = Uri.parse(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + c_uuid + "/thumb.png");
                                    img_sender_thumb.setImageURI(uri);
                                    int color = getResources().getColor(R.color.mjahul_top_bg_color);
                                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                    roundingParams.setBorder(color, 1.0f);
                                    roundingParams.setRoundAsCircle(true);
                                    img_sender_thumb.getHierarchy().setRoundingParams(roundingParams);
                                    img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                                    img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                                    img_sender_thumb.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //Open the user profile of the sender.
                                            Intent i = new Intent(live_call_main.this, user_profile_popup_Activity.class);
                                            i.putExtra("uuid", c_uuid);
                                            startActivity(i);
                                        }
                                    });
                                    dv_comments_host.addView(Cv);
                                    // The scroll is posted so it runs after the new row has been
                                    // laid out; scrolling at once would stop short of it.
                                    dv_comment_scroller.post(new Runnable() {
                                        public void run() {
                                            dv_comment_scroller.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });
                                }else{
                                    // Cv is final because the animation listener below needs it to
                                    // remove the view from its parent.
                                    final View Cv = LayoutInflater.from(live_call_main.this).inflate(R.layout.bullet_message_layout, null, false);
                                    final TextView txt_bullet_message_sender_name = (TextView) Cv.findViewById(R.id.txt_bullet_message_sender_name);
                                    txt_bullet_message_sender_name.setText(c_sender);
                                    final TextView txt_bullet_message_content = (TextView) Cv.findViewById(R.id.txt_bullet_message_content);
                                    txt_bullet_message_content.setText(c_text);
                                    final CircularImageView img_bullet_message_sender_profile_pic = (CircularImageView) Cv.findViewById(R.id.img_bullet_message_sender_profile_pic);
                                    img_bullet_message_sender_profile_pic.download_image_from(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + c_uuid + "/sav.png");
                                    dv_bullet_messages_area.addView(Cv);
                                    Animation bullet_message = AnimationUtils.loadAnimation(live_call_main.this, R.anim.bullet_message);
                                    bullet_message.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Removing the view when the animation ends keeps
                                            // finished bullets from piling up in the overlay.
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows gifts for the current link. A gift matching an earlier entry that already has a
        // banner only replays that banner's animation. A new gift gets a comment row and its own
        // animated banner. Both coin balances are refreshed after every accepted gift.
        broad_casting_socket.on("gift", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "gift : " + args.toString());
                try {
                    JSONObject serv_gift = new JSONArray(args).optJSONObject(0);
                    String lnk_id = serv_gift.optString("lnk_id");
                    //If the link id has changed the don't fire any message.
                    if (lnk_id.equalsIgnoreCase(str_created_link_id)) {
                        final Room_Gift newgift = new Room_Gift(serv_gift, live_call_main.this);
                        Room_Gift olf_Room_gift = null;
                        // Room_Gift.latestgifts is a static list, so earlier gifts stay in it
                        // across partners; the lookup is skipped while it is empty.
                        if(Room_Gift.latestgifts.size()>0){
                            olf_Room_gift = Room_Gift.get(newgift);
                        }

                        if (olf_Room_gift != null && olf_Room_gift.generated_view != null) {
                            //Just repeat the animation
                            int gifts_count = Integer.parseInt(newgift.giftCount);
                            olf_Room_gift.repeat_gift(gifts_count);

                        } else {
                            // The new gift joins the shared list now, but generated_view is only
                            // set once the UI block below has run.
                            Room_Gift.latestgifts.add(newgift);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        //creating the comment bar associated with the gift
                                        LayoutInflater Li_c = LayoutInflater.from(live_call_main.this);
                                        View Cv_c = Li_c.inflate(R.layout.comment_layout, null, false);
                                        final TextView txt_comment_label = (TextView) Cv_c.findViewById(R.id.txt_comment_label);
                                        txt_comment_label.setTextColor(ContextCompat.getColor(live_call_main.this, R.color.mjahul_top_bg_color));
                                        // The trailing spaces leave room before the gift icon that
                                        // follows the text in the comment row.
                                        SpannableStringBuilder ssb = new SpannableStringBuilder(newgift.sender_name + ": " + getString(R.string.str_sent) + "   ");
                                        SimpleDraweeView img_cmt_gft = (SimpleDraweeView) Cv_c.findViewById(R.id.img_cmt_gft);
                                        img_cmt_gft.setVisibility(View.VISIBLE);
                                        txt_comment_label.setText(ssb, TextView.BufferType.SPANNABLE);



                                        LayoutInflater Li = LayoutInflater.from(live_call_main.this);
                                        View Cv = Li.inflate(R.layout.gift_layout, null, false);
                                        TextView view = (TextView) Cv.findViewById(R.id.txt_gift_sent_a_gift);
                                        TextView txt_gift_sender_name = (TextView) Cv.findViewById(R.id.txt_gift_sender_name);

                                        txt_gift_sender_name.setText(newgift.sender_name);
                                        CircularImageView img_gift_sender_profile_pic = (CircularImageView) Cv.findViewById(R.id.img_gift_sender_profile_pic);
                                        String download_url = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + newgift.senderId + "/sav.png";
                                        // Both branches load the same picture. The first branch
                                        // also calls set_expiry_date_for_gift with the URL when
                                        // get_expiry_date_from_uiimage returns true.
                                        if(cache_helper.get_expiry_date_from_uiimage(live_call_main.this,download_url)) {
                                            Glide.with(live_call_main.this)
                                                    .load(download_url)
                                                    .error(R.mipmap.profile_icon)
                                                    .centerCrop()
                                                    .into(img_gift_sender_profile_pic);
                                            cache_helper.set_expiry_date_for_gift(live_call_main.this,download_url);
                                        }else{
                                            Glide.with(live_call_main.this)
                                                    .load(download_url)
                                                    .error(R.mipmap.profile_icon)
                                                    .centerCrop()
                                                    .into(img_gift_sender_profile_pic);
                                        }
                                        SimpleDraweeView img_gift_received = (SimpleDraweeView) Cv.findViewById(R.id.img_gift_received);
                                        String gift_download_url = newgift.gift_d_link;
                                        // URLs ending in .gif get an auto-playing animated
                                        // controller. Any other URL is set as a plain image. The
                                        // same source goes to both the banner and the comment
                                        // icon.
                                        if (gift_download_url.toLowerCase().endsWith(".gif".toLowerCase())) {
                                            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(gift_download_url).setAutoPlayAnimations(true).build();
                                            img_gift_received.setController(controller);
                                            img_cmt_gft.setController(controller);
                                        } else {
                                            Uri img_uri = Uri.parse(gift_download_url);
                                            img_gift_received.setImageURI(img_uri);
                                            img_cmt_gft.setImageURI(img_uri);
                                        }
                                        // generated_view is what a later matching gift checks
                                        // before replaying this banner instead of adding another.
                                        dv_gifts_container.addView(Cv);
                                        newgift.generated_view = Cv;
                                        Animation gift_come_in_out = AnimationUtils.loadAnimation(live_call_main.this, R.anim.gift_come_in_out);
                                        // At the start of each pass gift_added is called. At the
                                        // end the remaining count is replayed: for a giftCount of
                                        // 3 the first pass shows one and repeat_gift(2) handles
                                        // the other two. A count of 1 plays once.
                                        gift_come_in_out.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                newgift.gift_added();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                //Repeat the whole animation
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

                                        final SimpleDraweeView img_sender_thumb = (SimpleDraweeView) Cv_c.findViewById(R.id.img_sender_thumb);
                                        Uri uri = Uri.parse(dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + newgift.senderId + "/thumb.png");
                                        img_sender_thumb.setImageURI(uri);
                                        int color = getResources().getColor(R.color.mjahul_top_bg_color);
                                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                                        roundingParams.setBorder(color, 1.0f);
                                        roundingParams.setRoundAsCircle(true);
                                        img_sender_thumb.getHierarchy().setRoundingParams(roundingParams);
                                        img_sender_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
                                        img_sender_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);
                                        img_sender_thumb.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //Open the user profile of the sender.
                                                Intent i = new Intent(live_call_main.this, user_profile_popup_Activity.class);
                                                i.putExtra("uuid", newgift.senderId);
                                                i.putExtra("hide_the_actions_button",true);
                                                startActivity(i);
                                            }
                                        });
                                        dv_comments_host.addView(Cv_c);

                                        dv_comment_scroller.post(new Runnable() {
                                            public void run() {
                                                dv_comment_scroller.fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        });

                                    }
                                });
                        }
                        // Balances refresh for every gift on the current link, whether it replayed
                        // an old banner or created a new one.
                        live_call_main.this.fill_my_coins_balance();
                        live_call_main.this.fill_other_coins_balance();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Configures and starts pushing the camera and microphone to the user's room. Nothing happens
     * unless both permissions are already granted. The camera check runs first and && skips the
     * audio check while it fails. A granted camera request then re-enters this method through
     * onRequestPermissionsResult, which checks audio and requests it with code 4, and that grant
     * re-enters once more to stream.
     */
    public void init_video_streamer(){
        if (has_camera_permission_granted() && has_record_audio_permission_granted()) {
                // The push URL is the room's r_i_down_pi followed by its room_uid, the same shape
                // init_start_the_player builds for the partner's room.
                String rtmpUrl = mine_DC_room.r_i_down_pi + mine_DC_room.room_uid;
                int videoBitrate = 800;
                int audioBitrate = 48;
                int frame_rate = 30;
                int capResolution = 3;
                int previewResolution = 3;
                int target_videoResolution = 3;
                int encode_type = 1;
                int encode_method  = 2;
                int encode_scene = 0;
                int encodeProfile = 2;
                mCameraHintView = (CameraHintView) findViewById(R.id.camera_hint);
                dv__my_broadcast.setKeepScreenOn(true);
                //url
                mStreamer.setUrl(rtmpUrl);
                //set preview fps
                mStreamer.setPreviewFps(frame_rate);
                //set target fps
                mStreamer.setTargetFps(frame_rate);
                //set video bitrate
                mStreamer.setVideoKBitrate(600, videoBitrate, 200);
                //set audio bitrate
                mStreamer.setAudioKBitrate(audioBitrate);
                mStreamer.setCameraCaptureResolution(capResolution);
                mStreamer.setPreviewResolution(previewResolution);
                mStreamer.setTargetResolution(target_videoResolution);
                mStreamer.setVideoCodecId(encode_type);
                mStreamer.setEncodeMethod(encode_method);
                mStreamer.setVideoEncodeScene(encode_scene);
                mStreamer.setVideoEncodeProfile(encodeProfile);
                mStreamer.getAudioMixer().setInputVolume(1, 0.8f);
                mStreamer.getAudioCapture().setVolume(0.8f);
                mStreamer.setRotateDegrees(0);
                boolean stereoStream = false;
                // stereoStream is fixed to false, so the stream always has one audio channel.
                mStreamer.setAudioChannels(stereoStream ? 2 : 1);
                //set preview view
                mStreamer.setDisplayPreview(dv__my_broadcast);

                //set capture type
                mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                // Local audio preview is turned off, so the user does not hear their own
                // microphone.
                mStreamer.setEnableAudioPreview(false);
                // A room created as audio-only starts with the camera preview off and the
                // placeholder animation visible; otherwise the preview starts normally.
                if(mine_DC_room.is_audio_only.equalsIgnoreCase("1")) {
                    mStreamer.stopCameraPreview();
                    mStreamer.setAudioOnly(true);
                    SimpleDraweeView img_audio_only_broadcaster_gif = (SimpleDraweeView)findViewById(R.id.img_audio_only_broadcaster_gif);
                    String path = "res:/"+R.drawable.audio_only_gif;
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(path).setAutoPlayAnimations(true).build();
                    img_audio_only_broadcaster_gif.setController(controller);
                    img_audio_only_broadcaster_gif.setVisibility(View.VISIBLE);
                }else{
                    mStreamer.startCameraPreview();
                }
                //start streaming
                mStreamer.startStream();
            }
    }
    /**
     * Runs a search only when the screen is alive, nothing is linked and no search is pending. It
     * checks the diamond cost of any filters, then shows the loading state and asks the server on
     * a worker thread. An empty answer schedules another try five seconds later. A match fills in
     * the partner and shows the yes/no panel.
     */
    public void fetch_a_dc(){
        //This function is called when the person wants to start a new direct call, either by pressing the button to skip
        //or when the first time the activity has been loaded and shown to him/her.
        if(is_activity_active) {
            if (str_created_link_id.equalsIgnoreCase("") && cur_status.equalsIgnoreCase("")) {
                //Filtering by gender or countries costs diamonds, check the balance first.
                if(!str_gender_fltr.equalsIgnoreCase("") || !str_countries_fltr.equalsIgnoreCase("") ) {
                    // The cost is 9 diamonds per active filter: a gender filter alone needs 9, and
                    // gender plus countries needs 18.
                    int needed_balance = 0;
                    if(!str_gender_fltr.equalsIgnoreCase("") ) {
                        needed_balance = 9;
                    }
                    if(!str_countries_fltr.equalsIgnoreCase("")){
                        needed_balance = needed_balance + 9;
                    }
                    // The check uses the locally stored diamond balance. When it is short, the
                    // recharge popup opens with the amount put in place of "xxx", and no search
                    // starts, so cur_status stays empty.
                    if(helper_functions.get_my_diamonds_balance(getApplicationContext())<needed_balance){
                        String localized_string = getApplicationContext().getString(R.string.str_missing_balance_to_start_direct_call_with_filter);
                        localized_string = localized_string.replace("xxx", String.valueOf(needed_balance));

                        Intent i = new Intent(getApplicationContext(), popup_recharge_coins_diamonds_confirmation.class);
                        i.putExtra("ref_source", "live_call_main_act");
                        i.putExtra("popup_details", localized_string);
                        startActivity(i);
                        return;
                    }
                }
                // Set before the thread starts so that further calls return early until this
                // search finishes or is reset.
                cur_status = "working";
                dv_skipping_to_next.setVisibility(View.VISIBLE);
                dv_skipping_to_next.requestLayout();
                reset_the_gifs();
                set_the_gifs();
                // Comments from the previous partner are cleared at the start of each search.
                dv_comments_host.removeAllViews();
                Glide.with(getApplicationContext())
                        .load(R.mipmap.default_profile_pic)
                        .error(R.mipmap.default_profile_pic)
                        .centerCrop()
                        .into(btn_audience_profile_pic);
                lbl_user_name.setText("...");
                lbl_user_country_age.setText("...");
                dv_request_confirmation.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The HTTP request must run off the UI thread.
                            String str_created_link_data = fetch_next_direct_call(mine_DC_room.autocoding);
                            if (str_created_link_data.equalsIgnoreCase("")) {
                                //It means that the created link does not exist, he has to wait to a new broadcaster.
                                //Then start a new web request after 5 seconds
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The Handler is created inside runOnUiThread, so it posts
                                        // to the main looper. After 5000 ms the search restarts
                                        // only if no link has arrived meanwhile, for example
                                        // through dc_room_joined.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (str_created_link_id.equalsIgnoreCase("")) {
                                                    cur_status = "";
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            fetch_a_dc();
                                                        }
                                                    });
                                                }
                                            }
                                        }, 5000);
                                    }
                                });
                            } else {
                                // The response has the form "id~r_inst_id": for "L~R" the link
                                // becomes L and the partner room is looked up by R. A response
                                // without "~" makes index 1 throw, which the catch below prints,
                                // leaving cur_status at "working".
                                String str_created_link_args_arr[] = str_created_link_data.split("~", -1);
                                //id~r_inst_id
                                str_created_link_id = str_created_link_args_arr[0];
                                String str_othe_room_id = str_created_link_args_arr[1];

                                //fill the bottom direct call side with the user's data
                                othe_DC_room = Live_Room.get_room_by_id(live_call_main.this, str_othe_room_id, true);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        //fetch the rest desc and load other data.
                                        String download_url_thumb = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + othe_DC_room.uuid + "/tl.png";
                                        if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(),download_url_thumb)) {
                                            Glide.with(getApplicationContext())
                                                    .load(download_url_thumb)
                                                    .error(R.mipmap.default_profile_pic)
                                                    .centerCrop()
                                                    .into(btn_audience_profile_pic);
                                            cache_helper.set_expiry_date_for_gift(getApplicationContext(),download_url_thumb);
                                        }else{
                                            Glide.with(getApplicationContext())
                                                    .load(download_url_thumb)
                                                    .error(R.mipmap.default_profile_pic)
                                                    .centerCrop()
                                                    .into(btn_audience_profile_pic);
                                        }
                                        lbl_user_name.setText(othe_DC_room.user_name);
                                        lbl_user_country_age.setText(othe_DC_room.r_inst_country + ", " + othe_DC_room.user_age);
                                        //show the confirmation dialog
                                        String str_direct_call_confirmation_text = getString(R.string.str_direct_call_confirmation_text);
                                        str_direct_call_confirmation_text = str_direct_call_confirmation_text.replace("xxx", othe_DC_room.user_name);
                                        lbl_confirmation_dialog_text.setText(str_direct_call_confirmation_text);
                                        dv_request_confirmation.setVisibility(View.VISIBLE);
                                        // The skip button is hidden while the yes/no panel waits;
                                        // init_start_the_player shows it again once the call
                                        // starts.
                                        dv_skip_to_next.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Posts a form to the pairing endpoint and returns the raw response body. It returns an empty
     * string when no user id is stored or when any step throws. The body is later parsed by
     * fetch_a_dc as "id~r_inst_id".
     */
    public String fetch_next_direct_call(String id) {
        String user_created_uid = helper_functions.get_current_uid(getApplicationContext());
        String str_created_link_data = "";
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(dc_end_point.end_p_comm_server+"/mlhandler/rooms/f_n_dc");
                // 11 is only the starting capacity; with both filters set the list holds 14 pairs.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ","_")));
                nameValuePairs.add(new BasicNameValuePair("endp", dc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("stpe", "wl"));
                nameValuePairs.add(new BasicNameValuePair("q_s", "fetch_next_direct_call"));
                nameValuePairs.add(new BasicNameValuePair("cr_dc_id", id));
                // Booleans are sent as the strings "true" or "false".
                nameValuePairs.add(new BasicNameValuePair("excpt1", String.valueOf(except_selected_countries)));
                nameValuePairs.add(new BasicNameValuePair("excpt2", String.valueOf(except_my_country)));
                // Filters are added only when set, so an unfiltered search omits gfltr and cfltr
                // entirely.
                if(!str_gender_fltr.equalsIgnoreCase("")){
                    nameValuePairs.add(new BasicNameValuePair("gfltr", str_gender_fltr));
                }
                if(!str_countries_fltr.equalsIgnoreCase("")){
                    nameValuePairs.add(new BasicNameValuePair("cfltr", str_countries_fltr));
                }
                // Form values are URL-encoded as UTF-8, so names and countries with non-ASCII
                // characters reach the server intact.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        str_created_link_data = Content;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str_created_link_data;
    }
    /**
     * Sends the given status for the current link to the server on a worker thread. The link id is
     * copied before the thread starts, so callers may clear str_created_link_id right after
     * calling. The response body is read and discarded, errors are only printed, and nothing is
     * sent when no user id is stored.
     */
    public void change_created_rc_id_status(final String str_cl_sts) {
        final String user_created_uid = helper_functions.get_current_uid(getApplicationContext());
        final String str__id = str_created_link_id;
        if (!user_created_uid.equalsIgnoreCase("")) new Thread(new Runnable() { public void run() {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(dc_end_point.end_p_comm_server+"/mlhandler/rooms/f_n_dc_conf_or_rels");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ","_")));
                nameValuePairs.add(new BasicNameValuePair("endp", dc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("str__id", str__id));
                nameValuePairs.add(new BasicNameValuePair("str_cl_sts", str_cl_sts));

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                {
                    helper_functions.convertInputStreamToString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}).start();
    }
    /**
     * Shows the static refresh icon and hides both loading animations.
     */
    public void reset_the_gifs(){
        img_refresh_call.setVisibility(View.VISIBLE);
        img_refresh_call_gif.setVisibility(View.GONE);
        mini_guest_load_small.setVisibility(View.GONE);
    }
    /**
     * Looks the views up again and re-applies their animated backgrounds before showing the two
     * loading animations in place of the static icon; reset_the_gifs undoes this.
     */
    public void set_the_gifs(){
        img_refresh_call = (ImageView)findViewById(R.id.img_refresh_call);
        img_refresh_call_gif = (GifTextView)findViewById(R.id.img_refresh_call_gif);
        mini_guest_load_small = (GifTextView)findViewById(R.id.mini_guest_load_small);
        img_refresh_call_gif.setBackgroundResource(R.drawable.direct_call_skip);
        mini_guest_load_small.setBackgroundResource(R.drawable.mini_guest_load_small);
        img_refresh_call.setVisibility(View.GONE);
        img_refresh_call_gif.setVisibility(View.VISIBLE);
        mini_guest_load_small.setVisibility(View.VISIBLE);
    }
    /**
     * Requires othe_DC_room to be set. It shows the partner's picture, name and country, then
     * points the player at the partner's room URL and starts it. The loading overlay is hidden
     * once video rendering begins, or at once for an audio-only partner. Both coin balances are
     * refreshed at the end.
     */
    public void init_start_the_player(){
        String download_url_thumb = dc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + othe_DC_room.uuid + "/tl.png";
        if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(),download_url_thumb)) {
            Glide.with(getApplicationContext())
                    .load(download_url_thumb)
                    .error(R.mipmap.default_profile_pic)
                    .centerCrop()
                    .into(btn_audience_profile_pic);
            cache_helper.set_expiry_date_for_gift(getApplicationContext(),download_url_thumb);
        }else{
            Glide.with(getApplicationContext())
                    .load(download_url_thumb)
                    .error(R.mipmap.default_profile_pic)
                    .centerCrop()
                    .into(btn_audience_profile_pic);
        }
        lbl_user_name.setText(othe_DC_room.user_name);
        lbl_user_country_age.setText(othe_DC_room.r_inst_country + ", " + othe_DC_room.user_age);
        dv_skip_to_next.setVisibility(View.VISIBLE);
        dv_player_view.setKeepScreenOn(true);
        dv_player_view.setVideoScalingMode(1);
        dv_player_view.setTimeout(5, 30);
        dv_player_view.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        // Same URL shape as the push URL in init_video_streamer, built from the partner's room
        // instead.
        String play_url = othe_DC_room.r_i_down_pi + othe_DC_room.room_uid;
        try {
            dv_player_view.setDataSource(play_url);
        } catch (IOException e) {
            // A bad data source is only printed; prepareAsync and start still run below.
            e.printStackTrace();
        }
        // An audio-only partner gets the placeholder animation, and the loading overlay is hidden
        // here instead of by the rendering-start info below.
        if(othe_DC_room.is_audio_only.equalsIgnoreCase("1")) {

            SimpleDraweeView img_audio_only_audience_gif = (SimpleDraweeView)findViewById(R.id.img_audio_only_audience_gif);
            String path = "res:/"+R.drawable.audio_only_gif;
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(path).setAutoPlayAnimations(true).build();
            img_audio_only_audience_gif.setController(controller);
            img_audio_only_audience_gif.setVisibility(View.VISIBLE);
            dv_skipping_to_next.setVisibility(View.GONE);
            dv_skipping_to_next.requestLayout();
        }
        dv_player_view.prepareAsync();
        dv_player_view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            // Returns false and takes no action on playback errors.
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        dv_player_view.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the rendering-start info is handled: it hides the loading overlay once the
                // partner's first frame is drawn.
                switch (what) {
                    case KSYMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        //video rendering has started
                        dv_skipping_to_next.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dv_player_view.start();
        //since a new user has been loaded then update his coin/dai....


        fill_my_coins_balance();
        fill_other_coins_balance();
    }
    /**
     * Marks the screen inactive so any pending fetch_a_dc call returns. It then stops the local
     * stream, releases the player and disconnects the shared socket. Because the socket is static,
     * the disconnect applies to every holder of it.
     */
    protected void onDestroy() {
        is_activity_active = false;
        if (mStreamer != null) {
            mStreamer.stopCameraPreview();
            mStreamer.stopStream();
        }
        if(dv_player_view!=null) {
            dv_player_view.release();
        }
        broad_casting_socket.disconnect();
        super.onDestroy();

    }
    @Override
    public void onBackPressed() {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }else
            {
                Toast.makeText(this, "Please allow the camera permission to use Vibo live features.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }
            else
            {
                Toast.makeText(this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 4) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                init_video_streamer();
            }else
            {
                Toast.makeText(this, "Please allow the camera permission to use this features.", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Returns true below API 23, where permissions are granted at install. Otherwise, when the
     * camera permission is missing, it requests it with code 1 and returns false, and the result
     * arrives later in onRequestPermissionsResult.
     */
    public boolean has_camera_permission_granted()
    {
        boolean permission_granted = false;
        if(Build.VERSION.SDK_INT >= 23) {
            int permission_result = checkSelfPermission(Manifest.permission.CAMERA);
            if (permission_result != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                permission_granted = true;
            }
        }else {
            permission_granted = true;
        }
        return permission_granted;
    }
    /**
     * Same pattern as the camera check, for the microphone, requesting with code 4.
     */
    public boolean has_record_audio_permission_granted()
    {
        boolean permission_granted = false;
        if(Build.VERSION.SDK_INT >= 23) {
            int permission_result = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permission_result != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            } else {
                permission_granted = true;
            }
        }else {
            permission_granted = true;
        }
        return permission_granted;
    }
    /**
     * Sends the typed text when a partner is linked and the field is not empty. Without a stored
     * nickname it opens the profile popup instead of sending. A bullet message costs 50 diamonds
     * from the locally stored balance, and a normal message is free. After any send attempt past
     * the nickname check, the keyboard closes and the mode returns to normal text.
     */
    private void send_message(){
        if (othe_DC_room != null && !txt_audience_interaction_chat.getText().toString().equalsIgnoreCase("")) {
            if (helper_functions.get_my_nickname(live_call_main.this).equalsIgnoreCase("")) {
                Intent intent = new Intent(live_call_main.this, popup_pre_broadcasting_userinfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("b_source", "audience_comment");
                startActivity(intent);
            } else {
                String isb = (String)btn_chat_once_floating_msg.getTag();
                JSONObject obj = new JSONObject();
                String originator = "c";
                try {
                    obj.put("roomKey", the_room_uid_that_manages_the_socket);
                    obj.put("text", txt_audience_interaction_chat.getText().toString());
                    obj.put("sender", helper_functions.get_my_nickname(getApplicationContext()));
                    obj.put("uuid", helper_functions.get_current_uid(getApplicationContext()));
                    obj.put("devuid", GlobalVars.dev_uid);
                    obj.put("inst_id", othe_DC_room.autocoding);
                    // The tag is "0" or "1", so isb becomes 0 or 1 for the comment listener's
                    // check.
                    obj.put("isb",Integer.valueOf(isb));
                    obj.put("lnk_id", str_created_link_id);
                    obj.put("origin", originator);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if(isb.equalsIgnoreCase("1")){
                    //check if you have a balance about 50
                    int needed_balance = 50;
                    // For example, with 70 diamonds the message is emitted, the field is cleared
                    // and 20 is stored. With 40 the recharge popup opens and the typed text stays
                    // in the field.
                    if(helper_functions.get_my_diamonds_balance(getApplicationContext())>=needed_balance){
                        broad_casting_socket.emit("comment", obj);
                        txt_audience_interaction_chat.setText("");
                        int old_balance = helper_functions.get_my_diamonds_balance(getApplicationContext());
                        int new_balance = old_balance + (needed_balance * -1);
                        helper_functions.set_my_diamonds_balance(getApplicationContext(), new_balance);
                        //You have got new amount of diamonds, used for sending the messages.
                    }else{
                        //You don't have.
                        Intent i = new Intent(live_call_main.this, popup_recharge_coins_diamonds_confirmation.class);
                        i.putExtra("ref_source", "audience_act");
                        i.putExtra("popup_details", getString(R.string.str_missing_balance_to_send_bullet).replace("xxx",String.valueOf(needed_balance)));
                        startActivity(i);
                    }
                }else{
                    broad_casting_socket.emit("comment", obj);
                    txt_audience_interaction_chat.setText("");
                }
                // Runs on every path past the nickname check, including the short-balance path, so
                // the bullet mode is always dropped after one attempt.
                hidethekeyboard();
                //return to the starting status of normal text.
                btn_chat_once_floating_msg.setImageResource(R.mipmap.chat_side_grey_bullet);
                txt_audience_interaction_chat.setHint(getString(R.string.str_your_chat_message_here));
                btn_chat_once_floating_msg.setTag("0");
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        hidethekeyboard();
        return true;
    }
    public void showthekeyword() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling it while the keyboard is open
        // closes it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    public void hidethekeyboard() {
        View view = this.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so nothing happens while
        // no view has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int soft_keyboard_height) {
        if(txt_audience_interaction_chat!=null){
            if(!visible) {
                txt_audience_interaction_chat.clearFocus();
                dv_bottom_chat_area.setVisibility(View.GONE);
                dv_interaction.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams above_what_relativeParams = (RelativeLayout.LayoutParams) dv_comment_scroller.getLayoutParams();
                // addRule with ABOVE replaces the previous ABOVE anchor, so toggling back and
                // forth does not pile up rules.
                above_what_relativeParams.addRule(RelativeLayout.ABOVE, R.id.dv_skip_to_next);
                dv_comment_scroller.setLayoutParams(above_what_relativeParams);
                dv_comment_scroller.requestLayout();
            }else{
                dv_interaction.setVisibility(View.GONE);
                dv_bottom_chat_area.setVisibility(View.VISIBLE);
                txt_audience_interaction_chat.setFocusableInTouchMode(true);
                txt_audience_interaction_chat.requestFocus();
                //Move dv_comments to the ontop of ths dv_bottom_chat_area
                RelativeLayout.LayoutParams above_what_relativeParams = (RelativeLayout.LayoutParams)dv_comment_scroller.getLayoutParams();
                above_what_relativeParams.addRule(RelativeLayout.ABOVE, R.id.dv_bottom_chat_area);
                dv_comment_scroller.setLayoutParams(above_what_relativeParams);
                dv_comment_scroller.requestLayout();
            }
            //Move dv bottom bar so it is going on top of the soft keyboard
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)dv_bottom_chat_area.getLayoutParams();
            // The bottom margin equals the reported height. With an 820 px keyboard the bar sits
            // 820 px up, just above it. On close the smaller remaining difference is applied while
            // the bar is hidden.
            relativeParams.setMargins(0, 0, 0, soft_keyboard_height);
            dv_bottom_chat_area.setLayoutParams(relativeParams);
            dv_bottom_chat_area.requestLayout();
        }
    }
    /**
     * Inflates the gift selector into its overlay and wires its balance tap and send button. It
     * then refreshes the gift catalogue on a worker thread and fills the grid on the UI thread.
     */
    private void load_gifts() {
        View gift_selector_layout = LayoutInflater.from(live_call_main.this).inflate(R.layout.gift_selector_layout, null, false);
        dv_gift_selection_overlay.addView(gift_selector_layout);
        // findViewById reaches these views only because the selector was added to the overlay just
        // above; reordering these lines would return null.
        dv_gift_chooser_bottom_balance = (RelativeLayout)findViewById(R.id.dv_gift_chooser_bottom_balance);
        dv_gift_chooser_bottom_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(live_call_main.this, activity_recharge_coins_diamonds.class);
                i.putExtra("ref_source", "audience_act");
                startActivity(i);
            }
        });
        set_my_diamonds_balance();
        cmb_gifts_count = (Spinner) findViewById(R.id.cmb_gifts_count);
        btn_send_gift_to_room = (Button) findViewById(R.id.btn_send_gift_to_room);
        btn_send_gift_to_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner value is parsed before the partner check, so it must hold a number
                // even when nobody is linked.
                int gifts_count = Integer.parseInt(cmb_gifts_count.getSelectedItem().toString());
                if (othe_DC_room == null) return;
                if (Gift.selected_gift != null) {
                    dv_gift_selection_overlay.setVisibility(View.GONE);
                    //send the gifts through the sockets
                    try {
                        Gift gift_to_be_send = Gift.selected_gift;
                        // The price is a numeric string multiplied by the count: a price of 5 with
                        // 3 selected needs 15 diamonds. With a balance of 20 the gift is emitted
                        // and 5 is stored.
                        int needed_balance =  Integer.parseInt(gift_to_be_send.g_raw_price) * gifts_count;
                        // A total of zero is treated like no selection and shows the same dialog
                        // as an empty choice.
                        if(needed_balance!=0) {
                            if (helper_functions.get_my_diamonds_balance(getApplicationContext()) >= needed_balance) {
                                //The paying button has been clicked
                                JSONObject obj = new JSONObject();
                                obj.put("roomKey", the_room_uid_that_manages_the_socket);
                                obj.put("senderId", helper_functions.get_current_uid(getApplicationContext()));
                                obj.put("giftId", gift_to_be_send.autocoding);
                                obj.put("sender_name", helper_functions.get_my_nickname(getApplicationContext()));
                                obj.put("giftCount", gifts_count);
                                obj.put("inst_id", othe_DC_room.autocoding);
                                obj.put("lnk_id", str_created_link_id);
                                // The gift's link is sent as d_link followed by g_name. The
                                // receiving gift listener loads it as gift_d_link and checks for a
                                // .gif ending.
                                obj.put("gift_d_link", gift_to_be_send.d_link + gift_to_be_send.g_name);
                                broad_casting_socket.emit("gift", obj);

                                int old_balance = helper_functions.get_my_diamonds_balance(getApplicationContext());
                                int new_balance = old_balance + (needed_balance * -1);
                                helper_functions.set_my_diamonds_balance(getApplicationContext(), new_balance);
                                //You have got new amount of diamonds.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The click already runs on the UI thread, so
                                        // runOnUiThread runs this at once and the label shows the
                                        // reduced balance.
                                        live_call_main.this.set_my_diamonds_balance();
                                    }
                                });
                            } else {
                                //You don't have.
                                //prompt the user to get coin/diamonds.
                                Intent i = new Intent(live_call_main.this, popup_recharge_coins_diamonds_confirmation.class);
                                i.putExtra("ref_source", "audience_act");
                                i.putExtra("popup_details", getString(R.string.str_missing_balance_to_send_gifts).replace("xxx",String.valueOf(needed_balance)));
                                startActivity(i);
                            }
                        }else{
                            MaterialDialog new_dialog = new MaterialDialog.Builder(live_call_main.this)
                                    .theme(Theme.LIGHT)
                                    .title(getString(R.string.str_gifts))
                                    .content(getString(R.string.str_no_gift_selected))
                                    .positiveText(getString(R.string.str_ok))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MaterialDialog new_dialog = new MaterialDialog.Builder(live_call_main.this)
                            .theme(Theme.LIGHT)
                            .title(getString(R.string.str_gifts))
                            .content(getString(R.string.str_no_gift_selected))
                            .positiveText(getString(R.string.str_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                }
            }
        });

        new Thread(new Runnable() {
            public void run() {
                try {
                    Gift.refresh_gifts(live_call_main.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            fill_gifts_list();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Handles a chosen report reason. It shows the progress dialog and sends the report on a
     * worker thread with the option index and the partner's ids, then dismisses the dialog and
     * shows a toast. The cancel path does nothing.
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
                    try {
                        // The index is the button's position in the "~"-separated reason list
                        // built when the sheet was opened.
                        helper_functions.send_a_report_to_srv(live_call_main.this, othe_DC_room.uuid,othe_DC_room.autocoding, index, "live_call_main", progress);
                        progress.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(live_call_main.this, getString(R.string.str_report_send_toast), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    };
    /**
     * Lays the gift catalogue out in 8 columns on tablets and 4 on phones, using the list that
     * Gift.refresh_gifts filled.
     */
    public void fill_gifts_list() {
        grd_gift_selection = (RecyclerView) findViewById(R.id.grd_gift_selection);
        boolean tabletSize = helper_functions.isTablet(live_call_main.this);
        if (tabletSize) {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(this, 8));
        } else {
            grd_gift_selection.setLayoutManager(new GridLayoutManager(this, 4));
        }
        gift_selection_adapter gft_selection_adapter = new gift_selection_adapter(Gift.getGifts_list());
        grd_gift_selection.setAdapter(gft_selection_adapter);
    }

    /**
     * Shows the locally stored diamond balance. It is called after the selector is built and after
     * each paid gift.
     */
    public void set_my_diamonds_balance() {
        lbl_my_diamonds_balance = (TextView) findViewById(R.id.lbl_my_diamonds_balance);
        lbl_my_diamonds_balance.setText(String.valueOf(helper_functions.get_my_diamonds_balance(live_call_main.this)));
    }
}
