/*
 * RecyclerView adapter over category models. Each bind writes the name (cn), has Glide load the
 * icon from cpic and sets a click listener. That listener starts room_instances_browser with the
 * category id (cid) as the filter. broad_Adapter reuses all of this and changes only cell_layout
 * in its constructor.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.category;

import java.util.ArrayList;

/**
 * The featured strip of categories: each cell shows the category's icon and name. A tap opens
 * room_instances_browser on the rooms of that category.
 */
public class categories_Adapter extends RecyclerView.Adapter<categories_Adapter.ViewHolder> {

    /**
     * The caller's list, held by reference.
     */
    ArrayList<category> categories;
    public Activity activity;
    /** The cell layout; broad_Adapter puts the same cell in a grid. */
    int cell_layout = R.layout.cell_for_category;

    public categories_Adapter(Activity _activity, ArrayList<category> _categories) {
        activity = _activity;
        categories = _categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // cell_layout is read at inflate time, not in the constructor. So broad_Adapter's
        // assignment after super() still takes effect, because cells are created only after
        // construction.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(cell_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final category _category = categories.get(i);
        viewHolder.lbl_category_name.setText(_category.cn);
        // A new load into the same image view replaces its earlier request, so a recycled cell
        // does not keep the previous category's icon.
        Glide.with(activity).load(_category.cpic).into(viewHolder.img_category_icon);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // room_instances_browser shows the white variant of this icon in its header.
                Intent i = new Intent(activity, room_instances_browser.class);
                i.putExtra("b_filter", "by_category");
                // cid is the filter value; cpic, the same URL the icon was loaded from, goes along
                // as the image source.
                i.putExtra("b_filter_param1", _category.cid);
                i.putExtra("b_filter_param1_display", _category.cn);
                i.putExtra("b_param1_img_source", _category.cpic);
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_category_icon;
        TextView lbl_category_name;

        public ViewHolder(View itemView) {
            super(itemView);
            img_category_icon = (ImageView) itemView.findViewById(R.id.img_category_icon);
            lbl_category_name = (TextView) itemView.findViewById(R.id.lbl_category_name);
        }
    }
}
