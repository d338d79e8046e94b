/*
 * Shows the audience members who joined a live room as a grid of round thumbnails with names. Each
 * bind builds the user's thumbnail URL from the CDN server and the user's autocoding. It evicts
 * that URL from Fresco's caches and loads it again. It also gives the holder a click callback that
 * opens the user profile popup. The holder listens for click and long click itself and passes both
 * to that callback with a flag.
 */
package com.bradetro.vibolive.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.featured.ItemClickListener;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;

import java.util.ArrayList;

public class list_of_audience_joined_Adapter extends RecyclerView.Adapter<list_of_audience_joined_Adapter.ViewHolder> {

    ArrayList<Live_User> joined_users ;
    Context context;
    public Activity activity;
    /**
     * The list is held by reference, not copied. After changing it, the caller must notify the
     * adapter.
     */
    public list_of_audience_joined_Adapter(Context this_context, Activity _activity, ArrayList<Live_User> _joined_users){
            context = this_context;
            joined_users = _joined_users;
            activity=_activity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_of_audience_joined_grid_item, viewGroup, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final Live_User _joined_user= joined_users.get(i);
        viewHolder.lbl_user_name.setText(_joined_user.user_full_name);

        // Example: autocoding "abc" gives the server, then "/ml_cdn/abc/thumb.png".
        Uri uri=Uri.parse(bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+_joined_user.autocoding+"/thumb.png");
        // Evicting from memory and disk before each setImageURI makes Fresco fetch the thumbnail
        // again. A changed picture therefore appears on every bind, at the cost of a download each
        // time.
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        Fresco.getImagePipeline().evictFromDiskCache(uri);
        Fresco.getImagePipeline().evictFromCache(uri);
        viewHolder.img_r_j_thumb.setImageURI(uri);

        int color = context.getResources().getColor(R.color.mjahul_top_bg_color);
        // With roundAsCircle on, the thumbnail is drawn as a circle with a 1.0 border in the
        // resource colour.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setBorder(color, 1.0f);
        roundingParams.setRoundAsCircle(true);
        viewHolder.img_r_j_thumb.getHierarchy().setRoundingParams(roundingParams);

        // The default profile picture shows while loading and also when the fetch fails.
        viewHolder.img_r_j_thumb.getHierarchy().setFailureImage(R.mipmap.default_profile_pic);
        viewHolder.img_r_j_thumb.getHierarchy().setPlaceholderImage(R.mipmap.default_profile_pic);

        // A new callback is set on each bind, so a recycled holder always opens the user it now
        // shows. Only short clicks start the popup, with the user's autocoding as "uuid". Long
        // clicks reach here but do nothing.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!isLongClick) {
                    Intent i = new Intent( context, user_profile_popup_Activity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("uuid", _joined_user.autocoding);
                    activity.startActivity(i);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return joined_users.size();
    }
    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView lbl_user_name;
        public SimpleDraweeView img_r_j_thumb;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            img_r_j_thumb = itemView.findViewById(R.id.img_r_j_thumb);
            lbl_user_name = itemView.findViewById(R.id.b_c_note);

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
            // Returning true marks the long press as handled, so Android does not also deliver an
            // ordinary click.
            return true;
        }
    }

}
