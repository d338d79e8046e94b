/*
 * Fills each row of a chat list with one beans_2.RowItem. getView inflates the row layout only
 * when no recycled view is offered, keeps the four child views in a ViewHolder stored as the
 * view's tag, and copies the item's image id and three strings into them. ArrayAdapter holds the
 * items; the context is kept only to reach the layout inflater.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.beans_2;

import com.bradetro.vibolive.R;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<beans_2.RowItem> {

    Context context;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<beans_2.RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView img_face;
        TextView txtcontactname;
        TextView txtmsg;
        TextView txttime;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        beans_2.RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no row to reuse, so the layout is inflated and
        // searched once. A reused row already carries its holder in its tag, which skips the
        // findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_chats_listview, null);
            holder = new ViewHolder();
            holder.img_face = (ImageView) convertView.findViewById(R.id.chat_face);
            holder.txtcontactname = (TextView) convertView.findViewById(R.id.chat_contact_name);
            holder.txtmsg = (TextView) convertView.findViewById(R.id.chat_contact_s_msg);
            holder.txttime = (TextView) convertView.findViewById(R.id.chat_time_record_txt);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // All four views are set on every call, for reused rows too, so nothing from the previous
        // item stays on screen.
        holder.img_face.setImageResource(rowItem.getImageId());
        holder.txtcontactname.setText(rowItem.getchats_c());
        holder.txtmsg.setText(rowItem.getchats_m());
        holder.txttime.setText(rowItem.getchats_t());

        return convertView;
    }
}
