// Stand-in for Play services Vision (not served here): detect hands the frame's bitmap on to the
// platform's android.media.FaceDetector, which needs an RGB_565 bitmap of even width, and gives
// one Face per face found.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    private static final int MAX_FACES = 16;

    private FaceDetector() {
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap source = frame.getBitmap();
        if (source == null) {
            return faces;
        }
        int width = source.getWidth() & ~1;
        int height = source.getHeight();
        if (width < 2 || height < 1) {
            return faces;
        }
        Bitmap rgb565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(source, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, height, MAX_FACES).findFaces(rgb565, found);
        rgb565.recycle();
        for (int i = 0; i < count; i++) {
            faces.put(i, new Face());
        }
        return faces;
    }

    /** The platform detector lives only within detect, so nothing is held here. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Tracking across frames does not apply to single bitmaps; the flag is accepted as given. */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
