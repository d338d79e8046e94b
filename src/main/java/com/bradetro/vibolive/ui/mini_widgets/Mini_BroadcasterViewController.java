/*
 * Shows and drives one small guest broadcast tile: it pushes the camera and microphone to an RTMP
 * address built from the room, renders the local preview, and lets the user toggle video, mute
 * sound, switch cameras or close the tile. The host sets the public fields (cur_room, cur_overlay,
 * mSocket, activity, force_close_allowed, pos_index, tinstrmk) and then calls init_gui, which
 * builds and starts the streamer before wiring the buttons and a one-second timer. Streamer
 * callbacks flip streamState_connected, which the timer reads to count connected seconds and
 * redeem the guest balance once. User actions and redemption are announced to the room over the
 * socket. kill_the_mini_broadcaster tells the room the guest left and tears everything down.
 */
package com.bradetro.vibolive.ui.mini_widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.streamer.capture.ViewCapture;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.lht.paintview.PaintView;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.LiveOverlayViewController;
import com.bradetro.vibolive.ui_extensions.AnimatedImageCapture;
import com.bradetro.vibolive.ui_extensions.CameraHintView;

import io.socket.client.Socket;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * A RelativeLayout that inflates its own layout. Nothing streams until init_gui runs, so
 * constructing it from code or XML only builds the views.
 */
public class Mini_BroadcasterViewController extends RelativeLayout{
    private static final String TAG = "ViboLive";
    ImageButton btn_mini_switch_cam,btn_mini_mute_sound,btn_mini_remove_video;
    /**
     * Guest slot index, sent as gst_indx in every video on/off message so the room knows which
     * slot changed.
     */
    public String pos_index = "";
    RelativeLayout dv_close_window,dv_control;
    /**
     * Read once in init_gui: true shows the close button and the control bar, false hides both.
     * Changing it after init_gui has no effect.
     */
    public boolean force_close_allowed;
    public Socket mSocket;
    public LiveOverlayViewController cur_overlay;
    /**
     * Room key for the leave message in kill_the_mini_broadcaster. The other messages take their
     * key from cur_overlay.cur_room instead.
     */
    public String tinstrmk;
    public RelativeLayout container_uiview;
    /**
     * Must be set before init_gui: the push address is built from it, and the redeem timer reads
     * its live-guest thresholds on every tick.
     */
    public Live_Room cur_room;
    public String source_of_display = "";
    GifTextView img_mini_loader;
    public Context context;
    /**
     * Used for toasts and to hop from the timer thread back to the UI thread. It must be set
     * before the first timer tick or streamer callback.
     */
    public Activity activity;
    boolean preview_started =false;

    public Mini_BroadcasterViewController(Context _context) {
        super(_context);
        context = _context;
        init(_context);
    }

