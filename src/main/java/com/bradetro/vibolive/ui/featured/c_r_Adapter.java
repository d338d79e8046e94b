/*
 * RecyclerView adapter over a list of Country objects. Each bind fills the flag and name and sets
 * a click listener. That listener starts room_instances_browser filtered by that country. The
 * given Context builds the intent, and the Activity starts it.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.countrypicker.Country;

import java.util.List;

/**
 * Grid of countries: each cell shows the flag and the name. A tap opens room_instances_browser on
 * the rooms of that country.
 */
public class c_r_Adapter extends RecyclerView.Adapter<c_r_Adapter.ViewHolder> {

    /**
     * The caller's list, held by reference as given to the constructor.
     */
    List<Country> countries;
    Context context;
    public Activity activity;

    public c_r_Adapter(Context c, Activity _activity, List<Country> _countries) {
        context = c;
        activity = _activity;
        countries = _countries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached (false); RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_for_country_region, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Country country = countries.get(i);
        // Country.getFlag gives 0 when no drawable is named after the lower-case ISO code.
        viewHolder.img_country_flag.setImageResource(country.getFlag());
        viewHolder.lbl_country_name.setText(country.getName());

        // Set anew on every bind so a recycled cell opens the country it now shows, not the one it
        // held before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The browser finds the header flag by the ISO code, as a drawable name.
                Intent i = new Intent(context, room_instances_browser.class);
                i.putExtra("b_filter", "by_country");
                // The ISO code, e.g. "GB", is both the filter value and the image source; the name
                // is only display text.
                i.putExtra("b_filter_param1", country.getCode());
                i.putExtra("b_filter_param1_display", country.getName());
                i.putExtra("b_param1_img_source", country.getCode());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_country_flag;
        TextView lbl_country_name;

        public ViewHolder(View itemView) {
            super(itemView);
            img_country_flag = (ImageView) itemView.findViewById(R.id.img_country_flag);
            lbl_country_name = (TextView) itemView.findViewById(R.id.lbl_country_name);
        }
    }
}
