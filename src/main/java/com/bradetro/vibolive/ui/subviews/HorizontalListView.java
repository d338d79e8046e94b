/*
 * Puts one child per adapter item side by side and scrolls by moving the view's own scroll offset,
 * not by moving the children. The observer discards all children whenever the data changes and
 * requests a layout. onLayout then rebuilds the children and places them left to right. Touches go
 * to a gesture detector: its scroll moves the offset within clamp's range, and its tap finds the
 * child under the finger.
 */
package com.bradetro.vibolive.ui.subviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right: every adapter view in a row, at its own width and the list's
 * height. Dragging scrolls the row sideways; a tap reports the item under it to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final GestureDetector gestures;
    /**
     * No views are reused. After a data change the next layout sees zero children against the
     * adapter's count, so it rebuilds every one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Once a drag starts, the parent is told not to intercept, so an enclosing
                // scrolling view cannot take the sideways drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(clamp(getScrollX() + (int) dx), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap's x is in view coordinates, so the offset is added to compare it with
                // child bounds. For example, a tap at 50 with an offset of 300 lands in a child
                // spanning 300 to 400. Child index i works as the adapter position because
                // children are added in adapter order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Nothing is ever selected in this list. */
    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // Children are rebuilt only when the counts differ. Each child is measured at its own
        // width, with its height capped at the list's height.
        if (getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child starts at the sum of the widths before it. Widths 120, 80 and 100 give
            // lefts of 0, 120 and 200, and a row that ends at 300.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollTo(clamp(getScrollX()), 0);
    }

    /** Keeps a scroll offset between the row's start and the point where its end shows. */
    private int clamp(int scrollX) {
        int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // For a row ending at 300 in a list 200 wide, offsets run from 0 to 100. A row narrower
        // than the list gives a negative upper bound, which max turns into 0.
        return Math.max(0, Math.min(scrollX, end - getWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