    public Mini_BroadcasterViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Mini_BroadcasterViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Shared by all three constructors. Blocking descendant focus keeps the buttons and preview
     * from taking focus, so the tile as a whole receives it.
     */
    private void init(Context _context) {
        context = _context;
        View.inflate(context, R.layout.mini_broadcasterviewcontroller, this);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
    /**
     * Entry point once the public fields are set. The streamer is built and started before any
     * button handler exists, and the listeners below are attached even when the controls are
     * hidden.
     */
    public void init_gui() {
        // Looked up before init_video_streamer runs because the open-stream info event hides this
        // loader.
        img_mini_loader = (GifTextView) findViewById(R.id.img_mini_loader);
        init_video_streamer();
        dv_control = (RelativeLayout) findViewById(R.id.dv_control);
        btn_mini_switch_cam = (ImageButton) findViewById(R.id.btn_mini_switch_cam);
        btn_mini_remove_video = (ImageButton) findViewById(R.id.btn_mini_remove_video);
        btn_mini_mute_sound = (ImageButton) findViewById(R.id.btn_mini_mute_sound);
        dv_close_window = (RelativeLayout) findViewById(R.id.dv_close_window);
        if(force_close_allowed){
            dv_close_window.setVisibility(android.view.View.VISIBLE);
            dv_control.setVisibility(android.view.View.VISIBLE);
        }else{
            dv_close_window.setVisibility(android.view.View.GONE);
            dv_control.setVisibility(android.view.View.GONE);
        }
        dv_close_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kill_the_mini_broadcaster();
            }
        });
        btn_mini_switch_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The streamer tracks which camera is active; the tile keeps no facing state of
                // its own.
                mStreamer.switchCamera();

            }
        });
        btn_mini_remove_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // video_muted is the only record of the video state. Each tap flips it and sends
                // the matching vd_off or vd_on action.
                if(video_muted==false){
                    //turn video off
                    video_muted=true;
                    // Preview is stopped and the streamer is put in audio-only mode together.
                    // Turning video back on reverses both in the same order.
                    mStreamer.stopCameraPreview();
                    mStreamer.setAudioOnly(true);
                    SimpleDraweeView img_audio_only_gif = (SimpleDraweeView) findViewById(R.id.img_audio_only_gif);
                    // Fresco loads the animated drawable through a res: URI built from the
                    // resource id, and autoplay starts the animation as soon as the controller is
                    // attached.
                    String path = "res:/"+R.drawable.audio_only_gif;
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(path)
                            .setAutoPlayAnimations(true)
                            .build();
                    img_audio_only_gif.setController(controller);
                    img_audio_only_gif.setVisibility(View.VISIBLE);
                    btn_mini_remove_video.setImageResource(R.mipmap.video_off);
                    // Camera switching is hidden while there is no video and shown again when
                    // video returns.
                    btn_mini_switch_cam.setVisibility(View.GONE);
                    //tell the room that the video is off.
                    JSONObject obj = new JSONObject();
                    try {
                        // Room key and instance come from cur_overlay's room, not from cur_room.
                        obj.put("roomKey",cur_overlay.cur_room.room_uid);
                        obj.put("uuid",helper_functions.get_current_uid(context));
                        obj.put("uact","vd_off");
                        obj.put("gst_indx",pos_index);
                        obj.put("r_inst", cur_overlay.cur_room.autocoding);
                        mSocket.emit("brd_uact_mini", obj);
                    } catch (JSONException e) {
                        // A JSON error only prints the trace. The local video state has already
                        // changed by then, so the room gets no message for this tap.
                        e.printStackTrace();
                    }

                }else{
                    //turn video on
                    video_muted=false;
                    mStreamer.startCameraPreview();
                    mStreamer.setAudioOnly(false);
                    final SimpleDraweeView img_audio_only_broadcaster_gif = (SimpleDraweeView) findViewById(R.id.img_audio_only_gif);
                    img_audio_only_broadcaster_gif.setVisibility(View.GONE);
                    btn_mini_remove_video.setImageResource(R.mipmap.video_on);
                    btn_mini_switch_cam.setVisibility(View.VISIBLE);
                    //tell the room that the video is on.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("roomKey",cur_overlay.cur_room.room_uid);
                        obj.put("uuid",helper_functions.get_current_uid(context));
                        obj.put("uact","vd_on");
                        obj.put("gst_indx",pos_index);
                        obj.put("r_inst",cur_overlay.cur_room.autocoding);
                        mSocket.emit("brd_uact_mini", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn_mini_mute_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The streamer's own mute flag decides the direction, so the icon follows whatever
                // state the streamer reports.
                if(mStreamer.isAudioMuted()==false){
                    mStreamer.setMuteAudio(true);
                    btn_mini_mute_sound.setImageResource(R.mipmap.sound_off);
                }else{
                    mStreamer.setMuteAudio(false);
                    btn_mini_mute_sound.setImageResource(R.mipmap.sound_on);
                }
            }
        });
        //start a timer that redeems the live guest balance once
        live_guest_redeemer_timer = new Timer();
        // Runs on the Timer's own thread every 1000 ms after a 1000 ms delay, so each tick counts
        // as one connected second. With a minimum of "30" and a non-zero diamond value, the 30th
        // connected tick redeems, and bal_redemed then stops all further counting.
        live_guest_redeemer_timer.scheduleAtFixedRate(new TimerTask() {
            @Override public void run() {
                // The counter only moves while the stream is reported open and nothing has been
                // redeemed. It is not reset when the connection drops, so seconds from earlier
                // connections still count.
                if(streamState_connected && !bal_redemed){
                    _strSeconds++;
                    // When the diamond value is "0" (compared ignoring case), this branch is
                    // skipped on every tick and redemption never happens, though _strSeconds keeps
                    // climbing.
                    if(!cur_room.r_inst_live_guest_diamonds_to_accept.equalsIgnoreCase("0")){
                        // An empty minimum is rewritten to "0" on the shared room object. Since
                        // _strSeconds is already at least 1 here, the comparison below then
                        // redeems on this same tick.
                        if(cur_room.r_inst_live_guest_minimum_seconds_to_redeem.equalsIgnoreCase("")){
                            cur_room.r_inst_live_guest_minimum_seconds_to_redeem = "0";
                        }//if this value doesnt exist but is accepting....
                        if(_strSeconds>=Integer.parseInt(cur_room.r_inst_live_guest_minimum_seconds_to_redeem)){
                            //redeem now !!
                            _strSeconds=0;
                            // bal_redemed makes redemption a one-time action for the life of the
                            // tile. The timer keeps firing, but the outer check fails at once from
                            // then on.
                            bal_redemed = true;
                            helper_functions.redeem_a_live_guest_instance(context,cur_room.autocoding);
                            // After redeeming, the guest's own diamond balance is refreshed. The
                            // room is then asked over the socket to refresh its balance for this
                            // instance.
                            helper_functions.get_my_diamonds_balance_from_server(context);
                            //ask the room to refresh its balance
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("roomKey",cur_overlay.cur_room.room_uid);
                                obj.put("uuid",helper_functions.get_current_uid(context));
                                obj.put("rinstid",cur_overlay.cur_room.autocoding);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mSocket.emit("refersh_room_bal",obj);
                            // The overlay notification touches views, so it is posted to the UI
                            // thread instead of running on the Timer thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    cur_overlay.show_live_guest_redeemed_notification();
                                }
                            });
                        }
                    }
                }
            }
        }, 1000, 1000);
    }
    /**
     * Public teardown, used by the close button and callable by the host. The leave message goes
     * out first. Then local resources stop in order: paint and animated capture, pending retries
     * on mMainHandler, the redeem timer, the stream, and finally the streamer itself.
     */
    public void kill_the_mini_broadcaster(){
        try {
            JSONObject kill_data_to_be_sent = new JSONObject();
            kill_data_to_be_sent.put("roomKey",tinstrmk);
            kill_data_to_be_sent.put("uuid",helper_functions.get_current_uid(context));
            kill_data_to_be_sent.put("inst_id",cur_room.autocoding);
            // g_klld carries the room key from tinstrmk, this guest's uid and the room instance
            // id.
            mSocket.emit("g_klld",kill_data_to_be_sent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preview_started = false;
        // Any exception during teardown is caught below and only printed, so once one step throws,
        // the later steps in this block are skipped.
        try {
            if (mStreamer !=null) {
                stopPaintViewCapture();
                mAnimatedImageCapture.stop();
                if (mMainHandler != null) {
                    // Removing all callbacks drops a pending 3000 ms restart posted by the error
                    // listener, so start_streaming does not run after teardown.
                    mMainHandler.removeCallbacksAndMessages(null);
                    mMainHandler = null;
                }
                if (live_guest_redeemer_timer != null) {
                    live_guest_redeemer_timer.cancel();
                }
                if (mStreamer != null) {
                    mStreamer.stopStream();
                }
                if (mStreamer != null) {
                    // The log listener is detached before release so no stats lines are delivered
                    // for a released streamer.
                    mStreamer.setOnLogEventListener(null);
                    mStreamer.release();
                }

            }
        }catch(Exception s){
            s.printStackTrace();
        }
    }
    //background works
    private KSYStreamer mStreamer;

    private Handler mMainHandler;
    /**
     * Set true by the open-stream info event and false by any streamer error that reaches the
     * default case. Only the redeem timer reads it.
     */
    private boolean streamState_connected = false;
    private boolean bal_redemed = false;
    /**
     * Connected seconds counted since the tile started. In this class only the timer thread
     * changes it.
     */
    int _strSeconds = 0;
    Timer live_guest_redeemer_timer;
    boolean video_muted = false;
    /**
     * Called from init_gui before any button is wired. It looks up the preview and paint views,
     * then configures and starts the streamer, so cur_room and context must already be set. The
     * push address is the room's r_i_down_pi value with room_uid appended directly, with no
     * separator added.
     */
    public void init_video_streamer(){
        String rtmpUrl = cur_room.r_i_down_pi + cur_room.room_uid;
        int videoBitrate = 800;
        int audioBitrate = 48;
        int frame_rate = 30;
        int capResolution = 1;
        int previewResolution = 1;
        int target_videoResolution = 1;
        int encode_type = 1;
        int encode_method = 2;
        int encode_scene = 0; //SCENE_AUTO
        int encodeProfile = 2;
        //gui also assigned here
        mCameraPreviewView = (GLSurfaceView) findViewById(R.id.camera_preview);
        mPaintView = (PaintView) findViewById(R.id.view_paint);
        mCameraPreviewView.setKeepScreenOn(true);

        // The no-argument Handler binds to the calling thread's looper, so init_gui has to run on
        // the UI thread for the delayed restart in the error listener to post there.
        mMainHandler = new Handler();
        mStreamer = new KSYStreamer(context);
        mStreamer.setUrl(rtmpUrl);
        mStreamer.setPreviewFps(frame_rate);
        mStreamer.setTargetFps(frame_rate);
        mStreamer.setVideoKBitrate(600, videoBitrate, 200);
        mStreamer.setAudioKBitrate(audioBitrate);
        mStreamer.setCameraCaptureResolution(capResolution);
        mStreamer.setPreviewResolution(previewResolution);
        mStreamer.setTargetResolution(target_videoResolution);
        mStreamer.setVideoCodecId(encode_type);
        mStreamer.setEncodeMethod(encode_method);
        mStreamer.setVideoEncodeScene(encode_scene);
        mStreamer.setVideoEncodeProfile(encodeProfile);
        mStreamer.setRotateDegrees(0);
        boolean stereoStream = false;
        // With stereoStream fixed to false, the stream is sent with one audio channel.
        mStreamer.setAudioChannels(stereoStream ? 2 : 1);
        mStreamer.setDisplayPreview(mCameraPreviewView);
        mStreamer.setEnableRepeatLastFrame(false);
        mStreamer.setEnableAutoRestart(true,3000);
        //front camera
        mStreamer.setCameraFacing(1);
        mStreamer.setFrontCameraMirror(false);
        mStreamer.setMuteAudio(false);
        mStreamer.setEnableAudioPreview(false);
        // The three listeners are fields initialised at construction, so they already exist when
        // the streamer is set up here.
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);
        mStreamer.setOnLogEventListener(mOnLogEventListener);
        if(mStreamer.getVideoEncodeMethod() == 1){
        }

        // If a filter fails on this device, the user gets a toast and the filter manager is handed
        // filter id 20 instead.
        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int errno) {
                Toast.makeText(activity, "The current model does not support beauty filter", Toast.LENGTH_SHORT).show();
                mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 20);
            }
        });

        //Zoom and flash setup
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(mStreamer.getCameraCapture());
        mCameraPreviewView.setOnTouchListener(cameraTouchHelper);
        cameraTouchHelper.setCameraHintView(mCameraHintView);

        // The animated overlay source renders through the streamer's GL renderer. It stays idle
        // until showAnimatedWaterMark starts it, and teardown stops it.
        mAnimatedImageCapture = new AnimatedImageCapture(mStreamer.getGLRender());
        // Preview starts and then the push begins at once. The loader stays visible until the
        // open-stream info event hides it.
        mStreamer.startCameraPreview();
        start_streaming();
    }
    /**
     * Encoder failure flags for handleEncodeError. Once both are set, every later encoder error
     * selects the compat mode.
     */
    private boolean mHWEncoderUnsupported;
    private boolean mSWEncoderUnsupported;
    private StatsLogReport.OnLogEventListener mOnLogEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG,"***onLogEvent : " + singleLogContent.toString());
        }
    };
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            // Only the open-stream event changes tile state: it hides the loader and marks the
            // stream connected, which lets the redeem timer start counting. The camera-init event
            // applies 50 Hz anti-banding. The other cases only log, or show a toast on slow
            // sending.
            switch (what) {
                case 1000:
                    Log.d(TAG,"KSY_STREAMER_CAMERA_INIT_DONE");
                    setCameraAntiBanding50Hz();
                    break;
                case 1:
                    Log.d(TAG,"KSY_STREAMER_OPEN_FILE_SUCCESS");
                    break;
                case 0:
                    Log.d(TAG,"KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    img_mini_loader.setVisibility(View.GONE);
                    streamState_connected = true;
                     break;
                case 3001:
                    Log.d(TAG,"KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    Toast.makeText(activity, "Network not good!", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    // msg1 is divided by 1000 before logging, so a value of 800000 is logged as
                    // 800.
                    Log.d(TAG,"BW raise to " + msg1/1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG,"BW drop to " + msg1/1000 + "kpbs");
                    break;
                case -2005:
                    Log.d(TAG,"KSY_STREAMER_FILE_RECORD_STOPPED");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs a name for each code. The second switch below decides
            // what to do.
            switch (what){
                case -2001:
                    Log.d(TAG,"KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG,"KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG,"KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2007:
                    Log.d(TAG,"KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    break;
                case -1009:
                    Log.d(TAG,"KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    Log.d(TAG,"KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    Log.d(TAG,"KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    Log.d(TAG,"KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -1011:
                    Log.d(TAG,"KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Log.d(TAG,"KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -2004:
                    Log.d(TAG,"KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -2005:
                    Log.d(TAG,"KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG,"KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG,"KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG,"KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                default:
                    Log.d(TAG,"what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            switch (what) {
                //camera errors
                case -2002:
                case -2001:
                case -2006:
                case -2007:
                    // Camera errors stop only the preview. The stream connection and
                    // streamState_connected are left as they are.
                    mStreamer.stopCameraPreview();
                    break;
                //audio recorder errors and -4000..-4004 are ignored
                case -2003:
                case -2005:
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    break;
                //video encoder errors
                case -1003:
                case -1004:
                    // Encoder errors switch the encode method without touching
                    // streamState_connected, so the redeem timer keeps counting.
                    handleEncodeError();
                    break;
                // Everything not handled above counts as a stream error, so the stream is no longer
                // connected until it opens again. With auto restart enabled (it is enabled in
                // init_video_streamer), the streamer recovers by itself. Otherwise the stream is
                // stopped and retried after 3000 ms on mMainHandler.
                default: {
                    streamState_connected = false;
                    if (mStreamer.getEnableAutoRestart()) {
                        break;
                    }

                    mStreamer.stopStream();
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start_streaming();
                        }
                    },3000);
                    break;
                }
            }
        }
    };
    //encode methods: 1 software compat, 2 hardware, 3 software
    private void handleEncodeError(){
        // Each failing mode is remembered, and the encoder moves to the other full mode until both
        // have failed. Starting at 2, a first error marks HW and switches to 3. A second error
        // marks SW, sees HW already marked, and switches to 1. An error while in mode 1 matches
        // neither branch and changes nothing.
        int encodeMethod = mStreamer.getVideoEncodeMethod();
        if(encodeMethod == 2){
            mHWEncoderUnsupported = true;
            if(mSWEncoderUnsupported){
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            }else {
                mStreamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if(encodeMethod == 3){
            mSWEncoderUnsupported = true;
            if(mHWEncoderUnsupported){
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            }else {
                mStreamer.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }
    /**
     * Starts the push to the address given to setUrl in init_video_streamer, and does nothing
     * before the streamer exists. Called at setup and from the delayed retry in the error
     * listener.
     */
    public void start_streaming(){
        if(mStreamer!=null){
            String rtmpUrl = cur_room.r_i_down_pi+cur_room.room_uid;
            mStreamer.startStream();
        }
    }
    private CameraHintView mCameraHintView;
    private GLSurfaceView mCameraPreviewView;
    // surface view for drawing
    private PaintView mPaintView;
    private ViewCapture mPaintViewCapture;
    /**
     * Null-checked so teardown can call it whether or not a paint capture was ever started.
     */
    private void stopPaintViewCapture() {
        if (mPaintViewCapture != null) {
            mPaintViewCapture.stop();
        }
    }
    //image capture stuff
    private AnimatedImageCapture mAnimatedImageCapture;
    /**
     * Read-modify-write of the live camera parameters, run on the camera-init event. It is skipped
     * when the capture returns no parameters.
     */
    private void setCameraAntiBanding50Hz() {
        Camera.Parameters parameters = mStreamer.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mStreamer.getCameraCapture().setCameraParameters(parameters);
        }
    }
    //water mark stuff
    private boolean mShowAnimatedLogo;
    private Timer mTimer;
    /**
     * Each call flips mShowAnimatedLogo, so the static logo is drawn on every other call. The
     * first call draws logo and time, the second draws time only, and the third draws both again.
     * The time watermark is drawn on every call.
     */
    private void showWaterMark() {
        boolean mIsLandscape = false;

        if (!mIsLandscape) {
            if (!mShowAnimatedLogo) {
                Bitmap bmp_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.live_logo_white_point);
                mStreamer.showWaterMarkLogo(bmp_logo, 0.08f, 0.04f, 0.2f, 0, 0.8f);
            }
            mStreamer.showWaterMarkTime(0.03f, 0.01f, 0.35f, Color.WHITE, 1.0f);
        } else {
            if (!mShowAnimatedLogo) {
                // 显示静态logo
                Bitmap bmp_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.live_logo_white_point);
                mStreamer.showWaterMarkLogo(bmp_logo, 0.05f, 0.09f, 0, 0.2f, 0.8f);
            }
            mStreamer.showWaterMarkTime(0.01f, 0.03f, 0.22f, Color.WHITE, 1.0f);
        }
        // 更新下次的显示模式
        mShowAnimatedLogo = !mShowAnimatedLogo;
    }
    /**
     * Hides both static watermarks and also stops and unplugs the animated one, so one call clears
     * every overlay.
     */
    private void hideWaterMark() {
        mStreamer.hideWaterMarkLogo();
        mStreamer.hideWaterMarkTime();
        // 停止水印动画
        hideAnimatedWaterMark();
    }
    /**
     * The animated source is plugged into sink 3 of both the preview mixer and the stream mixer
     * with the same rectangle and alpha, so the local preview and the pushed stream show the
     * overlay in the same place.
     */
    private void showAnimatedWaterMark(String url, float x, float y, float w, float h, float alpha) {
        // 连接到pin3
        mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexPreviewMixer().getSinkPin(3));
        mAnimatedImageCapture.getSrcPin().connect(mStreamer.getImgTexMixer().getSinkPin(3));
        mStreamer.getImgTexPreviewMixer().setRenderRect(3, x, y, w, h, alpha);
        mStreamer.getImgTexMixer().setRenderRect(3, x, y, w, h, alpha);

        mAnimatedImageCapture.start(context, url);
    }

    private void hideAnimatedWaterMark() {
        mAnimatedImageCapture.stop();
        // Disconnecting after stop unplugs the source from the mixers. showAnimatedWaterMark
        // connects it again on its next call.
        mAnimatedImageCapture.getSrcPin().disconnect(false);
    }
}
