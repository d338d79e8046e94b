/*
 * Fills each row of the fans list with one fansbeans.RowItem, following the same recycling pattern
 * as the chat list adapter. A ViewHolder saved in the row's tag keeps the face image, name, level
 * text and check icon. Each call to getView writes the item's two drawable ids and two strings
 * into those views. ArrayAdapter owns the item list.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.fansbeans;

import com.bradetro.vibolive.R;

import java.util.List;

public class fansListViewAdapter extends ArrayAdapter<fansbeans.RowItem> {

    Context context;

    public fansListViewAdapter(Context context, int resourceId,
                                 List<fansbeans.RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView fans_img_face;
        TextView fans_contact_name_txt;
        TextView fans_level_txt;
        ImageView fans_check_icon;


    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        fansbeans.RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated and its views are looked up only for a new row. Recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_fans_listview, null);
            holder = new ViewHolder();

            holder.fans_img_face = (ImageView) convertView.findViewById(R.id.fans_face);
            holder.fans_contact_name_txt = (TextView) convertView.findViewById(R.id.fans_contact_name);
            holder.fans_level_txt = (TextView) convertView.findViewById(R.id.fans_txt_level);
            holder.fans_check_icon = (ImageView) convertView.findViewById(R.id.fans_check_icon);


            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The face and the check icon are both drawable resource ids from the item. Every field is
        // rewritten, so a recycled row shows only the current fan.
        holder.fans_img_face.setImageResource(rowItem.getfa_face_img());


        holder.fans_contact_name_txt.setText(rowItem.getfa_contact_name());
        holder.fans_level_txt.setText(rowItem.getfa_leveltxt());
        holder.fans_check_icon.setImageResource(rowItem.getfa_checklist());


        return convertView;
    }
}
