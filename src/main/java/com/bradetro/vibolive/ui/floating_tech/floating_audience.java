/*
 * Plays a live room's stream in a small movable floating window run by the StandOut library.
 * createAndAttachView takes the room stored in ViboGlobalControllers, inflates the layout, sets up
 * a KSYTextureView and starts playback from a URL built from that room. The maximize button stops
 * and releases the player and hands control to AudienceActivity's current instance, and onDestroy
 * also stops and releases it. Other StandOut windows can send request codes 1 and 2 to shrink or
 * move this window.
 */
package com.bradetro.vibolive.ui.floating_tech;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.AudienceActivity;

import java.io.IOException;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class floating_audience extends StandOutWindow {

    Live_Room cur_room;

    FrameLayout main_frame;


    @Override
    public String getAppName() {
        return getPackageName();
    }

    @Override
    public int getAppIcon() {
        // Uses a built-in Android drawable as the icon.
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    private KSYTextureView mVideoView;

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        main_frame = frame;

        // setRoom_to_join must be called before this window is created, because cur_room is read
        // to build the play URL.
        cur_room = ViboGlobalControllers.getRoom_to_join();

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_audience, main_frame, true);

        mVideoView = (KSYTextureView) main_frame.findViewById(R.id.video_view);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setVideoScalingMode(1);
        mVideoView.setScreenOnWhilePlaying(true);
        mVideoView.setTimeout(5, 30);
        mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);

        // The prefix and the uid are joined with no separator, so prefix P and uid U give the URL
        // PU.
        String playUrl = (cur_room.r_i_down_pi) + cur_room.room_uid;
        try {
            // If the source cannot be set, the error is only printed and prepare and start are
            // still called.
            mVideoView.setDataSource(playUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVideoView.prepareAsync();
        mVideoView.start();


        RelativeLayout dv_floater_maximizer = (RelativeLayout) main_frame.findViewById(R.id.dv_floater_maximizer);
        dv_floater_maximizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoView.stop();
                mVideoView.release();

                // AudienceActivity.curInstance must be set when this button is tapped.
                AudienceActivity.curInstance.maximize_player();
            }
        });
    }

    @Override
    public void onDestroy() {
        mVideoView.stop();
        mVideoView.release();
        super.onDestroy();
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        // Each size is a third of the screen less a margin: on a 1080×1920 display that gives
        // 350×620, with both position arguments passed as Integer.MAX_VALUE.
        return new StandOutLayoutParams(id, ((width / 3) - 10), ((height / 3) - 20),
                Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Grants the ability for the window to be dragged and moved.
     */
    @Override
    public int getFlags(int id) {
        return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
    }


    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Close";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends StandOut's close intent for this window id.
        return StandOutWindow.getCloseIntent(this, floating_audience.class, id);
    }

    @Override
    public boolean onClose(int id, Window window) {

        return false;
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
        switch (requestCode) {
            case 1: {
                // To resize the window from another window, obtain a editor
                // of the original window, and call its edit method.
                Window window = getWindow(id);
                // Only windows at least 600 px tall are shrunk to 700×300. A height of 620 is
                // resized, while 500 is left unchanged.
                if (window != null && window.getHeight() >= 600) {
                    Window.Editor edtr = window.edit();
                    edtr.setSize(700, 300);
                    edtr.commit();
                }
            }
            break;

            case 2: {
                // To move a window from another window, obtain a editor
                // of the original window, and call its edit method.
                Window window = getWindow(id);
                if (window != null) {
                    Window.Editor edtr = window.edit();
                    // Moves the window to x 0, y 2.
                    edtr.setPosition(0, 2);
                    edtr.commit();
                }
            }
            break;

            default: {
                // Any other request code is only logged.
                Log.d("MultiWindow", "Unexpected data received.");
            }
        }
    }
}
