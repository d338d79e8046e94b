/*
 * Provides a settings panel over the broadcaster screen that sets the beauty filter's strength.
 * mStreamer and broadcasterActivity must be assigned before init_gui is called. init_gui takes the
 * streamer's first image filter and wires the slider, the close control and the beauty menu.
 * Slider moves go to the filter and are saved through helper_functions, so the slider starts from
 * the saved level next time. Closing hides the panel and shows two views of the broadcaster
 * activity again.
 */
package com.bradetro.vibolive.ui.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.BroadcasterActivity;

import java.util.List;

public class Broadcaster_settings extends RelativeLayout{

    public Context context;
    RelativeLayout dv_settings_container, dv_beauty_filter_menu, dv_face_filter_menu, dv_sound_filter_menu, dv_close_broadcaster_setting;
    RelativeLayout dv_beauty_filter;
    SeekBar beauty_filter_slider;
    public KSYStreamer mStreamer;
    public BroadcasterActivity broadcasterActivity;
    public ImgFilterBase filter;

    /**
     * Unlike the two attribute constructors, this one does not inflate the layout, so init_gui
     * would find none of its views.
     */
    public Broadcaster_settings(Context _context) {
        super(_context);
        context = _context;
    }

    public Broadcaster_settings(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Broadcaster_settings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context _context) {
        context = _context;
        View.inflate(context, R.layout.broadcaster_settings, this);
        // Child views cannot take focus; the panel itself may take it instead.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * init_beauty_filter runs first so that filter is set before the slider can use it.
     */
    public  void init_gui(){

        init_beauty_filter();

        dv_settings_container = (RelativeLayout) findViewById(R.id.dv_settings_container);
        dv_beauty_filter_menu = (RelativeLayout) findViewById(R.id.dv_beauty_filter_menu);
        dv_face_filter_menu = (RelativeLayout) findViewById(R.id.dv_face_filter_menu);
        dv_sound_filter_menu = (RelativeLayout) findViewById(R.id.dv_sound_filter_menu);
        dv_close_broadcaster_setting = (RelativeLayout) findViewById(R.id.dv_close_broadcaster_setting); //top close
        dv_beauty_filter = (RelativeLayout) findViewById(R.id.dv_beauty_filter);

        beauty_filter_slider = (SeekBar)findViewById(R.id.beauty_filter_slider);
        // The listener is attached after this call, so restoring the saved level does not reapply
        // or resave it.
        beauty_filter_slider.setProgress(helper_functions.get_beauty_level(context));
        beauty_filter_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if(fromUser){
                    // Only changes made by the user count. For example, progress 35 becomes a
                    // grind ratio of 0.35, and 35 is stored as the level.
                    float val = progress / 100.0f;
                    filter.setGrindRatio(val);
                    helper_functions.set_beauty_level(context, progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        dv_close_broadcaster_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this panel and shows the activity's room-settings and entry views again,
                // so broadcasterActivity must already be set.
                setVisibility(View.GONE);
                broadcasterActivity.dv_broad_caster_room_settings.setVisibility(View.VISIBLE);
                broadcasterActivity.dv_broacasting_entry.setVisibility(View.VISIBLE);
            }
        });

        dv_beauty_filter_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dv_beauty_filter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the first filter from the streamer's image filter manager, and leaves filter unchanged
     * when there is no streamer or the filter list is null or empty.
     */
    public void init_beauty_filter() {
        if (mStreamer != null) {
            List<ImgFilterBase> filters = mStreamer.getImgTexFilterMgt().getFilter();
            if (filters != null && !filters.isEmpty()) {
                filter = filters.get(0);
            }
        }
    }

}
