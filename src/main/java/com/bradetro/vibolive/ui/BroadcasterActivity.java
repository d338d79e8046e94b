/*
 * In onCreate, sets up the KSYStreamer over the GLSurfaceView, fills the room form from saved
 * values and registers the socket handlers. Start checks both permissions, saves the form, emits
 * create_room and connects. The room_created reply loads the room, and go_live sets the push URL,
 * starts the stream and gives cur_room, the socket and this activity to the overlay. cur_status
 * blocks a second create while one is pending. room_suspended and the close button both go through
 * stop_broadcasting, then open another screen and finish.
 */
package com.bradetro.vibolive.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.interfaces.OnKeyboardVisibilityListener;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.category;
import com.bradetro.vibolive.ui.subviews.Broadcaster_settings;
import com.ksyun.media.streamer.kit.KSYStreamer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import receivers.CClocation;

/**
 * The broadcaster's screen. The entry shows the camera preview, the room settings and the start
 * button; start creates the room on the node server over the socket, publishes to it and puts the
 * overlay in "me_broadcasting" mode; closing ends the room and shows its statistics.
 */
public class BroadcasterActivity extends FragmentActivity implements OnKeyboardVisibilityListener {
    /**
     * Replaced by each new instance, as in AudienceActivity; the live-guest confirmer answers
     * through it.
     */
    public static Socket mSocket;
    /**
     * Created in init_video_streamer and also handed to Broadcaster_settings, so both work on the
     * same streamer.
     */
    public KSYStreamer mStreamer;
    public ImageButton btn_camera_switcher;
    public RelativeLayout dv_broad_caster_room_settings;
    public RelativeLayout dv_broacasting_entry;

    /** Empty while idle, "working" while the room is being created. */
    String cur_status = "";
    /** Null until the created room has been read back from the server. */
    Live_Room cur_room;
    LiveOverlayViewController interaction_overlay;
    Broadcaster_settings dv_broadcaster_settings;
    GLSurfaceView camera_preview;
    EditText txt_room_name, txt_room_tag;
    Spinner cmb_room_category;
    Switch chk_accept_live_guests;
    GifTextView img_creating_room;
    ArrayList<category> categories;

