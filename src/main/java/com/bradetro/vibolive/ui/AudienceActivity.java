/*
 * Runs the viewer side of a live room. It reads the room passed in the launching intent, announces
 * the viewer over a shared Socket.IO connection, and plays the room's stream in a texture-view
 * player. Until the first frame renders, a loading screen with a spinning profile picture and
 * floating hearts covers the video. Player callbacks built in the constructor drive a status
 * label, and socket events for an ended or suspended room tear everything down and open a
 * follow-up screen. The player can be shrunk into a floating overlay window and restored, with
 * floater_id recording whether that window is open, while a screenshot watcher and a
 * keyboard-height observer feed a notification helper and the interaction overlay.
 */
package com.bradetro.vibolive.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landelia.shotwatch.ScreenshotData;
import com.landelia.shotwatch.ShotWatch;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive.interfaces.OnSwipeTouchListener;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.floating_tech.ViboGlobalControllers;
import com.bradetro.vibolive.ui.floating_tech.floating_audience;
import com.bradetro.vibolive.ui_extensions.CircularImageView;
import com.bradetro.vibolive.util.NetStateUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

/**
 * Receives its own keyboard callbacks, because onCreate passes this activity to
 * setKeyboardVisibilityListener.
 */
public class AudienceActivity extends FragmentActivity implements OnKeyboardVisibilityListener {

    /**
     * Set in onCreate, so the most recently created screen overwrites it.
     */
    public static AudienceActivity curInstance; //used to get instance of this activity
    Live_Room cur_room;
    /**
     * Assigned in init_the_player, which join_room calls from onCreate; every other use of the
     * player assumes that call has already happened.
     */
    public KSYTextureView mVideoView;
    CircularImageView img_room_profile_pic;
    TextView txt_room_name;
    ImageButton btn_sound_on_off, btn_share, btn_screen_shot, img_stop_audience_and_close;
    TextView lbl_current_room_status;
    LiveOverlayViewController interaction_overlay;
    RelativeLayout dv_audience_root_layer, dv_gift_selection_overlay;
    /**
     * Id of the floating window showing this player, or 0 when none is open; minimize_and_float
     * sets it, maximize_player resets it, and the room-event handlers and onDestroy check it.
     */
    public int floater_id = 0;
    /**
     * Adds a floating heart every 700 ms while the room loads; onDestroy cancels it.
     */
    Timer loading_hearts_floating_timer;
    RelativeLayout dv_room_loading_main_container;
    LinearLayout dv_room_viewers;
    private TableLayout mHudView;
    /**
     * Stays 0 until onPrepared reads the stream's size, and onVideoSizeChanged ignores changes
     * while either dimension is still 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoScaleIndex = 0;
    private String TAG = "M_L_Audience";
    /**
     * Tracks the mute toggle so the sound button knows which way to switch and which icon to show.
     */
    boolean player_muted = false;

