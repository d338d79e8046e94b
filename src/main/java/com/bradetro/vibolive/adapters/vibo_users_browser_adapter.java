/*
 * Binds a list of Live_User into a grid and drives paging from a scroll listener that the
 * constructor installs. The loading flag is shared between that listener and setLoaded: reaching
 * the end sets it, and the owner clears it once the page is handled, re-arming the trigger. Each
 * bind resets the cell's thumb, starts the CDN download, picks the flag drawable by country code,
 * chooses the gender sign, colours the status and wires the tap to the profile popup.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.util.ArrayList;

/**
 * Grid adapter of vibo_users_browser: each cell shows the user's thumb, name, country flag, gender
 * sign and live status; a tap opens the user's profile popup. Scrolling to the last row asks the
 * load-more listener for the next page, once until setLoaded.
 */
public class vibo_users_browser_adapter extends RecyclerView.Adapter<vibo_users_browser_adapter.ViewHolder> {

    /**
     * Held by reference, not copied, so items the owner adds to this list appear after the adapter
     * is notified.
     */
    ArrayList<Live_User> list_of_users;
    /**
     * True from the moment a load-more fires until setLoaded, so a last row that stays in view
     * does not trigger again on every scroll event.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public vibo_users_browser_adapter(ArrayList<Live_User> list, RecyclerView recyclerView) {
        list_of_users = list;
        // Paging works only if a GridLayoutManager is already set on the RecyclerView when this is
        // constructed. Otherwise no scroll listener is added and no more pages are ever requested.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires when the last fully visible position is the final item. With 20 items
                    // and position 19 fully visible, 20 <= 19 + 1 holds.
                    if (!loading && gridLayoutManager.getItemCount() <= gridLayoutManager.findLastCompletelyVisibleItemPosition() + 1) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached. A listener set afterwards
                        // therefore gets no call until setLoaded.
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner once a requested page is handled, so the next scroll to the end can ask
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_for_vibo_users_browser, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Live_User user = list_of_users.get(position);
        final Context context = holder.itemView.getContext();

        // The default picture goes in first, so a recycled cell does not keep showing the previous
        // user's thumb while the download runs.
        holder.img_user_thumb.setImageResource(R.mipmap.default_profile_pic);
        holder.img_user_thumb.download_image_from(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + user.autocoding + "/thumb.png");
        holder.lbl_user_name.setText(user.user_full_name);
        // The flag is found by name: dev_country "US" looks up drawable "us". getIdentifier
        // returns 0 when there is no such drawable.
        holder.img_user_flag.setImageResource(context.getResources()
                .getIdentifier(user.dev_country.toLowerCase(), "drawable", context.getPackageName()));

        // As in the search rows: m... and f... have their signs, anything else the neutral one.
        int gender_sign = R.mipmap.fmale_sign;
        if (user.user_gender.toLowerCase().startsWith("m")) {
            gender_sign = R.mipmap.male_sign;
        } else if (user.user_gender.toLowerCase().startsWith("f")) {
            gender_sign = R.mipmap.female_sign;
        }
        holder.img_user_gender.setImageResource(gender_sign);

        holder.lbl_user_live_status.setText(user.user_live_status);
        // Any status beginning with "live", in any case, is shown green; every other status is
        // red.
        holder.lbl_user_live_status.setTextColor(ContextCompat.getColor(context,
                user.user_live_status.toLowerCase().startsWith("live") ? R.color.online_green_color : R.color.offline_red_color));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, user_profile_popup_Activity.class);
                // This flag lets the popup start from a context that is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The popup receives the user's autocoding under the key "uuid".
                i.putExtra("uuid", user.autocoding);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_of_users.size();
    }

    /**
     * Caches the five child views of a cell so that each bind avoids repeating the findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView img_user_thumb;
        TextView lbl_user_name;
        ImageView img_user_flag;
        ImageView img_user_gender;
        TextView lbl_user_live_status;

        public ViewHolder(View itemView) {
            super(itemView);
            img_user_thumb = (CircularImageView) itemView.findViewById(R.id.img_user_thumb);
            lbl_user_name = (TextView) itemView.findViewById(R.id.lbl_user_name);
            img_user_flag = (ImageView) itemView.findViewById(R.id.img_user_flag);
            img_user_gender = (ImageView) itemView.findViewById(R.id.img_user_gender);
            lbl_user_live_status = (TextView) itemView.findViewById(R.id.lbl_user_live_status);
        }
    }
}
