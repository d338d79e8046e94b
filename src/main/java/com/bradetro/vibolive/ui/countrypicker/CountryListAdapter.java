/*
 * BaseAdapter for the country picker list. getCount, getItem and getView read straight from the
 * list given to the constructor. Changes the owner makes to that list therefore show after
 * notifyDataSetChanged.
 */
package com.bradetro.vibolive.ui.countrypicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;

import java.util.List;

/**
 * The picker's rows: flag, name, dial code and a check mark for each selected country. The list
 * is the picker's own, filtered in place.
 */
public class CountryListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Held by reference, not copied, so the owner and this adapter share one list.
     */
    private final List<Country> countries;

    public CountryListAdapter(Activity activity, List<Country> countries) {
        this.activity = activity;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; the flag, name, dial code and check box are all set
        // again below, so nothing from its previous country remains.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.cell_for_country_picker, parent, false);
        }
        Country country = countries.get(position);
        ((ImageView) view.findViewById(R.id.img_country_flag)).setImageResource(country.getFlag());
        ((TextView) view.findViewById(R.id.txt_country_name)).setText(country.getName());
        ((TextView) view.findViewById(R.id.txt_country_dial_code)).setText(country.getDialCode());
        ((CheckBox) view.findViewById(R.id.chk_country_selected)).setChecked(country.is_selected);
        return view;
    }
}