    {
        try
        {
            // Runs before onCreate for each new instance. Only the websocket transport is allowed,
            // so the client does not begin with HTTP polling.
            IO.Options opts = new IO.Options();
            opts.transports = new String[] { "websocket" };
            // A malformed server URL makes creating the activity fail with a RuntimeException.
            mSocket = IO.socket(bc_end_point.end_p_node_serverUrl, opts);
        }
        catch (URISyntaxException e)
        {throw new RuntimeException(e);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_broadcaster);

        interaction_overlay = findViewById(R.id.interaction_overlay);
        camera_preview = findViewById(R.id.camera_preview);
        // init_video_streamer uses camera_preview, so the preview view must be found first.
        init_video_streamer();

        btn_camera_switcher = findViewById(R.id.btn_camera_switcher);
        btn_camera_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStreamer.switchCamera();
            }
        });

        //region. room settings
        dv_broad_caster_room_settings = findViewById(R.id.dv_broad_caster_room_settings);
        txt_room_name = findViewById(R.id.txt_room_name);
        // These getters return what start_my_broadcasting_room last saved, so the previous room
        // settings come back.
        txt_room_name.setText(helper_functions.get_my_room_name(this));
        txt_room_tag = findViewById(R.id.txt_room_tag);
        txt_room_tag.setText(helper_functions.get_my_room_tag(this));
        chk_accept_live_guests = findViewById(R.id.chk_accept_live_guests);
        // Acceptance is stored as the string "1" or "0", not as a boolean.
        chk_accept_live_guests.setChecked(helper_functions.get_my_room_live_guests_acceptance(this).equals("1"));

        // The category is kept by its id; with none saved yet the default category is selected.
        categories = helper_functions.get_categories(this, false);
        ArrayList<String> category_names = new ArrayList<>();
        String saved_category = helper_functions.get_my_room_cat(this);
        int selected_category = 0;
        // When several categories match, the last match wins. When a saved id matches none, index
        // 0 stays selected.
        for (int i = 0; i < categories.size(); i++)
        {
            category_names.add(categories.get(i).cn);
            if (categories.get(i).cid.equals(saved_category)
                    || (categories.get(i).cisdef && saved_category.equals("")))
            {
                selected_category = i;
            }
        }
        // Names are listed at the same indexes as categories; start_my_broadcasting_room relies on
        // this to map the spinner position back to an id.
        ArrayAdapter<String> categories_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, category_names);
        categories_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmb_room_category = findViewById(R.id.cmb_room_category);
        cmb_room_category.setAdapter(categories_adapter);
        cmb_room_category.setSelection(selected_category);
        //endregion

        //region. entry: settings panel, close and start
        dv_broacasting_entry = findViewById(R.id.dv_broacasting_entry);
        dv_broadcaster_settings = findViewById(R.id.dv_broadcaster_settings);
        dv_broadcaster_settings.mStreamer = mStreamer;
        dv_broadcaster_settings.broadcasterActivity = this;
        dv_broadcaster_settings.init_gui();

        findViewById(R.id.dv_open_broadcaster_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings panel replaces both the room form and the entry buttons.
                dv_broad_caster_room_settings.setVisibility(View.GONE);
                dv_broacasting_entry.setVisibility(View.GONE);
                dv_broadcaster_settings.setVisibility(View.VISIBLE);
            }
        });

        ImageView img_close_entry_overlay = findViewById(R.id.img_close_entry_overlay);
        img_close_entry_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before going live there is no room or stream yet, so stopping the preview is
                // enough.
                mStreamer.stopCameraPreview();
                finish();
            }
        });

        img_creating_room = findViewById(R.id.img_creating_room);
        findViewById(R.id.dv_start_broacasting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check asks for its permission when it is missing, so a first tap may only
                // raise a dialog. Once both are granted, start needs another tap.
                if (has_camera_permission_granted() && has_record_audio_permission_granted())
                {
                    start_my_broadcasting_room();
                }
            }
        });
        //endregion

        //region. socket events
        mSocket.on("room_created", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The answer is "~"-separated, its first field the new instance id; "-1" means the
                // server could not create the room.
                String[] str_array_created_room_args = args[0].toString().split("~", -1);
                if (!str_array_created_room_args[0].equalsIgnoreCase("-1"))
                {
                    // This handler runs on the socket client's thread. The room is loaded here,
                    // and only go_live is posted to the UI thread because it touches views.
                    final Live_Room live_room_received = Live_Room.get_room_by_id(getApplicationContext(), str_array_created_room_args[0], true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            go_live(live_room_received);
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Back to idle so start can be tapped again, and the loading animation
                            // stops.
                            cur_status = "";
                            img_creating_room.setBackgroundResource(0);
                            new MaterialDialog.Builder(BroadcasterActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title("")
                                    .content(R.string.str_error_creating_room)
                                    .positiveText(getString(R.string.str_ok))
                                    .show();
                        }
                    });
                }
            }
        });

        // The server sends "uuid#instance" to the users of the suspended instance.
        mSocket.on("room_suspended", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Index 1 of "uuid#instance" is the instance id: "abc#42" gives "42".
                final String room_autocoding = args[0].toString().split("#", -1)[1];
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only a suspension of this broadcaster's own current instance ends the
                        // stream.
                        if (cur_room.autocoding.equalsIgnoreCase(room_autocoding))
                        {
                            stop_broadcasting();
                            Intent i = new Intent(BroadcasterActivity.this, activity_banned_from_admin_broadcaster.class);
                            i.putExtra("cur_room", cur_room);
                            startActivity(i);
                            finish();
                        }
                    }
                });
            }
        });
        //endregion

        setKeyboardVisibilityListener(this);
    }

    /**
     * Sets the streamer up for the preview view; the preview starts once the camera and the
     * microphone may be used. The push URL is set when the room exists.
     */
    public void init_video_streamer()
    {
        camera_preview.setKeepScreenOn(true);
        // Every streamer option is set before the preview or the stream starts, and
        // setDisplayPreview ties the output to camera_preview.
        mStreamer = new KSYStreamer(this);
        mStreamer.setPreviewFps(30);
        mStreamer.setTargetFps(30);
        mStreamer.setVideoKBitrate(600, 800, 200);
        mStreamer.setAudioKBitrate(48);
        mStreamer.setCameraCaptureResolution(1);
        mStreamer.setPreviewResolution(1);
        mStreamer.setTargetResolution(1);
        mStreamer.setVideoCodecId(1);
        mStreamer.setEncodeMethod(2);
        mStreamer.setVideoEncodeScene(0);
        mStreamer.setVideoEncodeProfile(2);
        mStreamer.setRotateDegrees(0);
        mStreamer.setAudioChannels(1);
        mStreamer.setDisplayPreview(camera_preview);
        mStreamer.setEnableAutoRestart(true, 3000);
        mStreamer.setCameraFacing(1);
        mStreamer.setFrontCameraMirror(false);
        mStreamer.setEnableAudioPreview(false);
        // The beauty filter, at the level last chosen in Broadcaster_settings (0 to 100).
        mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 20);
        // The saved level of 0 to 100 becomes a ratio: 60 gives 0.6. It is applied to the first
        // filter in the list just set.
        mStreamer.getImgTexFilterMgt().getFilter().get(0).setGrindRatio(helper_functions.get_beauty_level(this) / 100.0f);
        // When a permission is missing, the checks ask for it, and onRequestPermissionsResult
        // starts the preview once both are granted.
        if (has_camera_permission_granted() && has_record_audio_permission_granted())
        {
            mStreamer.startCameraPreview();
        }
    }

    /**
     * Saves the room settings, then creates the room as pre_live_call_main creates a direct-call
     * room, in the broadcast group. Runs only when idle.
     */
    public void start_my_broadcasting_room()
    {
        // A non-empty status means a create is pending, so repeated taps return here.
        if (!cur_status.equalsIgnoreCase(""))
        {
            return;
        }
        cur_status = "working";
        img_creating_room.setBackgroundResource(R.drawable.mini_guest_load);

        helper_functions.set_my_room_name(this, txt_room_name.getText().toString());
        helper_functions.set_my_room_tag(this, txt_room_tag.getText().toString());
        // The spinner position indexes categories directly, since the adapter was built from it in
        // the same order.
        helper_functions.set_my_room_cat(this, categories.get(cmb_room_category.getSelectedItemPosition()).cid);
        helper_functions.set_my_room_live_guests_acceptance(this, chk_accept_live_guests.isChecked() ? "1" : "0");
        // Runs on its own thread and is not waited for; creating the room below does not depend on
        // it.
        new Thread(new Runnable() {
            public void run() {
                helper_functions.submit_my_room_info(getApplicationContext());
            }
        }).start();

        // The fresh location is not waited for. The room uses the CommonUtilities values as they
        // stand now, so a first broadcast may send "0".
        CClocation.setContext_for_silent(getApplicationContext());
        CClocation.getLocation_silently();

        Live_Room new_room = new Live_Room();
        new_room.uuid = helper_functions.get_current_uid(this);
        // Read back from the values just saved, so the room matches the form.
        new_room.room_title = helper_functions.get_my_room_name(this);
        new_room.room_uid = helper_functions.get_current_room_uid(this);
        new_room.r_inst_lat = CommonUtilities.last_lat;
        new_room.r_inst_lng = CommonUtilities.last_long;
        new_room.r_inst_end_points_node = bc_end_point.end_p_autocoding;
        new_room.r_grp = "broadcast";
        new_room.r_tag = helper_functions.get_my_room_tag(this);
        new_room.r_categ = helper_functions.get_my_room_cat(this);
        new_room.r_acc_l_r = helper_functions.get_my_room_live_guests_acceptance(this);
        new_room.is_audio_only = "0";
        new_room.excpt1 = "0";
        new_room.excpt2 = "0";

        // An emit made before the connection is held by the client and sent once it connects.
        mSocket.emit("create_room", new_room.toDict());
        mSocket.connect();
    }

    /** The room exists: publish to it, tell the followers and show the overlay. */
    void go_live(Live_Room room)
    {
        // Reached on the UI thread through runOnUiThread; this clears the pending state that
        // start_my_broadcasting_room set.
        cur_room = room;
        cur_status = "";
        img_creating_room.setBackgroundResource(0);

        // The push URL is r_i_down_pi directly followed by room_uid, with no separator added.
        mStreamer.setUrl(cur_room.r_i_down_pi + cur_room.room_uid);
        mStreamer.startStream();

        new Thread(new Runnable() {
            public void run() {
                // The follower notification is sent on its own thread, so going live is not
                // delayed.
                helper_functions.send_lve_notif(getApplicationContext(), cur_room.autocoding);
            }
        }).start();

        dv_broad_caster_room_settings.setVisibility(View.GONE);
        dv_broacasting_entry.setVisibility(View.GONE);
        interaction_overlay.setVisibility(View.VISIBLE);
        // The overlay's fields must all be set before init_gui, which builds its interface from
        // them.
        interaction_overlay.cur_room = cur_room;
        interaction_overlay.activity = this;
        interaction_overlay.mSocket = mSocket;
        interaction_overlay.source_of_display = "me_broadcasting";
        interaction_overlay.context = getApplicationContext();
        interaction_overlay.init_gui();

        // Shown by the overlay once its close countdown has run out.
        findViewById(R.id.img_stop_and_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // The close_room message carries roomKey, uuid and inst_id. If building it
                    // throws, nothing is emitted, but the stream still stops and the ended screen
                    // still opens.
                    JSONObject obj = new JSONObject();
                    obj.put("roomKey", cur_room.room_uid);
                    obj.put("uuid", cur_room.uuid);
                    obj.put("inst_id", cur_room.autocoding);
                    mSocket.emit("close_room", obj);
                } catch (JSONException e) { e.printStackTrace(); }
                stop_broadcasting();

                // The ended screen receives the room to show its statistics.
                Intent i = new Intent(BroadcasterActivity.this, activity_vibo_broadcast_inst_ended.class);
                i.putExtra("cur_room", cur_room);
                startActivity(i);
                finish();
            }
        });
    }

    void stop_broadcasting()
    {
        // The guest area is cleared before the camera and the stream are stopped.
        interaction_overlay.kill_the_guest_area_objects();
        mStreamer.stopCameraPreview();
        mStreamer.stopStream();
    }

    /** As in pre_live_call_main: true when granted, otherwise asks with request code 1. */
    public boolean has_camera_permission_granted()
    {
        // Below Android 6 permissions are granted at install, so this returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    /** As above for the microphone, with request code 4. */
    public boolean has_record_audio_permission_granted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the first result is checked. Both checks then run again, and the preview starts
        // only when both pass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant checks both again, so the camera grant goes on to ask for the microphone.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && has_camera_permission_granted() && has_record_audio_permission_granted())
        {
            mStreamer.startCameraPreview();
        }
    }

    /** Tells the overlay when the soft keyboard opens or closes, so it can show its chat bar. */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener)
    {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // Height lost beyond 148 dp counts as a keyboard; at density 2.75 that is about
                // 407 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // Root height minus visible height: a root of 1920 with 1100 visible gives 820,
                // above the threshold, so the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;
                // Global layout fires on every layout pass, so only changes of state are reported.
                if (isShown == alreadyOpen)
                {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown, heightDiff);
            }
        });
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int soft_keyboard_height)
    {
        // The overlay moves its chat bar using the reported keyboard height.
        interaction_overlay.onKeyBoardVisibilityChanged(visible, soft_keyboard_height);
    }

    /** Back closes the entry; once live, the room is left only through the close button. */
    @Override
    public void onBackPressed()
    {
        // cur_room is set only in go_live, so the entry screen alone reacts to Back.
        if (cur_room == null)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Disconnects the static socket this instance created.
        mSocket.disconnect();
        super.onDestroy();
    }
}
