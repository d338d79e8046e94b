// Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco 1.13.0 is served, but cannot run on
// this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). An ImageView: a URI loads through Glide 3 with the hierarchy's
// placeholder, failure image and rounding; "res:/<id>" shows the resource with that id directly.
package com.facebook.drawee.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final GenericDraweeHierarchy hierarchy;
    // Callers set the URI first and the hierarchy after it, so the load waits for the main loop.
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };
    private Uri uri;

    /**
     * Only the inflation constructor exists in this stub; Fresco's SimpleDraweeView also has
     * constructors that take just a context or a ready hierarchy.
     */
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hierarchy = new GenericDraweeHierarchy(new Runnable() {
            @Override
            public void run() {
                if (uri != null) {
                    scheduleLoad();
                }
            }
        });
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    @Override
    public void setImageURI(Uri uri) {
        show(uri);
    }

    /**
     * Only this stub's pipeline controller carries a URI. Any other controller clears the image to
     * the hierarchy's placeholder, whereas Fresco's view would attach the controller as given.
     */
    public void setController(DraweeController controller) {
        if (controller instanceof PipelineDraweeController) {
            show(((PipelineDraweeController) controller).getUri());
        } else {
            show(null);
        }
    }

    /** Shows the resource and drops the URI and any load of it still under way. */
    @Override
    public void setImageResource(int resId) {
        MAIN.removeCallbacks(load);
        uri = null;
        Glide.clear(this);
        super.setImageResource(resId);
    }

    private void show(Uri uri) {
        this.uri = uri;
        scheduleLoad();
    }

    private void scheduleLoad() {
        MAIN.removeCallbacks(load);
        MAIN.post(load);
    }

    private void load() {
        Uri target = uri;
        if (target == null) {
            Glide.clear(this);
            super.setImageResource(hierarchy.getPlaceholderImageId());
            return;
        }
        if ("res".equals(target.getScheme())) {
            Glide.clear(this);
            super.setImageResource(resourceId(target));
            return;
        }
        Context context = getContext();
        if (isDestroyed(context)) {
            return;
        }
        StringSignature signature = new StringSignature(Fresco.getImagePipeline().cacheSignature(target));
        int placeholder = hierarchy.getPlaceholderImageId();
        int failure = hierarchy.getFailureImageId();
        RoundingParams rounding = hierarchy.getRoundingParams();
        DrawableRequestBuilder<Uri> request = Glide.with(context).load(target).signature(signature);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (failure != 0) {
            request = request.error(failure);
        }
        if (rounding != null) {
            request = request.transform(new RoundingTransformation(context, rounding));
        }
        request.into(this);
    }

    /** The id in "res:/<id>", or the failure image when there is none. */
    private int resourceId(Uri resourceUri) {
        try {
            int id = Integer.parseInt(resourceUri.getLastPathSegment());
            return id != 0 ? id : hierarchy.getFailureImageId();
        } catch (NumberFormatException | NullPointerException e) {
            return hierarchy.getFailureImageId();
        }
    }

    /** Glide refuses to load for a destroyed activity; such a view is no longer shown. */
    private static boolean isDestroyed(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /** Crops the image to fill the view, clips it to a circle or rounded corners and draws the border. */
    private static final class RoundingTransformation extends BitmapTransformation {
        private final boolean circle;
        private final float cornerRadius;
        private final int borderColor;
        private final float borderWidth;

        RoundingTransformation(Context context, RoundingParams params) {
            super(context);
            circle = params.getRoundAsCircle();
            cornerRadius = params.getCornerRadius();
            borderColor = params.getBorderColor();
            borderWidth = params.getBorderWidth();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int width = outWidth > 0 ? outWidth : source.getWidth();
            int height = outHeight > 0 ? outHeight : source.getHeight();
            if (circle) {
                width = Math.min(width, height);
                height = width;
            }
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            result.eraseColor(Color.TRANSPARENT);

            float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - source.getWidth() * scale) / 2f,
                    (height - source.getHeight() * scale) / 2f);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            imagePaint.setShader(shader);

            Canvas canvas = new Canvas(result);
            float inset = borderWidth / 2f;
            RectF bounds = new RectF(inset, inset, width - inset, height - inset);
            drawShape(canvas, bounds, imagePaint);
            if (borderWidth > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);
                drawShape(canvas, bounds, borderPaint);
            }
            return result;
        }

        private void drawShape(Canvas canvas, RectF bounds, Paint paint) {
            if (circle) {
                canvas.drawOval(bounds, paint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        }

        @Override
        public String getId() {
            return "SimpleDraweeView.Rounding(circle=" + circle + ",radius=" + cornerRadius
                    + ",border=" + borderColor + "/" + borderWidth + ")";
        }
    }
}
