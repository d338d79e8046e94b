/*
 * Shows the gifts in a RecyclerView and highlights one cell, the selected one, with a thin cyan
 * border. Binding draws or clears the border by comparing each position with selected_position.
 * The cell's click listener also writes the tapped gift into the static Gift.selected_gift. It
 * then rebinds the old and new cells so that only one stays outlined. Image and text binding goes
 * to gift_selection_view_holder.bind.
 */
package com.bradetro.vibolive.adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Gift;

import java.util.List;

public class gift_selection_adapter extends RecyclerView.Adapter<gift_selection_view_holder> {

    List<Gift> list_of_gifts;
    /**
     * Starts at 0, so the first cell is outlined before any tap, while Gift.selected_gift is only
     * set by a tap.
     */
    int selected_position=0;
    public gift_selection_adapter(List<Gift> list) {
        list_of_gifts = list;
    }

    @Override
    public gift_selection_view_holder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_for_gift_selection, viewGroup, false);
        return new gift_selection_view_holder(v);
    }

    @Override
    public void onBindViewHolder(gift_selection_view_holder myViewHolder, final int position) {

        final Gift myObject = list_of_gifts.get(position);
        if (selected_position == position) {
            // Here I am just highlighting the background
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, 0xFF00CCCC);
            // setBackground only exists from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.itemView.setBackgroundDrawable(border);
            } else {
                myViewHolder.itemView.setBackground(border);
            }
        } else {
            // Holders are reused, so an unselected cell must have its background cleared
            // explicitly. Otherwise it would keep a border left over from an earlier position.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.itemView.setBackgroundDrawable(null);
            } else {
                myViewHolder.itemView.setBackground(null);
            }
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with cell 0 selected, tapping cell 3 refreshes 0, which is drawn
                // without a border, then sets selected_position to 3 and refreshes 3, which gets
                // the border. The position used is the one captured when the cell was bound.
                Gift.selected_gift = list_of_gifts.get(position);
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
            }
        });
        myViewHolder.bind(myObject);
    }

    @Override
        public int getItemCount() {
            return list_of_gifts.size();
        }
}
