/*
 * Plays one live room's stream in a small embedded view and lets the host close it with a reason.
 * The constructors only inflate the layout. Callers must set cur_room, activity, mSocket, tinstrmk
 * and force_close_allowed before calling init_gui, which builds the player from cur_room and
 * starts it. When closing is allowed, picking a reason from the action sheet starts a thread that
 * emits a socket event, stops and releases the player, then posts the reason index to the server.
 * Audio-only toggle messages reach this view through add_remove_audio_only_layer, matched against
 * pos_index.
 */
package com.bradetro.vibolive.ui.mini_widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.BroadcasterActivity;
import com.bradetro.vibolive.ui.LiveOverlayViewController;

import io.socket.client.Socket;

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
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

public class Mini_AudienceViewController extends RelativeLayout {

    /**
     * Stays null until init_gui runs, which is why kill_the_mini_player checks it before each
     * call.
     */
    private KSYTextureView mini_video_view;
    private TableLayout mHudView;
    RelativeLayout previewView;
    public Context context;
    public Socket mSocket;
    public Activity activity;
    public RelativeLayout container_uiview;
    public String tinstrmk;
    public Live_Room cur_room;
    public boolean force_close_allowed;
    public LiveOverlayViewController cur_overlay;
    SimpleDraweeView img_audio_only_gif;
    GifTextView img_mini_loader;
    RelativeLayout dv_close_window;
    /**
     * Compared case-insensitively with incoming target indexes, so the default empty value matches
     * only an empty target.
     */
    public String pos_index = "";
    public String source_of_display = "";

    public Mini_AudienceViewController(Context _context) {
        super(_context);
        this.context = _context;

        init(_context);
    }

