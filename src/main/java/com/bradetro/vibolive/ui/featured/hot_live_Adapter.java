/*
 * Shows live rooms as grid cells, each with its viewer count, title, a country flag found by
 * drawable name and a background thumbnail that Glide loads from the picture CDN using the room's
 * uuid. Whether the thumbnail bypasses Glide's caches depends on an expiry that cache_helper keeps
 * for each URL. A tap on a cell fetches the room again by its autocoding on a worker thread, then
 * starts AudienceActivity with the result as the "cur_room" extra. Long presses reach the same
 * listener but are ignored.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.ArrayList;

public class hot_live_Adapter extends RecyclerView.Adapter<hot_live_Adapter.ViewHolder> {
     /**
      * Read by position in onBindViewHolder and sized in getItemCount; it holds the caller's list
      * reference, so changes to that list show up on the next bind.
      */
     ArrayList<Live_Room> hot_live_rooms;
    public Activity activity;
    /**
     * Used for the package name in the flag lookup and to start AudienceActivity from the worker
     * thread.
     */
    Context context;




    public hot_live_Adapter(Context c,Activity _activity,ArrayList<Live_Room> _hot_live_rooms) {
        activity=  _activity ;
        this.context=  c ;
        hot_live_rooms = _hot_live_rooms;

    }

    @Override
    public hot_live_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hot_live_grid_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final Live_Room _hot_live_room = hot_live_rooms.get(i);
        // r_inst_viewers_c is a String, so setText shows it as text rather than treating it as a
        // resource id.
        viewHolder.h_l_viewers.setText(_hot_live_room.r_inst_viewers_c);


        viewHolder.txt_room_title.setText(_hot_live_room.room_title);


        // The country code is lowercased to match a drawable name, e.g. "US" becomes "us";
        // getIdentifier returns 0 when no drawable of that name exists.
        int drawable_flag = viewHolder.img_flag.getContext().getResources()
                .getIdentifier(_hot_live_room.r_inst_country.toLowerCase(), "drawable", context.getPackageName());
        viewHolder.img_flag.setImageResource(drawable_flag);




        // For uuid "abc" this gives <pix cdn server>/ml_cdn/abc/tl.png.
        String download_url=bc_end_point.end_p_pix_cdn_server+ "/ml_cdn/" + _hot_live_room.uuid + "/tl.png";

        // Both loads target the cell's background view, so a load for a room the recycled cell
        // showed before is cancelled and never lands on it.
        if(cache_helper.get_expiry_date_from_uiimage(viewHolder.ln_h_l_background.getContext(),download_url)) {
            // Cached copy expired: reload bypassing caches and restart the expiry period
            Glide.with(viewHolder.ln_h_l_background.getContext()).
                    load(download_url).asBitmap().fitCenter().override(400, 400).
                    skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(new ViewTarget<RelativeLayout, Bitmap>(viewHolder.ln_h_l_background)

                    {
                        // Runs when the bitmap arrives; the target is a RelativeLayout, so the
                        // image is set as its background rather than as an image.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            Drawable drawable = new BitmapDrawable(resource);
                            // setBackground exists only from API 16 (JELLY_BEAN); on older devices
                            // the background stays as it was.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.ln_h_l_background.setBackground(drawable);
                            }

                        }

                    });

            // Records a new expiry as soon as the fresh load is started, not when it finishes, so
            // later binds take the cached branch until cache_helper reports the URL as expired
            // again.
            cache_helper.set_expiry_date_for_gift(viewHolder.ln_h_l_background.getContext(),download_url);
        }
        else
        {
            // Within the expiry period Glide's normal memory and disk caching applies, with the
            // same 400x400 fit-center sizing as the reload branch.
            Glide.with(viewHolder.ln_h_l_background.getContext()).
                    load(download_url).asBitmap().fitCenter().override(400, 400).into(new ViewTarget<RelativeLayout, Bitmap>(viewHolder.ln_h_l_background)

                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            // Same handling as the reload branch, so a cell looks the same
                            // whichever branch loaded it.
                            Drawable drawable = new BitmapDrawable(resource);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewHolder.ln_h_l_background.setBackground(drawable);
                            }

                        }

                    });

        }


        // The listener is replaced on every bind, so a recycled holder always opens the room it is
        // showing now, captured as _hot_live_room.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {


                // Long presses arrive with isLongClick true and do nothing here.
                if (!isLongClick) {

                    // Live_Room.get_room_by_id runs on a worker thread, off the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try
                                        {
                                            Live_Room live_room_received= Live_Room.get_room_by_id(context,_hot_live_room.autocoding,false);
                                            // A room that could not be fetched is not opened.
                                            if (live_room_received.autocoding.equalsIgnoreCase("")) return;
                                            Intent i = new Intent(context, AudienceActivity.class);
                                            // Needed because context may not be an Activity, and
                                            // starting an activity from a non-Activity context
                                            // requires FLAG_ACTIVITY_NEW_TASK.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Bundle extrasBundle = new Bundle();
                                            // The fetched room, not the list item, is handed to
                                            // AudienceActivity under the key "cur_room".
                                            i.putExtra("cur_room",live_room_received );

                                            i.putExtras(extrasBundle);

                                            context.startActivity(i);
                                 }
                                 catch (Exception e)
                                 {

                                     // Any failure in the fetch or launch, including a null result
                                     // from get_room_by_id, ends here, and no activity opens.
                                     e.printStackTrace();
                                 }

                            }
                    }).start();

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return hot_live_rooms.size();
    }

    /**
     * Caches the cell's child views once per inflated item and sends both taps and long presses to
     * one ItemClickListener with the holder's position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView h_l_viewers;
        public TextView txt_room_title;

        public CircularImageView img_flag;

        public RelativeLayout ln_h_l_background;
        private ItemClickListener clickListener;


        public ViewHolder(View itemView) {
            super(itemView);
            ln_h_l_background = (RelativeLayout) itemView.findViewById(R.id.ln_h_l_background);
            h_l_viewers = (TextView) itemView.findViewById(R.id.h_l_viewers);
            txt_room_title = (TextView) itemView.findViewById(R.id.txt_room_title);
            img_flag = (CircularImageView) itemView.findViewById(R.id.img_flag);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // clickListener is set on every bind, so any holder that is showing a room has one by
            // the time it is tapped.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so the view does not deliver a normal click
            // as well.
            return true;
        }
    }
}
