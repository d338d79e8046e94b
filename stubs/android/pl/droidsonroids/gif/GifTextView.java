// Stand-in for android-gif-drawable's GifTextView (pl.droidsonroids.gif): the real one loads a
// native GIF decoder that cannot load on this host, so a plain TextView (a GIF background shows
// its first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifTextView extends TextView {

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
