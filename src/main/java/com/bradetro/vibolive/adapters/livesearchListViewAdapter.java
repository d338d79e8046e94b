/*
 * Binds search results into list rows, each showing a profile thumbnail, name, gender sign, level
 * and a colored status, plus a follow button while the item is not followed. Row views are
 * recycled through a holder stored in the view tag. Tapping a row opens the profile popup for the
 * item's uid. Tapping follow shows a spinner and sends the request off the UI thread; on success
 * it marks the item followed and rebinds the list, so the button disappears.
 */
package com.bradetro.vibolive.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.List;

public class livesearchListViewAdapter extends ArrayAdapter<search_result_item> {

    Context context;
    Activity activity;
    /**
     * Spinner used by the follow click. Each getView call replaces it, so it holds the dialog
     * built by the most recent bind.
     */
    ProgressDialog progress;


    /**
     * _activity is kept so that background work can post view changes back to the UI thread
     * through runOnUiThread.
     */
    public livesearchListViewAdapter(Context context, int resourceId, List<search_result_item> items, Activity _activity) {
        super(context, resourceId, items);
        this.context = context;
        activity = _activity;
    }

    /*view holder class*/
    public class Search_Result_ViewHolder {
        CircularImageView img_profile_icon;
        TextView livesearch_contact_name_txt;
        ImageView livesearch_gender_img;
        TextView livesearch_level_txt;
        /**
         * livesearch_addfollfow and livesearch_addfollow are both looked up from
         * R.id.livesearch_addfollow. Visibility set through one and the click listener set through
         * the other therefore act on the same view.
         */
        ImageView livesearch_addfollfow;
        ImageView livesearch_addfollow;
        RelativeLayout dv_search_res_container;
        TextView lbl_user_room_status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final search_result_item rowItem = getItem(position);


        // A new dialog is built on every bind and stored in the shared field. The follow click
        // reads the field when it fires and keeps the dialog it showed.
        progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(context.getString(R.string.wait_message));


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Search_Result_ViewHolder holder;
        // Lookups run only when a row is first inflated. A recycled row brings its holder back
        // through getTag, so any convertView passed in must have been built here for the cast to
        // hold.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_livesearch_listview, null);
            holder = new Search_Result_ViewHolder();
            holder.img_profile_icon = (CircularImageView) convertView.findViewById(R.id.img_profile_icon);
            holder.livesearch_contact_name_txt = (TextView) convertView.findViewById(R.id.livesearch_contact_name);
            holder.livesearch_gender_img = (ImageView) convertView.findViewById(R.id.livesearch_gender);
            holder.livesearch_level_txt = (TextView) convertView.findViewById(R.id.livesearch_level_txt);
            holder.livesearch_addfollfow = (ImageView) convertView.findViewById(R.id.livesearch_addfollow);
            holder.dv_search_res_container = (RelativeLayout) convertView.findViewById(R.id.dv_search_res_container);
            holder.lbl_user_room_status = (TextView) convertView.findViewById(R.id.lbl_user_room_status);
            holder.livesearch_addfollow = (ImageView) convertView.findViewById(R.id.livesearch_addfollow);
            convertView.setTag(holder);
        } else
            holder = (Search_Result_ViewHolder) convertView.getTag();


        // The thumbnail URL is built from the item uid, e.g. uid abc gives
        // <server>/ml_cdn/abc/thumb.png.
        String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + rowItem.itm_uid + "/thumb.png";

        // When the helper returns true, Glide skips both its memory and disk caches so the
        // thumbnail is downloaded again, and the helper is then called with the same URL.
        // Otherwise Glide's normal caching serves it. In both cases profile_icon is shown if
        // loading fails.
        if (cache_helper.get_expiry_date_from_uiimage(context, download_url)) {

            Glide.with(context).load(download_url).error(R.mipmap.profile_icon).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_profile_icon);
            cache_helper.set_expiry_date_for_gift(context, download_url);

        } else {
            Glide.with(context).load(download_url).error(R.mipmap.profile_icon).centerCrop().into(holder.img_profile_icon);
        }

        holder.livesearch_contact_name_txt.setText(rowItem.itm_name);

        // fmale_sign is the default. It stays when the gender starts with neither m nor f, e.g. an
        // empty string. itm_gender must not be null, since it is lower-cased.
        holder.livesearch_gender_img.setImageResource(R.mipmap.fmale_sign);

        // Case is ignored: "Male" and "m" both give male_sign, and "Female" gives female_sign
        // through the next check.
        if ((rowItem.itm_gender.toLowerCase().startsWith("m"))) {
            holder.livesearch_gender_img.setImageResource(R.mipmap.male_sign);
        }


        if ((rowItem.itm_gender.toLowerCase().startsWith("f"))) {
            holder.livesearch_gender_img.setImageResource(R.mipmap.female_sign);
        }

        holder.livesearch_level_txt.setText(rowItem.itm_level);


        // Visibility is set in both branches because a recycled row may still carry the state of a
        // followed item.
        if (rowItem.isfollowed == false) {
            holder.livesearch_addfollfow.setVisibility(View.VISIBLE);
        } else {
            holder.livesearch_addfollfow.setVisibility(View.GONE);
        }

        holder.lbl_user_room_status.setText(rowItem.itm_status);
        // itm_status must not be null. "Online" or "online now" turns the label green, and
        // anything else, including an empty status, turns it red.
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
                // The context need not be an Activity, and starting an activity from such a
                // context requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        holder.livesearch_addfollow.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                final ProgressDialog shown_progress = progress;
                shown_progress.show();
                // The follow request runs on a worker thread. Its result decides whether the
                // item counts as followed, which hides its button.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Only the replies "ins" and "ali" mark the item followed; any other
                            // reply leaves the button in place. An exception is only printed, and
                            // the item is left unchanged.
                            String str_res = helper_functions.add_room_owner_to_my_favorite(context, "srchengine", "0", rowItem.itm_uid, shown_progress);
                            shown_progress.dismiss();
                            if (str_res.equalsIgnoreCase("ins") || str_res.equalsIgnoreCase("ali")  ) {
                                // View changes must be made on the UI thread, so the change is
                                // posted through the activity. The rows are bound again, since
                                // this one may show another item by now.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rowItem.isfollowed = true;
                                        notifyDataSetChanged();
                                    }
                                });

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        return convertView;
    }
}
