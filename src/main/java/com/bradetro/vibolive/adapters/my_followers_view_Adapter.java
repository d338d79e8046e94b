/*
 * Binds the user's follow list into rows showing a thumbnail, name, gender sign, level and colored
 * status, recycling row views through a holder kept in the view tag. Tapping a row opens the
 * profile popup for the item's uid. Tapping the remove icon opens My_Follow_View_Unfollow with the
 * item's autocoding, uid and name, and that screen handles the unfollow. The adapter keeps only
 * the context and activity it was given and does not change the list.
 */
package com.bradetro.vibolive.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;
import com.bradetro.vibolive.ui.My_Follow_View_Unfollow;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.List;

public class my_followers_view_Adapter extends ArrayAdapter<search_result_item> {

    Context context;
    Activity activity;


    /**
     * Rows are inflated, and their activities started, from context. items becomes the backing
     * list of the ArrayAdapter.
     */
    public my_followers_view_Adapter(Context context, int resourceId, List<search_result_item> items, Activity _activity) {
        super(context, resourceId, items);
        this.context = context;
        activity = _activity;
    }

    /*view holder class*/
    public class my_followers__ViewHolder {
        CircularImageView img_profile_icon;
        TextView livesearch_contact_name_txt;
        ImageView livesearch_gender_img;
        TextView livesearch_level_txt;
        ImageView livesearch_removefollowing;
        RelativeLayout dv_search_res_container;
        TextView lbl_user_room_status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final search_result_item rowItem = getItem(position);


        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        my_followers__ViewHolder holder;
        // Views are looked up only when a row is first inflated. A recycled row returns its holder
        // through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_my_followers_listview_item, null);
            holder = new my_followers__ViewHolder();
            holder.img_profile_icon = (CircularImageView) convertView.findViewById(R.id.img_profile_icon);
            holder.livesearch_contact_name_txt = (TextView) convertView.findViewById(R.id.livesearch_contact_name);
            holder.livesearch_gender_img = (ImageView) convertView.findViewById(R.id.livesearch_gender);
            holder.livesearch_level_txt = (TextView) convertView.findViewById(R.id.livesearch_level_txt);
            holder.dv_search_res_container = (RelativeLayout) convertView.findViewById(R.id.dv_search_res_container);
            holder.lbl_user_room_status = (TextView) convertView.findViewById(R.id.lbl_user_room_status);
            holder.livesearch_removefollowing = (ImageView) convertView.findViewById(R.id.livesearch_removefollowing);
            convertView.setTag(holder);
        } else
            holder = (my_followers__ViewHolder) convertView.getTag();


        // The thumbnail comes from <server>/ml_cdn/<uid>/thumb.png, e.g. uid abc gives
        // .../ml_cdn/abc/thumb.png.
        String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + rowItem.itm_uid + "/thumb.png";

        // A true result from the helper makes Glide bypass its memory and disk caches and fetch
        // the image again, after which the helper is called with the same URL. A false result lets
        // Glide cache normally. profile_icon is the error image in both cases.
        if (cache_helper.get_expiry_date_from_uiimage(context, download_url)) {

            Glide.with(context).load(download_url).error(R.mipmap.profile_icon).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_profile_icon);
            cache_helper.set_expiry_date_for_gift(context, download_url);

        } else {
            Glide.with(context).load(download_url).error(R.mipmap.profile_icon).centerCrop().into(holder.img_profile_icon);
        }

        holder.livesearch_contact_name_txt.setText(rowItem.itm_name);

        // fmale_sign remains when the gender starts with neither m nor f. A null itm_gender would
        // throw here.
        holder.livesearch_gender_img.setImageResource(R.mipmap.fmale_sign);

        // The check is case-insensitive, so "Male" gives male_sign and "Female" gives female_sign.
        if (rowItem.itm_gender.toLowerCase().startsWith("m")) {
            holder.livesearch_gender_img.setImageResource(R.mipmap.male_sign);
        }


        if (rowItem.itm_gender.toLowerCase().startsWith("f")) {
            holder.livesearch_gender_img.setImageResource(R.mipmap.female_sign);
        }

        holder.livesearch_level_txt.setText(rowItem.itm_level);

        holder.lbl_user_room_status.setText(rowItem.itm_status);
        // A status starting with "online" in any case is colored green, and any other status red.
        // itm_status must be non-null.
        if (rowItem.itm_status.toLowerCase().startsWith("online")) {
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.online_green_color));
        } else {
            holder.lbl_user_room_status.setTextColor(ContextCompat.getColor(context, R.color.offline_red_color));
        }

        holder.dv_search_res_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, user_profile_popup_Activity.class);
                i.putExtra("uuid", rowItem.itm_uid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
                context.startActivity(i);
            }
        });

        holder.livesearch_removefollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, My_Follow_View_Unfollow.class);

                // My_Follow_View_Unfollow reads these extras by key. str_usr_id is always sent as
                // an empty string.
                i.putExtra("str_following_to_unfollow_autocoding", rowItem.itm_autocoding);
                i.putExtra("str_following_to_unfollow_uuid", rowItem.itm_uid);
                i.putExtra("str_following_to_unfollow_name", rowItem.itm_name);
                i.putExtra("str_usr_id", "");

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        return convertView;
    }
}
