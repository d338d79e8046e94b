/*
 * Fills rank list rows from rankbeans.RowItem values. Each row shows a rank id, face image,
 * contact name, coin icon, coin text and follow icon, and the image values are applied as resource
 * ids. Row views are recycled through a holder stored in the view tag.
 */
package com.bradetro.vibolive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.rankbeans;

import com.bradetro.vibolive.R;

import java.util.List;

public class rankListViewAdapter extends ArrayAdapter<rankbeans.RowItem> {

    /**
     * Used only to get the layout inflater.
     */
    Context context;

    public rankListViewAdapter(Context context, int resourceId, List<rankbeans.RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView rank_id;
        ImageView rank_img_face;
        TextView rank_contact_name_txt;
        ImageView rank_img_coins;
        TextView rank_coin_txt;
        ImageView rank_follow_icon;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rankbeans.RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A new row is inflated and its six views are looked up once. Recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_rank_listview, null);
            holder = new ViewHolder();

            holder.rank_id = (TextView) convertView.findViewById(R.id.rank_id);
            holder.rank_img_face = (ImageView) convertView.findViewById(R.id.rank_face);
            holder.rank_contact_name_txt = (TextView) convertView.findViewById(R.id.rank_contact_name);
            holder.rank_img_coins = (ImageView) convertView.findViewById(R.id.rank_coins);
            holder.rank_coin_txt = (TextView) convertView.findViewById(R.id.rank_coins_txt);
            holder.rank_follow_icon = (ImageView) convertView.findViewById(R.id.rank_follow);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Every view is set on each bind, so nothing from a recycled row's previous item remains.
        holder.rank_id.setText(rowItem.getrk_id());
        holder.rank_img_face.setImageResource(rowItem.getrk_face_img());
        holder.rank_contact_name_txt.setText(rowItem.getrk_contact_name());
        holder.rank_img_coins.setImageResource(rowItem.getrk_coins());
        holder.rank_coin_txt.setText(rowItem.getrk_coinstxt());
        holder.rank_follow_icon.setImageResource(rowItem.getrk_addfollow());

        return convertView;
    }
}
