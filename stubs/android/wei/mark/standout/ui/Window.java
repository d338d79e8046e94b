// Stand-in for StandOut's Window (wei.mark.standout, not served): the frame a StandOutWindow puts
// on the screen for one id, holding the id and its layout; edit() resizes or moves it, and with
// FLAG_BODY_MOVE_ENABLE the user drags it. Only the members the app uses.
package wei.mark.standout.ui;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {

    public final int id;
    private final int flags;
    private final int touchSlop;
    private StandOutLayoutParams params;

    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public Window(Context context, int id, int flags) {
        super(context);
        this.id = id;
        this.flags = flags;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public StandOutLayoutParams getParams() {
        return params;
    }

    public void setParams(StandOutLayoutParams params) {
        this.params = params;
    }

    public Editor edit() {
        return new Editor();
    }

    /** Collects a new size and position; commit() applies them to the window on the screen. */
    public class Editor {

        private int width = params.width;
        private int height = params.height;
        private int x = params.x;
        private int y = params.y;

        public Editor setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Editor setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public void commit() {
            params.width = width;
            params.height = height;
            params.x = x;
            params.y = y;
            params.keepInside(getResources().getDisplayMetrics());
            if (!isAttachedToWindow()) {
                return;
            }
            try {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(Window.this, params);
            } catch (RuntimeException e) {
                Log.w("StandOutWindow", "could not update window " + id, e);
            }
        }
    }

    private boolean movable() {
        return (flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0 && params != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!movable()) {
            return false;
        }
        trackDrag(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!movable()) {
            return super.onTouchEvent(event);
        }
        trackDrag(event);
        return true;
    }

    private void trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    edit().setPosition(downX + (int) dx, downY + (int) dy).commit();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
    }
}
