package com.bradetro.vibolive.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;

import java.util.ArrayList;

/**
 * Grid adapter of room_instances_browser: one cell_for_room_instances_browser per room, held and
 * bound by room_instances_browser_view_holder. The browser loads one page and sets no load-more
 * listener, so the grid it is given gets no paging.
 */
public class room_instances_browser_adapter extends RecyclerView.Adapter<room_instances_browser_view_holder> {

    ArrayList<Live_Room> list_of_rooms;

    public room_instances_browser_adapter(ArrayList<Live_Room> list, RecyclerView recyclerView) {
        list_of_rooms = list;
    }

    @Override
    public room_instances_browser_view_holder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_for_room_instances_browser, viewGroup, false);
        return new room_instances_browser_view_holder(v);
    }

    @Override
    public void onBindViewHolder(room_instances_browser_view_holder holder, int position) {
        holder.bind(list_of_rooms.get(position));
    }

    @Override
    public int getItemCount() {
        return list_of_rooms.size();
    }
}
