/*
 * Holds one gift cell's views and fills them from a Gift. bind sets the price and the name, and
 * loads the image from d_link plus g_name with Glide. cache_helper's stored time decides whether
 * Glide's caches are skipped. Once every 24 hours per URL, the image is fetched fresh and the time
 * is stored again.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Gift;

public class gift_selection_view_holder extends RecyclerView.ViewHolder {
    RelativeLayout dv_single_gift_container;
    RelativeLayout img_gift_container;
    TextView txt_gift_price;
    ImageView img_gift;
    TextView txt_gift_r_name;

    public gift_selection_view_holder(View itemView) {
        super(itemView);

        dv_single_gift_container = itemView.findViewById(R.id.dv_single_gift_container);
        img_gift_container=itemView.findViewById(R.id.img_gift_container);
        txt_gift_price = itemView.findViewById(R.id.txt_gift_price);
        img_gift = itemView.findViewById(R.id.img_gift);
        txt_gift_r_name = itemView.findViewById(R.id.txt_gift_r_name);

    }
    /**
     * Removes the container's background, with the same API 16 split between setBackgroundDrawable
     * and setBackground.
     */
    public void clear_selection(){
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            dv_single_gift_container.setBackgroundDrawable(null);
        } else {
            dv_single_gift_container.setBackground (null);
        }
    }
    public void bind(Gift g) {

        Context context = dv_single_gift_container.getContext();
        // The Gift is kept as the container's tag, so code that only has the view can recover the
        // bound gift.
        dv_single_gift_container.setTag(g);
        txt_gift_price.setText(g.g_price);
        txt_gift_r_name.setText(g.g_r_name);

        String download_url=g.d_link+g.g_name;

        // If no time is stored, or 24 hours have passed, both caches are bypassed and the URL is
        // stamped with the current time. Example: stamped at 10:00, a bind at 09:59 the next day
        // uses the cache, while one at 10:00 loads fresh and stamps again.
        if(cache_helper.get_expiry_date_from_uiimage(context,download_url)){
            Glide.with(context).load(download_url).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_gift);
            cache_helper.set_expiry_date_for_gift(context,download_url);
        }
        else
        {
            Glide.with(context).load(download_url).centerCrop().into(img_gift);
        }
    }


}
