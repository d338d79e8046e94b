/*
 * Feeds each touch event to a GestureDetector whose callbacks turn a down into onTouchDown and a
 * fling into one of four swipe hooks. Subclasses override only the hooks they need; the others do
 * nothing.
 */
package com.bradetro.vibolive.interfaces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipes right, left, up (top) or down (bottom). Every touch that
 * starts calls onTouchDown first.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * The minimum travel in pixels along the main axis for a fling to count; SWIPE_VELOCITY is the
     * matching minimum speed in pixels per second.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                onTouchDown();
                // Returning true from onDown is what lets the detector go on to report the fling.
                return true;
            }

            // The longer axis of the move decides the direction.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A 150 px fling to the right at 50 px/s fails the speed check, so no hook
                    // runs and false is returned.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) return false;
                    // Screen y grows downward, so a positive dy is a swipe to the bottom.
                    if (dy > 0) onSwipeBottom(); else onSwipeTop();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is returned to the view; true from onDown keeps the events of the
        // gesture coming.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onSwipeTop() {}

    public void onSwipeBottom() {}

    public void onTouchDown() {}
}
