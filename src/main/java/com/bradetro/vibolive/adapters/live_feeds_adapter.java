/*
 * Lists live rooms in a grid and asks for more rooms near the end. A null entry in the list stands
 * for a loading row and gets the progress layout. The constructor adds a scroll listener, only
 * when the RecyclerView uses a GridLayoutManager, that calls OnLoadMoreListener.onLoadMore once
 * and sets loading. No further request is made until the caller calls setLoaded after adding the
 * new rooms. Binding of real rooms goes to live_feeds_view_holder.bind.
 */
package com.bradetro.vibolive.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive.models.Live_Room;

import java.util.List;

public class live_feeds_adapter extends RecyclerView.Adapter {

    List<Live_Room> list_of_rooms;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    // The minimum amount of items to have below your current scroll position
// before loading more.
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    public live_feeds_adapter(List<Live_Room> list, RecyclerView recyclerView) {
        list_of_rooms = list;

        // Any other layout manager gets no scroll listener, so onLoadMore is never called.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager ){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 items, the last fully visible at index 19, and a threshold
                    // of 1, 20 <= 20 holds and more are requested. At index 18 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }

                        // loading is set even when no listener is registered. Each later scroll is
                        // then ignored until setLoaded runs.
                        loading = true;


                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null room selects the progress row type, so a caller can add null to the list to show
        // a spinner at the end.
        return list_of_rooms.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
    @Override
    public live_feeds_view_holder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        live_feeds_view_holder vh = null;

        // Both view types are wrapped in live_feeds_view_holder, only with different layouts. The
        // instanceof check in onBindViewHolder therefore passes for progress rows too, and bind
        // returns early for their null room.
        if (itemType == VIEW_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_for_live_feed, viewGroup, false);
            vh = new live_feeds_view_holder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar_item, viewGroup, false);
            vh = new live_feeds_view_holder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof live_feeds_view_holder) {
            final Live_Room room = list_of_rooms.get(position);
            live_feeds_view_holder myViewHolder=(live_feeds_view_holder) holder;
            myViewHolder.bind(room);
        }
    }
    /**
     * Must be called after each load finishes; otherwise the scroll listener never asks for more
     * rooms again.
     */
    public void setLoaded() {
        loading = false;
    }


    @Override
    public int getItemCount() {
        return list_of_rooms.size();
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holds the progress bar found by id progressBar1 in the view it is given.
     */
    public static  class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
