/*
 * Static holders that pass the current streamer, player view and room to join between screens;
 * each getter returns the last value set, or null before any set.
 */
package com.bradetro.vibolive.ui.floating_tech;

import android.annotation.SuppressLint;

import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive.models.Live_Room;

public class ViboGlobalControllers {
    /**
     * Private so the class is only used through its static members.
     */
    private ViboGlobalControllers () {
    }



    /**
     * The lint warning is suppressed because the streamer is kept in a static field beyond the
     * screen that created it.
     */
    @SuppressLint("StaticFieldLeak")
    private static KSYStreamer sStreamer;

    private static KSYTextureView mVideoView;

    private static Live_Room room_to_join;


    public static void set_streamer_instance(KSYStreamer streamer) {
        sStreamer = streamer;
    }
    public static KSYStreamer get_streamer_instance(){
        return sStreamer;
    }

    public static void set_player_instance(KSYTextureView player_instance) {
        mVideoView = player_instance;
    }
    public static KSYTextureView get_playerinstance(){
        return mVideoView;
    }

    public static Live_Room getRoom_to_join() {
        return room_to_join;
    }

    public static void setRoom_to_join(Live_Room room_to_join) {
        ViboGlobalControllers.room_to_join = room_to_join;
    }
}
