/*
 * Shows recently joined users as grid cells with the user's name and a circular thumbnail that
 * Fresco loads from the picture CDN by the user's autocoding. A tap opens
 * user_profile_popup_Activity with that autocoding as the "uuid" extra. One timestamp is shared by
 * all cells and debounces taps across the whole grid, not per cell.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;

import java.util.ArrayList;

public class recently_joined_Adapter extends RecyclerView.Adapter<recently_joined_Adapter.ViewHolder> {
     ArrayList<Live_User> joined_users;
    Context context;
    public Activity activity;
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds; starting at 0 lets the first
     * tap through once the device has been up longer than 1.5 seconds.
     */
    private long mLastClickTime = 0;



    public recently_joined_Adapter(Context c,Activity _activity,ArrayList<Live_User> _joined_users) {
        this.context = c;
        joined_users = _joined_users;
        activity = _activity;

    }

    @Override
    public recently_joined_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recently_joined_grid_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Live_User _joined_user= joined_users.get(i);
        viewHolder.lbl_user_name.setText(_joined_user.user_full_name);

        // For autocoding "u42" this gives <pix cdn server>/ml_cdn/u42/thumb.png.
        Uri uri = Uri.parse(bc_end_point.end_p_pix_cdn_server+ "/ml_cdn/" +_joined_user.autocoding + "/thumb.png");

        viewHolder.img_r_j_thumb.setImageURI(uri);
        int my_color=context.getResources().getColor(R.color.mjahul_top_bg_color);
        // setRoundAsCircle(true) below makes the image a circle, which takes precedence over this
        // 5 px corner radius; the 3 px border uses the app's top background color.
        RoundingParams roundingParams=RoundingParams.fromCornersRadius(5);
        roundingParams.setBorder(my_color,3);
        roundingParams.setRoundAsCircle(true);

        // These settings are applied again on every bind; the default profile picture shows while
        // the image loads and stays if the load fails.
        viewHolder.img_r_j_thumb.getHierarchy().setRoundingParams(roundingParams);
        viewHolder.img_r_j_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        viewHolder.img_r_j_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);



        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!isLongClick) {
                    // Ignore repeated taps within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1500){
                        return;
                    }
                    // Only accepted taps update the time: with taps at 1000, 2000 and 2600 ms, the
                    // second is ignored (1000 < 1500) and the third passes (1600).
                    mLastClickTime = SystemClock.elapsedRealtime();


                    Intent i = new Intent(context, user_profile_popup_Activity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("uuid",_joined_user.autocoding );
                    // Started through activity, with the intent built on context and carrying
                    // NEW_TASK.
                    activity.startActivity(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return joined_users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView lbl_user_name;
        public SimpleDraweeView img_r_j_thumb;

        private ItemClickListener clickListener;


        public ViewHolder(View itemView) {
            super(itemView);

            img_r_j_thumb = (SimpleDraweeView) itemView.findViewById(R.id.img_r_j_thumb);
            // The name label is the view with id b_c_note in recently_joined_grid_item.
            lbl_user_name = (TextView) itemView.findViewById(R.id.b_c_note);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Consumes the long press after it is forwarded with isLongClick true, which the
            // adapter's listener ignores.
            return true;
        }
    }
}
