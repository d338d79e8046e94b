// Stand-in for PaintView (com.lht.paintview, not served): the app only finds it in a layout and
// keeps a reference, so a plain View with the XML constructor.
package com.lht.paintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PaintView extends View {

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
