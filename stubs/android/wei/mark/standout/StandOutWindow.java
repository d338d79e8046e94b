// Stand-in for StandOut's StandOutWindow (wei.mark.standout, not served): a Service that shows
// floating windows over other apps, one per id, written from the app's callers (floating_audience,
// AudienceActivity). Only the members they use.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

    private static final String TAG = "StandOutWindow";

    public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    public static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    public static final String EXTRA_ID = "id";

    /**
     * The id the caller gives to its next window. The caller reads it and increments it itself;
     * it starts at 1 because the app treats id 0 as "no window".
     */
    public static int NEXT_ID = 1;

    private final SparseArray<Window> windows = new SparseArray<Window>();

    /** Layout of one floating window: size and position in pixels, from the top left corner. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public final int id;

        @SuppressWarnings("deprecation")
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            this.id = id;
            this.gravity = Gravity.TOP | Gravity.LEFT;
            this.x = xpos;
            this.y = ypos;
        }

        /**
         * Keeps the window on the screen: a position past the right or bottom edge (such as
         * Integer.MAX_VALUE) puts the window against that edge.
         */
        public void keepInside(DisplayMetrics screen) {
            int maxX = Math.max(0, screen.widthPixels - Math.max(width, 0));
            int maxY = Math.max(0, screen.heightPixels - Math.max(height, 0));
            x = Math.max(0, Math.min(x, maxX));
            y = Math.max(0, Math.min(y, maxY));
        }
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        send(context, new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
        send(context, getCloseIntent(context, cls, id));
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    private static void send(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // From API 26 on, a service cannot be started while the app is in the background.
            Log.w(TAG, "could not start " + intent.getComponent() + " for " + intent.getAction(), e);
        }
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    /** Inflates or adds the window's content into frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationMessage(int id) {
        return null;
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    /** Called before window id is closed; returning true keeps it open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** The open window with this id, or null. */
    public final Window getWindow(int id) {
        return windows.get(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            switch (intent.getAction()) {
                case ACTION_SHOW:
                    showWindow(id);
                    break;
                case ACTION_CLOSE:
                    closeWindow(id);
                    break;
                default:
                    Log.w(TAG, "unknown action " + intent.getAction());
            }
        }
        if (windows.size() == 0) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void showWindow(int id) {
        if (windows.get(id) != null) {
            return;
        }
        Window window = new Window(this, id, getFlags(id));
        FrameLayout frame = new FrameLayout(this);
        window.addView(frame, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        createAndAttachView(id, frame);

        StandOutLayoutParams params = getParams(id, window);
        params.keepInside(getResources().getDisplayMetrics());
        window.setParams(params);
        windows.put(id, window);
        try {
            windowManager().addView(window, params);
        } catch (RuntimeException e) {
            // Without the "display over other apps" permission the window cannot be added.
            Log.w(TAG, "could not add window " + id, e);
        }
    }

    private void closeWindow(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        windows.remove(id);
        removeFromScreen(window);
    }

    private void removeFromScreen(Window window) {
        try {
            windowManager().removeView(window);
        } catch (RuntimeException e) {
            // The window never made it onto the screen.
            Log.w(TAG, "could not remove window " + window.id, e);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < windows.size(); i++) {
            removeFromScreen(windows.valueAt(i));
        }
        windows.clear();
        super.onDestroy();
    }
}
