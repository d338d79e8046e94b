package com.bradetro.vibolive.ui;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ksyun.media.streamer.kit.KSYStreamer;

import io.socket.client.Socket;

/**
 * The broadcaster's screen: for now only the members its callers use (the overlay, the settings
 * panel, the live-guest confirmer), so that they compile; going live is written with the
 * broadcast issue.
 */
public class BroadcasterActivity extends FragmentActivity {
    public static Socket mSocket;
    public KSYStreamer mStreamer;
    public ImageButton btn_camera_switcher;
    public RelativeLayout dv_broad_caster_room_settings;
    public RelativeLayout dv_broacasting_entry;
}
