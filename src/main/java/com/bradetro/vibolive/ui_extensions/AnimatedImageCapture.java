package com.bradetro.vibolive.ui_extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an animated GIF into the stream: each frame goes out of the source pin as a Bitmap, to
 * the mixer sink pins it is connected to.
 */
public class AnimatedImageCapture {

    private static final int FRAME_MS = 66;

    private final SrcPin<Bitmap> srcPin = new SrcPin<Bitmap>();
    private Timer timer;

    /** The stand-in renderer takes no textures, so frames travel as Bitmaps and it is not kept. */
    public AnimatedImageCapture(GLRender glRender) {
    }

    public SrcPin<Bitmap> getSrcPin() {
        return srcPin;
    }

    /**
     * Starts playing the GIF at url, an asset as "assets://path" or else a file path, looping
     * until stop(). A picture that cannot be read is printed and nothing is played.
     */
    public synchronized void start(Context context, String url) {
        stop();
        final Movie movie;
        try {
            InputStream in = url.startsWith("assets://")
                    ? context.getAssets().open(url.substring("assets://".length()))
                    : new FileInputStream(url);
            movie = Movie.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        final Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(frame);
        final long started = System.currentTimeMillis();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int duration = movie.duration();
                movie.setTime(duration > 0 ? (int) ((System.currentTimeMillis() - started) % duration) : 0);
                frame.eraseColor(0);
                movie.draw(canvas, 0, 0);
                srcPin.onFrameAvailable(frame);
            }
        }, 0, FRAME_MS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
