package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;

import com.bradetro.vibolive.models.Live_Room;

import java.util.ArrayList;

/**
 * The featured strip of channels: their rooms come in the hot live shape and show as hot live
 * cells; a tap watches the room.
 */
public class vibo_channels_Adapter extends hot_live_Adapter {

    public vibo_channels_Adapter(Context c, Activity _activity, ArrayList<Live_Room> _vibo_channels) {
        super(c, _activity, _vibo_channels);
    }
}
