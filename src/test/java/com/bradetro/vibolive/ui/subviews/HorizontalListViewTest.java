/*
 * Checks that the horizontal list lays out its adapter's five items, each 100 pixels wide, side by
 * side in a view 250 by 80. It also checks that taps and drags map to the right positions once the
 * list has scrolled. Touch events use one time for down and event time and a fixed y of 40, inside
 * the 80-pixel height.
 */
package com.bradetro.vibolive.ui.subviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    @Test
    public void items_stand_side_by_side_and_taps_find_them_after_a_drag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HorizontalListView list = new HorizontalListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 5; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) {
                View item = new View(parent.getContext());
                item.setMinimumWidth(100);
                return item;
            }
        });
        final List<Integer> tapped = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tapped.add(position);
            }
        });
        // Measuring and laying out exactly 250 by 80 gives the list a fixed width, and the scroll
        // limits below depend on it.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 80);

        // All five children exist even though only two and a half fit, and child 3 starts at 3 ×
        // 100 = 300.
        assertEquals(5, list.getChildCount());
        assertEquals(300, list.getChildAt(3).getLeft());
        // A tap at x 150 with no scroll lands in item 1, which spans 100 to 199.
        touch(list, 150, 150);
        // Dragging from 200 to 50 shifts the content by 150, so scrollX becomes 150 and a drag
        // does not count as a tap.
        drag(list, 200, 50);
        assertEquals(150, list.getScrollX());
        // With scrollX at 150, a tap at x 50 maps to content x 200, the start of item 2.
        touch(list, 50, 50);
        // A further 240-pixel drag would reach 390, but the five items span 500 and the view is
        // 250 wide, so the scroll stops at 500 − 250 = 250.
        drag(list, 240, 0);
        assertEquals(250, list.getScrollX());
        // Only the two taps reached the listener, in order, and neither drag added a position.
        assertEquals(List.of(1, 2), tapped);
    }

    private static void touch(View view, float downX, float upX) {
        send(view, MotionEvent.ACTION_DOWN, downX);
        send(view, MotionEvent.ACTION_UP, upX);
    }

    private static void drag(View view, float fromX, float toX) {
        send(view, MotionEvent.ACTION_DOWN, fromX);
        // A move at the midpoint comes before the move to the end, so the drag reaches the list in
        // two steps.
        send(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        send(view, MotionEvent.ACTION_MOVE, toX);
        send(view, MotionEvent.ACTION_UP, toX);
    }

    private static void send(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 40, 0));
    }
}
