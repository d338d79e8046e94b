/*
 * Supplies Gender items to a Spinner through ArrayAdapter. The closed selection and the open list
 * are filled by the same row code, so both show the same logo and name.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Gender;

import java.util.ArrayList;

/**
 * Spinner adapter over genders: the closed spinner and each drop-down row show the gender's logo
 * and name in the given row layout (img_spinner_value, txt_spinner_value).
 */
public class spinnerAdapter extends ArrayAdapter<Gender> {

    /**
     * Kept here because getView is overridden and inflates its own rows, so this is the resource
     * that actually gets used.
     */
    private final int layout;

    public spinnerAdapter(Context context, int layout, ArrayList<Gender> genders) {
        super(context, layout, genders);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing one is inflated. The layout must
        // contain both ids looked up below, or findViewById returns null.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Gender gender = getItem(position);
        ((ImageView) row.findViewById(R.id.img_spinner_value)).setImageResource(gender.getLogo());
        ((TextView) row.findViewById(R.id.txt_spinner_value)).setText(gender.getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list reuses the same binding, so its rows look exactly like the closed spinner.
        return getView(position, convertView, parent);
    }
}
