/*
 * Fills one live room cell and opens the room on tap. bind sets the title, viewer count, distance,
 * cover image from the CDN, and the country flag and name derived from the country code. The tap
 * handler ignores taps within 1.5 seconds of the last accepted one. It reads the network type
 * through MainActivity.curInstance into GlobalVars.network_type and updates MainActivity's network
 * icon. With no network it shows a red alert. Otherwise it fetches the room again on a new thread
 * and starts AudienceActivity with it.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui.MainActivity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.Locale;

public class live_feeds_view_holder extends RecyclerView.ViewHolder {

        TextView lbl_room_session_title;
        TextView lbl_room_instance_viewers_count;
        TextView lbl_room_session_country;
        RelativeLayout dv_room_info_container;
        CircularImageView img_room_session_flag;
        SimpleDraweeView img_room_inst_cover;
        TextView lbl_room_inst_distance;
        /**
         * Kept per holder, so the 1.5 second guard applies to taps on this cell only. A recycled
         * holder keeps the time from its previous room.
         */
        private long mLastClickTime=0;
        public live_feeds_view_holder(View itemView) {
            super(itemView);
            lbl_room_session_title = itemView.findViewById(R.id.lbl_room_session_title);
            lbl_room_instance_viewers_count = itemView.findViewById(R.id.lbl_room_instance_viewers_count);
            lbl_room_session_country = itemView.findViewById(R.id.lbl_room_session_country);
            dv_room_info_container = itemView.findViewById(R.id.dv_room_info_container);
            img_room_session_flag=itemView.findViewById(R.id.img_room_session_coins_icon);
            img_room_inst_cover=itemView.findViewById(R.id.img_room_inst_cover);
            lbl_room_inst_distance=itemView.findViewById(R.id.lbl_room_inst_distance);

        }

        public void bind(final Live_Room room) {

            // Null rooms mark the loading row in live_feeds_adapter, so they bind nothing.
            if(room==null){
                return;
            }
            final Context context = lbl_room_session_title.getContext();
            lbl_room_session_title.setText(room.room_title);
            // Example: uuid "r1" gives the server, then "/ml_cdn/r1/tl.png".
            String download_url=bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+room.uuid+"/tl.png";
            Uri uri=Uri.parse(download_url);
            img_room_inst_cover.setImageURI(uri);
            lbl_room_instance_viewers_count.setText(room.r_inst_viewers_c);
            // The country code, lowercased, is used as a drawable name, so "US" looks up drawable
            // "us". getIdentifier returns 0 when no such drawable exists.
            int resourceImage = img_room_session_flag.getContext().getResources().getIdentifier(room.r_inst_country.toLowerCase(), "drawable", context.getPackageName());
            img_room_session_flag.setImageResource(resourceImage);

            // A Locale with an empty language and the room's country code gives the country's
            // display name in the device's default locale.
            Locale loc = new Locale("", room.r_inst_country);
            lbl_room_session_country.setText(loc.getDisplayCountry());

            lbl_room_inst_distance.setText(room.r_inst_dist);

            dv_room_info_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Ignore repeated taps within 1.5 seconds
                    if ((SystemClock.elapsedRealtime() - mLastClickTime)<1500) {
                        // Example: a tap accepted at 10000 ms of elapsed time ignores a tap at
                        // 11200 (1200 < 1500) but accepts one at 11600. The first tap passes
                        // because mLastClickTime starts at 0.
                        return;
                    }
                    else{
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // The value is stored globally, so other code reading
                        // GlobalVars.network_type sees the result of this latest check.
                        GlobalVars.network_type=  MainActivity.curInstance.nm.get_Current_Network_Type();
                        if(GlobalVars.network_type.equalsIgnoreCase("none")){
                            if(MainActivity.curInstance!=null){
                                MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_no_net);

                            }
                            // With no network the room is not opened. Only a red alert is shown,
                            // for 3000 ms.
                            Alerter.create(MainActivity.curInstance)
                                    .setIcon(R.mipmap.blocked_icon)
                                    .setTitle(MainActivity.curInstance.getString(R.string.str_internet_connection_status))
                                    .setText(MainActivity.curInstance.getString(R.string.str_make_sure_you_have_an_active_internet_connection))
                                    .setBackgroundColorRes(R.color.google_red)
                                    .setDuration(3000)
                                    .show();
                        }
                        else{
                            if(MainActivity.curInstance!=null){
                                // "mobile", "3g" and "4g" all show the 4G icon and "wifi" shows
                                // the Wi-Fi icon. Any other value leaves the icon unchanged.
                                if(GlobalVars.network_type.equalsIgnoreCase("mobile") || GlobalVars.network_type.equalsIgnoreCase("3g") || GlobalVars.network_type.equalsIgnoreCase("4g")){
                                    MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_4g);
                                }
                                if(GlobalVars.network_type.equalsIgnoreCase("wifi")){
                                    MainActivity.curInstance.img_internet_status.setImageResource(R.mipmap.net_wifi);
                                }
                            }
                            // The room is fetched again by its autocoding on a separate thread, so
                            // the click handler returns at once. The activity then receives the
                            // fetched room, not the one bound to the cell.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        final Live_Room live_room_received = Live_Room.get_room_by_id(context
                                                ,room.autocoding, false);
                                        // A room that could not be fetched is not opened.
                                        if (live_room_received.autocoding.equalsIgnoreCase("")) return;
                                        Intent intent = new Intent(context, AudienceActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The bundle is empty, so putExtras adds nothing. The room
                                        // travels only as the "cur_room" extra, which requires
                                        // Live_Room to be Serializable or Parcelable.
                                        Bundle bundle = new Bundle();

                                        intent.putExtra("cur_room", live_room_received);

                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                    catch (Exception ex) {
                                        // Any failure in the fetch or the start is only printed,
                                        // and the tap ends with no message to the user.
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }

                }
            });
        }
    }
