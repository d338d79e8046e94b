/*
 * Sends synthetic touch sequences to OnSwipeTouchListener and records each callback in order, to
 * check which swipe a drag reports.
 */
package com.bradetro.vibolive.interfaces;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {
    private final StringBuilder seen = new StringBuilder();
    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication()) {
        public void onSwipeRight() { seen.append("right "); }
        public void onSwipeLeft() { seen.append("left "); }
        public void onSwipeTop() { seen.append("top "); }
        public void onSwipeBottom() { seen.append("bottom "); }
        public void onTouchDown() { seen.append("down "); }
    };

    /**
     * Each drag is a down, two moves and an up from (300, 300) over 40 ms. So dx and dy set both
     * the distance and, over that fixed time, the speed.
     */
    private void drag(float dx, float dy) {
        View view = new View(RuntimeEnvironment.getApplication());
        long t = 1000;
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void a_fling_is_a_swipe_along_its_longer_axis_and_a_short_one_is_none() {
        drag(250, 40);
        drag(-250, -40);
        drag(40, -250);
        drag(-40, 250);
        drag(30, 20);
        // Each drag reports down. Each of the four long drags reports the axis that moved more,
        // with the sign giving the side. The 30 by 20 drag is too small for any swipe.
        assertEquals("down right down left down top down bottom down ", seen.toString());
    }
}