    public Mini_AudienceViewController(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public Mini_AudienceViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Child views are only inflated here; init_gui looks them up. Blocking descendant focusability
     * keeps the inflated children from taking focus.
     */
    private void init(Context _context) {

        this.context = _context;
        inflate(context, R.layout.mini_audienceviewcontroller, this);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * Precondition: cur_room must be non-null with r_i_down_pi, room_uid and is_audio_only set, or
     * this method throws before the player starts.
     */
    public void init_gui() {

        img_audio_only_gif = (SimpleDraweeView) findViewById(R.id.img_audio_only_gif);
        // Fresco loads the drawable by resource id through a res:/ URI, and the controller
        // auto-plays its animation.
        String path = "res:/"+R.drawable.audio_only_gif;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(path)
                .setAutoPlayAnimations(true)
                .build();
        img_audio_only_gif.setController(controller);

        img_mini_loader = (GifTextView) findViewById(R.id.img_mini_loader);

        mHudView = (TableLayout) findViewById(R.id.hud_view);
        previewView = (RelativeLayout) findViewById(R.id.previewView);
        mini_video_view =
                (KSYTextureView) findViewById(R.id.mini_video_view);
        mini_video_view.setKeepScreenOn(true);
        mini_video_view.setVideoScalingMode(1);

        mini_video_view.setTimeout(5, 30);
        mini_video_view.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        // Prefix and uid are joined with no separator, so the prefix must already end with
        // whatever the URL needs before the uid.
        String playUrl = cur_room.r_i_down_pi + cur_room.room_uid;
        try {
            // A failure here is only printed, and setup still goes on to prepareAsync and start.
            mini_video_view.setDataSource(playUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only "1", compared case-insensitively, shows the overlay here; any other value leaves it
        // as the layout set it.
        if (cur_room.is_audio_only.equalsIgnoreCase("1")) {
            img_audio_only_gif.setVisibility(View.VISIBLE);
        }
        mini_video_view.prepareAsync();
        mini_video_view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Errors are not acted on here; returning false reports them as not consumed.
                return false;
            }
        });
        mini_video_view.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    // hide the loader once the first video frame is rendered
                    case KSYMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        img_mini_loader.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        mini_video_view.start();

        dv_close_window = (RelativeLayout) findViewById(R.id.dv_close_window);

        // The flag is read once, so changing force_close_allowed later has no effect unless
        // init_gui runs again.
        if (force_close_allowed)
            dv_close_window.setVisibility(View.VISIBLE);
        else
            dv_close_window.setVisibility(View.GONE);


        dv_close_window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splitting with limit -1 keeps trailing empty entries, so "A~B~" gives three
                // buttons: "A", "B" and "". The tapped button's position in this array becomes the
                // rsn value sent to the server.
                final String str_report_a_user_reason = context.getString(R.string.str_close_the_live_guest_reason);

                // Tapping close requires activity to be a BroadcasterActivity, since its support
                // fragment manager hosts the sheet.
                ActionSheet.createBuilder(context, ((BroadcasterActivity) activity).getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles(str_report_a_user_reason.split("~", -1))
                        .setCancelableOnTouchOutside(true)
                        .setListener(_Report_the_user_Listener)
                        .show();
            }
        });

    }

    /**
     * Performs a blocking HTTP POST, so it must run off the Android main thread. It sends nothing
     * when no current user id is stored.
     */
    public void send_a_closing_reason_to_srv(int b_index) {
        final String user_created_uid = helper_functions.get_current_uid(context);

        if (user_created_uid.equalsIgnoreCase("")) {
            return;
        }

        InputStream inputStream = null;
        HttpClient httpclient = new DefaultHttpClient();

        try {
            HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/rpt_a_lve_gust_rsn");
            // The 11 is only an initial capacity; nine pairs are added.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(11);

            pairs.add(new BasicNameValuePair("usrid", user_created_uid));
            pairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            pairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
            pairs.add(new BasicNameValuePair("platform", "Android"));
            pairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            // Percent signs, spaces and plus signs become underscores, so "My Phone+" is sent as
            // "My_Phone_".
            pairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            pairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
            pairs.add(new BasicNameValuePair("rsn", String.valueOf(b_index)));
            pairs.add(new BasicNameValuePair("r_inst", cur_room.autocoding));

            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
            urlEntity.setContentEncoding(HTTP.UTF_8);
            httppost.setEntity(urlEntity);
            HttpResponse httpResponse = httpclient.execute(httppost);
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                // The body is read to a string only to consume it; the result is discarded.
                helper_functions.convertInputStreamToString(inputStream);
            }
        } catch (Exception ex) {

            // Any failure is printed and swallowed, so the caller gets no signal that the reason
            // was not delivered.
            ex.printStackTrace();

        } finally {
            // Closes the connection and with it the response stream, read to its end or not.
            httpclient.getConnectionManager().shutdown();
        }


    }
     /**
      * The index it receives is the position of the tapped reason in the split string array.
      */
     ActionSheet.ActionSheetListener _Report_the_user_Listener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, final int index) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The player is stopped and the g_klld event emitted before the POST, so
                        // the stream ends even if the request fails or blocks. The try/catch also
                        // covers a failure in that stop step.
                        kill_the_mini_player("");
                        send_a_closing_reason_to_srv(index);


                    } catch (Exception ex) {
                        ex.printStackTrace();


                    }
                }
            }).start();

        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        }
    };

    /**
     * Only messages whose target matches pos_index apply. "vd_off" shows the audio-only overlay,
     * "vd_on" hides it, and any other action is ignored.
     */
    public void add_remove_audio_only_layer(String uact, String targ_index) {

        if (targ_index.equalsIgnoreCase(pos_index)) {


            if (uact.equalsIgnoreCase("vd_off")) {
                img_audio_only_gif.setVisibility(View.VISIBLE);
            }

            if (uact.equalsIgnoreCase("vd_on")) {
                img_audio_only_gif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty reason also emits g_klld with the room key, user id and room instance, which
     * requires mSocket to be set. Any non-empty reason skips the emit and only stops the player.
     */
    public void kill_the_mini_player(String reason) {

        if (reason.equalsIgnoreCase("")) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("roomKey", tinstrmk);
                obj.put("uuid", helper_functions.get_current_uid(context));
                obj.put("inst_id", cur_room.autocoding);
                mSocket.emit("g_klld", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Playback is stopped before the player releases its resources.
        if (mini_video_view != null) {
            mini_video_view.stop();
        }
        // Release player
        if (mini_video_view != null) {
            mini_video_view.release();
        }

    }
}