    /**
     * These player callbacks are created in the constructor and attached to the player in
     * init_the_player.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    public static Socket mSocket; //Socket.IO Server connection
    public IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnMessageListener mOnMessageListener;
    private NetStateUtil.NetChangeListener netChangeListener;
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 232;

    /**
     * Stays null until storage read permission is granted, which is why onResume and onPause check
     * it before use.
     */
    ShotWatch mShotWatch;
    ShotWatch.Listener listener;
    {
        // Runs for every new instance before the constructor body and replaces the static socket
        // with a new, not yet connected one; connect() happens at the end of onCreate.
        try
        {
            IO.Options opts = new IO.Options();
            // Limits the client to the WebSocket transport.
            opts.transports = new String[] { "websocket" };
            // A malformed server URL becomes an unchecked exception, so creating the activity
            // fails rather than going on without a socket.
            mSocket = IO.socket(bc_end_point.end_p_node_serverUrl, opts);
        }

        catch (URISyntaxException e)
        {throw new RuntimeException(e);}}
    /**
     * Builds all callback objects up front; they reach the views and the player through fields
     * that onCreate assigns later.
     */
    public AudienceActivity()
    {
        // Takes its value here because the field declaration further down has no initializer;
        // onRequestPermissionsResult matches against it.
        REQUEST_PERMISSION = 12344;
        // ShotWatch calls this when a new screenshot appears; the notification helper runs on a
        // new thread so the callback itself returns at once.
        listener = new ShotWatch.Listener()
        {
            @Override
            public void onScreenShotTaken(ScreenshotData screenshotData)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        helper_functions.send_lve_notif(AudienceActivity.this,cur_room);
                    }
                }).start();
            }

        };
        // Fires when prepareAsync from init_the_player completes: it records the stream size,
        // hands the player five raw frame buffers sized for it, then starts playback.
        mOnPreparedListener = new IMediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(IMediaPlayer mp)
            {
                Log.d("VideoPlayer", "OnPrepared");
                mVideoWidth =  mVideoView.getVideoWidth();
                mVideoHeight =  mVideoView.getVideoHeight();
                mVideoView.setVideoScalingMode(2);
                final ByteBuffer[] rawBuffer = new ByteBuffer[5];
                for (int i=0;i<rawBuffer.length;i++) {
                    // strides aligned to 16 bytes
                    int yStride=(mVideoWidth + 15)/16*16;
                    int cStride=(yStride/2 + 15)/16*16;
                    // Example for a 540x960 stream: yStride = (540+15)/16*16 = 544 and cStride =
                    // (272+15)/16*16 = 272, so each buffer holds 960*544 + 960*272 = 783,360
                    // bytes.
                    rawBuffer[i]=ByteBuffer.allocate(mVideoHeight * yStride + mVideoHeight * cStride);
                    mVideoView.addVideoRawBuffer(rawBuffer[i].array());
                }
                // Playback starts here, not in init_the_player.
                mVideoView.start();
            }
        };
        mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mVideoView != null)
                {
                }
            }
        };
        // Acts only after onPrepared has stored a size and only when the reported size differs; it
        // then stores the player's current dimensions and reapplies scaling mode 2.
        mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                           int sarNum, int sarDen) {
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    if (width != mVideoWidth || height != mVideoHeight) {
                        mVideoWidth = mp.getVideoWidth();
                        mVideoHeight = mp.getVideoHeight();
                        if (mVideoView != null)
                            mVideoView.setVideoScalingMode(2);
                    }
                }
            }
        };
        mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
            }
        };
        mOnCompletionListener = new IMediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(IMediaPlayer mp) {
            }
        };

        // Shows Failed in the status label; the error code and extra are only logged.
        mOnErrorListener = new IMediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
                lbl_current_room_status.setText("Failed");
                return false;
            }
        };
        // Maps player info events to the status label text and returns false for every event.
        mOnInfoListener = new IMediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                switch (what) {
                    case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d(TAG, "Buffering Start.");
                        lbl_current_room_status.setText("Buffering");
                        break;
                    case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d(TAG, "Buffering End.");
                        lbl_current_room_status.setText("Playing");
                        break;
                    case 10002:
                        lbl_current_room_status.setText("Loading");
                        break;
                    // First rendered frame: removes the loading screen by hiding and emptying the
                    // container's parent.
                    case KSYMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        lbl_current_room_status.setText("Playing");
                        if(dv_room_loading_main_container != null)
                        {
                            RelativeLayout parent_of_dv_room_loading_main_container = (RelativeLayout) dv_room_loading_main_container.getParent();
                            // After removeAllViews detaches the container, its getParent() returns
                            // null, so later rendering-start events skip this block.
                            if(parent_of_dv_room_loading_main_container != null)
                            {
                                parent_of_dv_room_loading_main_container.setVisibility(View.GONE);
                                parent_of_dv_room_loading_main_container.removeAllViews();
                            }
                        }
                        break;
                    case 50001:
                        lbl_current_room_status.setText("Reloaded");
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        // Player messages are only logged.
        mOnMessageListener = new IMediaPlayer.OnMessageListener() {
            @Override
            public void onMessage(IMediaPlayer iMediaPlayer, String name, String info, double numInfo) {
                Log.e(TAG, "name:" + name + ",info:" + info + ",number:" + numInfo);
            }
        };

        // Only the no-network state gives feedback, a short toast; other states are ignored.
        netChangeListener = new NetStateUtil.NetChangeListener() {
            @Override
            public void onNetStateChange(int netWorkState) {
                switch (netWorkState) {
                    case NetStateUtil.NO_NETWORK:
                        Toast.makeText(AudienceActivity.this,
                                "There is no network monitoring, please check the network connection.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Re-registers the screenshot watcher, refreshes the diamond balance, then restarts the
     * player; it relies on onCreate having wired the overlay and created the player, which happens
     * only when the launching intent is non-null.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(mShotWatch != null)
        {
            mShotWatch.register();
        }
        this.interaction_overlay.set_my_diamonds_balance();
        mVideoView.start();
        mVideoView.setComeBackFromShare(true);
    }
    /**
     * Stops screenshot watching while the screen is in the background, pairing with register in
     * onResume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(mShotWatch != null)
        {
            mShotWatch.unregister();
        }
    }
    /**
     * Builds the screen in this order: window flags, overlay wiring, join_room (which creates the
     * player), the loading screen, the controls, the socket room events, and finally connect().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display on and hides the title and status bar; requestWindowFeature has to
        // come before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audience);
        curInstance = this;
        dv_audience_root_layer = findViewById(R.id.dv_audience_root_layer);

        interaction_overlay = findViewById(R.id.interaction_overlay);
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = getIntent().getExtras();

            if(bundle != null)
            {
                // The room arrives serialized under cur_room, and everything after this
                // dereferences it.
                cur_room = (Live_Room) bundle.getSerializable("cur_room");
            }

            // The overlay receives the room, this activity, the socket, a display-source tag and
            // the application context before init_gui builds it.
            this.interaction_overlay.cur_room = cur_room;
            this.interaction_overlay.activity = this;
            // Because the reference is copied here, interaction_overlay.mSocket keeps pointing at
            // this instance's socket even if a later instance replaces the static field.
            this.interaction_overlay.mSocket = mSocket;
            this.interaction_overlay.source_of_display = "viewing_broadcaster";
            this.interaction_overlay.context = getApplicationContext();
            this.interaction_overlay.init_gui();
            // Emits join_room and creates the player; this emit comes before mSocket.connect() at
            // the end of this block, and mVideoView is usable only from here on.
            join_room();

            dv_gift_selection_overlay = findViewById(R.id.dv_gift_selection_overlay);

            //Start Loading Room Page
            dv_room_loading_main_container = findViewById(R.id.dv_room_loading_main_container);
            ImageView img_room_bg = findViewById(R.id.img_room_bg);


            // The blurred background and the loading profile picture use the same URL, built from
            // the room's uuid.
            String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + cur_room.uuid + "/tl.png";
            // Both branches load the same image with a radius-50 blur over a placeholder; when the
            // cache helper returns true, the branch also calls set_expiry_date_for_gift for the
            // URL.
            if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url))
            {
                Glide.with(getApplicationContext())
                        .load(download_url)
                        .bitmapTransform(new BlurTransformation( this, 50))
                        .placeholder(R.drawable.blurich_page_bg)
                        .into(img_room_bg);
                cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url);
            }
            else
                {
                       Glide.with(getApplicationContext())
                        .load(download_url)
                        .bitmapTransform(new BlurTransformation( this, 50))
                        .placeholder(R.drawable.blurich_page_bg)
                        .into(img_room_bg);
                }

            CircularImageView img_loading_room_profile_pic = findViewById(R.id.img_loading_room_profile_pic);
            String download_url_room_profile = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + cur_room.uuid + "/tl.png";
            // Same pattern as the background: the two branches load the same URL with a
            // profile-icon fallback on error, and the true branch also updates the expiry.
            if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url_room_profile))
            {
                Glide.with(getApplicationContext())
                        .load(download_url)
                        .centerCrop()
                        .error(R.mipmap.profile_icon) // Set error image
                        .into(img_loading_room_profile_pic);

                cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url_room_profile);
            }
            else
            {
                Glide.with(getApplicationContext())
                        .load(download_url_room_profile)
                        .centerCrop()
                        .error(R.mipmap.profile_icon) // Set error image
                        .into(img_loading_room_profile_pic);
            }
            ImageButton btn_loading_close_all = findViewById(R.id.btn_loading_close_all);

            // Lets the viewer leave while the room is still loading: announces leaving, stops and
            // releases the player, then finishes.
            btn_loading_close_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    un_join_room();
                    mVideoView.stop();
                    mVideoView.release();
                    finish();
                }
            });

            // Spins the loading profile picture three full turns (1080 degrees) around its Y axis
            // over 2 seconds, once.
            ObjectAnimator animation = ObjectAnimator.ofFloat(img_loading_room_profile_pic, "rotationY", 0.0f, 1080f);
            animation.setDuration(2000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();

            final RelativeLayout dv_loading_hearts_floater = findViewById(R.id.dv_loading_hearts_floater);
            loading_hearts_floating_timer = new Timer();
            // Runs on the Timer's own thread after a 700 ms delay and then every 700 ms, so view
            // changes are posted to the UI thread.
            loading_hearts_floating_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick adds one heart view and removes it from its parent when
                            // its float animation ends, so hearts do not pile up in the container.
                            final ImageView img_heart = helper_functions.get_heart_by_name(AudienceActivity.this, "transparent_heart");
                            dv_loading_hearts_floater.addView(img_heart);
                            Animation heart_floating = AnimationUtils.loadAnimation(AudienceActivity.this, R.anim.heart_floating);
                            heart_floating.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation) {}
                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    ViewGroup viewParent = (ViewGroup)img_heart.getParent();
                                    viewParent.removeView(img_heart);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                            });
                            img_heart.startAnimation(heart_floating);
                        }
                    });
                    }}, 700, 700);
            //End Loading Room Page
            mHudView = (TableLayout) findViewById(R.id.hud_view);
            // Audio-only rooms show an animated drawable in place of video and drop the loading
            // screen at once instead of waiting for a rendered frame; the flag is compared
            // case-insensitively against 1.
            if(cur_room.is_audio_only.equalsIgnoreCase("1"))
            {
                SimpleDraweeView img_audio_only_gif = findViewById(R.id.img_audio_only_gif);
                // Fresco addresses a bundled drawable with a res:/ URI followed by its resource
                // id.
                String path = "res:/"+ R.drawable.audio_gif;
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(path)
                    .setAutoPlayAnimations(true)
                    .build();
                img_audio_only_gif.setController(controller);
                img_audio_only_gif.setVisibility(View.VISIBLE);

                if(dv_room_loading_main_container != null)
                {
                    RelativeLayout parent_of_dv_room_loading_main_container = (RelativeLayout) dv_room_loading_main_container.getParent();
                    parent_of_dv_room_loading_main_container.setVisibility(View.GONE);
                    parent_of_dv_room_loading_main_container.removeAllViews();
                }
            }
            // Starts at Loading; the player callbacks then move it through Buffering, Playing,
            // Reloaded or Failed.
            lbl_current_room_status = findViewById(R.id.lbl_current_room_status);
            lbl_current_room_status.setText("Loading");
            //Room name, profile pic, visitors and viewers
            dv_room_viewers = findViewById(R.id.dv_room_viewers);
            img_room_profile_pic = findViewById(R.id.img_room_profile_pic);

            // Tapping the host's picture opens the profile popup for the room's uuid with its
            // action buttons hidden.
            img_room_profile_pic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AudienceActivity.this, user_profile_popup_Activity.class);
                    i.putExtra("uuid", cur_room.uuid);
                    i.putExtra("hide_the_actions_button", true);
                    startActivity(i);
                }
            });
            txt_room_name = findViewById(R.id.txt_room_name);
            txt_room_name.setText(cur_room.room_title);

            //Sharing
            btn_share = findViewById(R.id.btn_share);
            btn_screen_shot = findViewById(R.id.btn_screen_shot);

            btn_share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            btn_screen_shot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            img_stop_audience_and_close = findViewById(R.id.img_stop_and_close);

            // Full exit: clears the overlay's guest area first, then leaves the room, stops and
            // releases the player, and finishes.
            img_stop_audience_and_close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    interaction_overlay.kill_the_guest_area_objects();

                    un_join_room();
                    mVideoView.stop();
                    mVideoView.release();

                    finish();
                }
            });

            ImageButton btn_camera_switcher = findViewById(R.id.btn_camera_switcher);
            // The camera switcher is hidden on this viewing screen.
            btn_camera_switcher.setVisibility(View.GONE);

            btn_sound_on_off = findViewById(R.id.btn_sound_on_off);
            // Toggles mute: setPlayerMute(1) goes with the sound-off icon and player_muted true,
            // and setPlayerMute(0) goes with the sound-on icon; nothing happens while the player
            // is null.
            btn_sound_on_off.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if(mVideoView != null)
                    {
                        if (!player_muted)
                        {
                            mVideoView.setPlayerMute(1);
                            btn_sound_on_off.setImageResource(R.mipmap.sound_off);
                            player_muted = true;
                        }
                        else
                        {
                            mVideoView.setPlayerMute(0);
                            btn_sound_on_off.setImageResource(R.mipmap.sound_on);
                            player_muted = false;
                        }
                    }
                }
            });

            //Slide Animation to hide the overlay
            mVideoView.setOnTouchListener(new OnSwipeTouchListener(AudienceActivity.this) {
                public void onSwipeRight() {
                }
                // A left swipe on the video slides the overlay back in from the right edge; the
                // other directions are ignored.
                public void onSwipeLeft() {
                    slideToLeft(interaction_overlay);
                }

                public void onSwipeTop() {
                }
                public void onSwipeBottom() {
                }


                @Override
                public void onTouchDown() {
                    super.onTouchDown();
                }
            });

            // A right swipe on the overlay slides it out to the right and hides it, and any
            // touch-down on it closes the gift selection panel.
            interaction_overlay.setOnTouchListener(new OnSwipeTouchListener(AudienceActivity.this) {
                public void onSwipeRight() {
                    slideToRight(interaction_overlay);
                }
                public void onSwipeLeft() {
                }

                public void onSwipeTop() {
                }
                public void onSwipeBottom() {
                }


                @Override
                public void onTouchDown() {
                    super.onTouchDown();
                    dv_gift_selection_overlay.setVisibility(View.GONE);
                }
            });

            //Socket Events
            mSocket.on("room_ended", new Emitter.Listener()
            {
                // Socket.IO calls listeners off the UI thread, so all view and player work is
                // posted through runOnUiThread.
                @Override
                public void call(final Object... args)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Same loading-screen removal as the rendering-start callback, in case
                            // the room ends before any frame is shown.
                            if(dv_room_loading_main_container != null)
                            {
                                RelativeLayout parent_of_dv_room_loading_main_container = (RelativeLayout) dv_room_loading_main_container.getParent();
                                if(parent_of_dv_room_loading_main_container != null)
                                {
                                    parent_of_dv_room_loading_main_container.setVisibility(View.GONE);
                                    parent_of_dv_room_loading_main_container.removeAllViews();
                                }
                            }

                        un_join_room();
                        mVideoView.stop();
                        mVideoView.release();

                        // Also closes the floating window when the player was minimized into one.
                        if(floater_id != 0)
                        {
                            StandOutWindow.close(AudienceActivity.this, floating_audience.class, floater_id);
                        }
                        // Opens the ended-room screen with the room's autocoding and finishes this
                        // one.
                        Intent i = new Intent(AudienceActivity.this, audience_broadcasting_inst_ended.class);
                        i.putExtra("str_room_inst_autocoding", cur_room.autocoding);
                        startActivity(i);
                        finish();
                        }
                    });
                }
            });

            // Suspension runs the same teardown as room_ended but opens the banned-by-admin screen
            // instead.
            mSocket.on("room_suspended", new Emitter.Listener()
            {
                @Override
                public void call(final Object... args)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(dv_room_loading_main_container != null)
                            {
                                RelativeLayout parent_of_dv_room_loading_main_container = (RelativeLayout) dv_room_loading_main_container.getParent();
                                if(parent_of_dv_room_loading_main_container != null)
                                {
                                    parent_of_dv_room_loading_main_container.setVisibility(View.GONE);
                                    parent_of_dv_room_loading_main_container.removeAllViews();
                                }
                            }

                            un_join_room();
                            mVideoView.stop();
                            mVideoView.release();

                            if(floater_id != 0)
                            {
                                StandOutWindow.close(AudienceActivity.this, floating_audience.class, floater_id);
                            }

                            Intent i = new Intent(AudienceActivity.this, activity_banned_from_admin_audience.class);
                            i.putExtra("str_room_inst_autocoding", cur_room.autocoding);
                            startActivity(i);
                            finish();
                        }
                    });
                }
            });

            // Connects only after both room listeners are registered.
            mSocket.connect();
        }


        // Keyboard tracking and the network listener are set up even without an intent; onDestroy
        // unregisters the network listener.
        setKeyboardVisibilityListener(this);
        NetStateUtil.register(this, netChangeListener);

        // On Android 6.0 and above, the screenshot watcher is created only once storage read
        // permission is granted, either here or later in onRequestPermissionsResult; on older
        // versions it is created at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION);
            }
            else
            mShotWatch = new ShotWatch(getContentResolver(), listener);
        }
        else
            mShotWatch = new ShotWatch(getContentResolver(), listener);

    }


    /**
     * Receives its value, 12344, in the constructor.
     */
    int REQUEST_PERMISSION;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Creates the watcher only for this request code when the first permission is granted; a
        // denial leaves mShotWatch null, so onResume and onPause skip it.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            mShotWatch = new ShotWatch(getContentResolver(), listener);
        }
    }

    /**
     * Attaches every callback before prepareAsync, so onPrepared and later events reach the
     * listeners built in the constructor.
     */
    public void init_the_player()
    {
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mVideoView.setVideoScalingMode(1);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);
        mVideoView.setOnMessageListener(mOnMessageListener);
        mVideoView.setScreenOnWhilePlaying(true);
        mVideoView.setTimeout(5, 30);
        mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);

        // The stream URL is the room's base URL followed by its room uid, unless a non-empty
        // external link is set, which is then used as it is.
        String playUrl = cur_room.r_i_down_pi + cur_room.room_uid;

        if(!cur_room.r_inst_external_lnk.equalsIgnoreCase(""))
            playUrl = cur_room.r_inst_external_lnk;

        // A failed setDataSource is only printed, and prepareAsync still runs.
        try
        {
            mVideoView.setDataSource(playUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVideoView.prepareAsync();
    }

    /**
     * Detects the soft keyboard by how much of the root view's height the visible window frame
     * leaves uncovered.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener)
    {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            private final int defaultKeyboardHeightDP = 100;
            // Works out to 148 dp on Lollipop and later (100 + 48), and 100 dp before that.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override

            public void onGlobalLayout() {
                // Example: at density 3, 148 dp is 444 px; a 1920 px root with a visible frame
                // 1200 px tall gives a 720 px difference, so the keyboard counts as shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Reports only changes of state; alreadyOpen starts false, so a first layout with
                // no keyboard is ignored.
                if (isShown == alreadyOpen)
                {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                // The height passed on is measured again with a new Rect and gives the same
                // difference as heightDiff.
                Rect r = new Rect();

                parentView.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + heightDifference);
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown, heightDifference);
            }
        });
    }
    /**
     * Forwards keyboard changes and the keyboard height to the overlay.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int soft_keyboard_height)
    {
        interaction_overlay.onKeyBoardVisibilityChanged(visible, soft_keyboard_height);
    }

    /**
     * The back key does nothing here; leaving goes through the close buttons, the room events or
     * the floating window.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onDestroy()
    {
         // Stops the player only while a floating window is still registered. The close buttons
         // and room events stop and release the player themselves before finish().
         if(floater_id != 0)
        {
            mVideoView.stop();
            mVideoView.release();
        }
        // This screen's own socket: a newer room screen may have replaced the static one.
        interaction_overlay.mSocket.disconnect();
        // Stops the loading hearts; without cancel the timer thread would keep posting new hearts.
        loading_hearts_floating_timer.cancel();
        NetStateUtil.unregister(this, netChangeListener);
        super.onDestroy();
    }

    /**
     * Moves the view right by its own width over 300 ms and sets it GONE at the end; fillAfter
     * false does not hold it at the shifted position, so GONE is what keeps it off screen.
     */
    public void slideToRight(final View view)
    {
        TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(),0,0);
        animate.setDuration(300);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animate);
    }

    /**
     * Makes the view visible as the animation starts and slides it from its own width back to its
     * laid-out position over 300 ms.
     */
    public void slideToLeft(final View view){
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(),0,0,0);
        animate.setDuration(300);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0) { view.setVisibility(View.VISIBLE); }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        view.startAnimation(animate);
    }

    /**
     * Emits join_room with the room key, this user's uid, the instance id and nickname, then
     * creates and prepares the player; a JSON failure is printed and the player is still created.
     */
    private void join_room()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("roomKey" , cur_room.room_uid);
            obj.put("uuid" , helper_functions.get_current_uid(this));
            obj.put("inst_id" , cur_room.autocoding);
            obj.put("joiner_name" , helper_functions.get_my_nickname(this));
            mSocket.emit("join_room", obj);
        }catch (JSONException e){ e.printStackTrace(); }

        init_the_player();
    }

    /**
     * Emits unjoin_room with the same room key, uid and instance id but no nickname; callers stop
     * and release the player themselves.
     */
    private void un_join_room()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("roomKey" , cur_room.room_uid);
            obj.put("uuid" , helper_functions.get_current_uid(this));
            obj.put("inst_id" , cur_room.autocoding);
            mSocket.emit("unjoin_room", obj);
        }catch (JSONException e){ e.printStackTrace(); }
    }

    /**
     * Entry point for minimizing; it goes through the overlay permission check first.
     */
    public void minimize_player()
    {
        trigger_float_windows();
    }

    private void minimize_and_float()
    {
        // Hands the room and this player to ViboGlobalControllers for the floating window.
        ViboGlobalControllers.setRoom_to_join(cur_room);
        ViboGlobalControllers.set_player_instance(mVideoView);

        // Opens the window with the current NEXT_ID, remembers that id in floater_id, then
        // increments NEXT_ID; for example, NEXT_ID 3 gives floater_id 3 and leaves NEXT_ID at 4.
        StandOutWindow.show(getApplicationContext(), floating_audience.class, StandOutWindow.NEXT_ID);
        floater_id = StandOutWindow.NEXT_ID;
        StandOutWindow.NEXT_ID++;
        // Pauses playback and brings MainActivity forward; REORDER_TO_FRONT reuses a running
        // instance in the task instead of creating a new one.
        mVideoView.pause();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    /**
     * Reverses minimize_and_float: brings this screen back, closes the window by its id, resumes
     * playback and clears floater_id.
     */
    public void maximize_player()
    {
        Intent i = new Intent(this, AudienceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);

        StandOutWindow.close(this, floating_audience.class, floater_id);
        mVideoView.start();
        mVideoView.setComeBackFromShare(true);
        floater_id = 0;
    }

    /**
     * On 6.0 and above, floats directly if overlays are already allowed; otherwise a dialog offers
     * the system overlay settings screen, whose result comes back in onActivityResult, and
     * choosing No only closes the dialog.
     */
    public void trigger_float_windows()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!Settings.canDrawOverlays(this))
            {
                new MaterialDialog.Builder(this)
                        .theme(Theme.LIGHT)
                        .title("Permission Needed")
                        .content("We needed your permission to create floating windows. Would you like to continue?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                            }
                        })
                        .show();
            }
            else
                minimize_and_float();
        }
        else
            minimize_and_float();
    }

    private int PICK_CONTACT_REQUEST = 2001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK)
        {
        }

        // Back from the overlay settings: floats if the permission is now granted, otherwise shows
        // a toast.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE)
        {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(this)) {
                    // You don't have permission
                    Toast.makeText(this, "Failed to get your permission.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                   minimize_and_float();
                }

            }
            else
                minimize_and_float();
        }
    }
}
