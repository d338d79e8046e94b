/*
 * Keeps the crop square in bitmap pixel coordinates and maps it to the screen only when drawing.
 * The bitmap is scaled to fit and centred, and the square is drawn with the same scale and
 * offsets. Finger moves are converted back from screen pixels to bitmap pixels and clamped so the
 * square stays inside the bitmap. setImageBitmap must run before the view draws or is touched,
 * since onDraw and onTouchEvent read bitmap and crop directly.
 */
package com.bradetro.vibolive.images.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The image fitted in the view, and the largest square of it, which a finger moves. Outside the
 * square the image is dimmed.
 */
public class CropImageView extends View {
    private final Paint dim = new Paint();
    private final Paint frame = new Paint();
    private Bitmap bitmap;
    private Rect crop;
    private float last_x, last_y;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB with alpha 0x99 over black, a translucent dark shade.
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The side is the shorter edge, centred along the longer one. A 400x300 bitmap gives side
        // 300, left 50, top 0, so the crop is (50,0,350,300).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        crop = new Rect(left, top, left + side, top + side);
        invalidate();
    }

    /** The square, in the bitmap's pixels. */
    public Rect getCropRect() {
        // A copy, so callers cannot move the internal square.
        return new Rect(crop);
    }

    private float scale() {
        // Fit inside the view by taking the smaller ratio. A 1080x1920 view over a 400x300 bitmap
        // gives min(2.7, 6.4) = 2.7.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = scale();
        // Centres the scaled image. In the example it is 1080x810, so dx is 0 and dy is (1920 -
        // 810) / 2 = 555.
        float dx = (getWidth() - bitmap.getWidth() * s) / 2;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF image = new RectF(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
        RectF square = new RectF(dx + crop.left * s, dy + crop.top * s, dx + crop.right * s, dy + crop.bottom * s);
        canvas.drawBitmap(bitmap, null, image, null);
        // Four rectangles dim the image around the square: full-width bands above and below it,
        // then the side pieces level with it.
        canvas.drawRect(image.left, image.top, image.right, square.top, dim);
        canvas.drawRect(image.left, square.bottom, image.right, image.bottom, dim);
        canvas.drawRect(image.left, square.top, square.left, square.bottom, dim);
        canvas.drawRect(square.right, square.top, image.right, square.bottom, dim);
        canvas.drawRect(square, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves shift the square. A down just records its position below, so the first move
        // measures from where the finger landed.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            // Screen deltas are divided by the scale to get bitmap pixels: a 27 px drag at scale
            // 2.7 moves the square 10 pixels.
            int dx = Math.round((event.getX() - last_x) / s);
            int dy = Math.round((event.getY() - last_y) / s);
            // Clamps so that left stays >= 0 and right stays <= width. With crop (50,0,350,300) on
            // a 400-wide bitmap, dx is limited to -50..50.
            dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
            crop.offset(dx, dy);
            invalidate();
        }
        last_x = event.getX();
        last_y = event.getY();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
