/*
 * Draws a faint full ring, then a white arc over it. The arc sweeps progress/max of 360 degrees
 * from the starting degree, and each setter redraws the view.
 */
package com.bradetro.vibolive.ui_extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the starting degree (0 = three o'clock) in proportion to
 * progress / max, over a faint full ring.
 */
public class DonutProgress extends View {

    private int max = 100;
    private int progress = 0;
    private int startingDegree = 0;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting the oval by half the stroke width keeps
        // the whole ring inside the view.
        float inset = ring.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(0x55FFFFFF);
        canvas.drawOval(bounds, ring);
        // A max of zero or less draws only the faint ring, which avoids a division by zero.
        // Progress 25 of a max of 100 sweeps 90 degrees, from three o'clock round to six o'clock.
        if (max > 0) {
            ring.setColor(Color.WHITE);
            canvas.drawArc(bounds, startingDegree, 360f * progress / max, false, ring);
        }
    }
}
