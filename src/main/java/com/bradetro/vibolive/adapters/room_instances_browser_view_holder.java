/*
 * Holds the views of one live room card in a RecyclerView and fills them in bind. bind sets the
 * title, a cover image loaded by URL from the room uuid, the viewer count, and a flag drawable and
 * country name from the room's country code, then shows the live status block. Tapping the card
 * fetches the room again by its autocoding on a worker thread and, if it is found, opens
 * AudienceActivity with that room.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.Locale;

public class room_instances_browser_view_holder extends RecyclerView.ViewHolder {

    TextView lbl_room_session_title;
    TextView lbl_room_instance_viewers_count;
    TextView lbl_room_session_country;
    RelativeLayout dv_room_info_container;
    CircularImageView img_room_session_flag;
    SimpleDraweeView img_room_inst_cover;
    RelativeLayout dv_user_live_status;
    TextView lbl_room_inst_distance;

    /**
     * Views are looked up once, when the holder is created. bind only changes their content.
     */
    public room_instances_browser_view_holder(View itemView) {
        super(itemView);
        this.lbl_room_session_title = (TextView) itemView.findViewById(R.id.lbl_room_session_title);
        this.lbl_room_instance_viewers_count = (TextView) itemView.findViewById(R.id.lbl_room_instance_viewers_count);
        this.lbl_room_session_country = (TextView) itemView.findViewById(R.id.lbl_room_session_country);
        this.dv_room_info_container = (RelativeLayout) itemView.findViewById(R.id.dv_room_info_container);
        this.img_room_session_flag = (CircularImageView) itemView.findViewById(R.id.img_room_session_coins_icon);
        this.img_room_inst_cover = (SimpleDraweeView) itemView.findViewById(R.id.img_room_inst_cover);
        this.lbl_room_inst_distance = (TextView) itemView.findViewById(R.id.lbl_room_inst_distance);
        this.dv_user_live_status = (RelativeLayout) itemView.findViewById(R.id.dv_user_live_status);

    }


    public void bind(final Live_Room room) {


        // A null room leaves every view as the last bind set it, including the click listener.
        if (room != null) {

            final Context context = this.lbl_room_session_title.getContext();
            this.lbl_room_session_title.setText(room.room_title);

            // SimpleDraweeView fetches the cover from <server>/ml_cdn/<uuid>/tl.png.
            String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + room.uuid + "/tl.png";
            Uri uri = Uri.parse(download_url);
            this.img_room_inst_cover.setImageURI(uri);

            this.lbl_room_instance_viewers_count.setText(room.r_inst_viewers_c);

            // The lower-cased country code names the drawable, e.g. "BR" looks up drawable "br".
            // getIdentifier returns 0 when no such drawable exists.
            int resourceImage = this.img_room_session_flag.getContext().getResources().
                    getIdentifier(room.r_inst_country.toLowerCase(), "drawable", context.getPackageName());
            this.img_room_session_flag.setImageResource(resourceImage);

            // A Locale with only a country gives that country's name in the device language, e.g.
            // "US" shows "United States" in English. An unknown code is shown as it is.
            Locale loc = new Locale("", room.r_inst_country);
            this.lbl_room_session_country.setText(loc.getDisplayCountry());


            this.dv_room_info_container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                // The lookup runs on a worker thread, off the UI thread, and the
                                // freshly fetched room is passed on instead of the bound one. Any
                                // exception is printed and no activity opens.
                                Live_Room live_room_received = Live_Room.get_room_by_id(context, room.autocoding, false);
                                // A room that could not be fetched is not opened.
                                if (live_room_received.autocoding.equalsIgnoreCase("")) return;
                                Intent intent = new Intent(context, AudienceActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle bundle = new Bundle();
                                // The room is put as the "cur_room" extra, so Live_Room must be
                                // Serializable or Parcelable.
                                intent.putExtra("cur_room", live_room_received);
                                intent.putExtras(bundle);
                                context.startActivity(intent);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }).start();


                }
            });

            // The live status block is made visible on every bind of a non-null room.
            this.dv_user_live_status.setVisibility(View.VISIBLE);


        }
    }

}
