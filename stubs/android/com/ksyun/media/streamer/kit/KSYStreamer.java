/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The publisher: it remembers the URL and every setting it is given, and
 * its camera preview and stream are states it reports through the info listener, posted on the
 * main thread. No camera is opened, nothing is encoded and nothing is sent. A screenshot is the
 * preview view drawn into a bitmap.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.AudioCapture;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.audio.AudioMixer;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexMixer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * Keeps the publish URL and every encoder, camera and watermark setting without opening a camera,
 * encoding or sending anything. In this stub, the preview and the stream are just two flags, and
 * each change to them is posted to the main thread as an info code. startStream succeeds even when
 * no URL was set, and the error listener is stored but never called, whereas the KSY streamer
 * connects to the URL and reports its failures through that listener. Watermarks and mixer
 * settings are remembered but appear in no frame.
 */
public class KSYStreamer {

    /*
     * Info codes. The app's listeners take 0 as "stream opened" and 1000 as "camera ready"; the
     * two stop codes are this stand-in's own.
     */
    public static final int INFO_STREAM_OPENED = 0;
    public static final int INFO_STREAM_STOPPED = 2;
    public static final int INFO_CAMERA_READY = 1000;
    public static final int INFO_CAMERA_STOPPED = 1001;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final GLRender glRender = new GLRender();
    private final CameraCapture cameraCapture = new CameraCapture();
    private final AudioCapture audioCapture = new AudioCapture();
    private final AudioMixer audioMixer = new AudioMixer();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private final ImgTexMixer imgTexMixer = new ImgTexMixer();
    private final ImgTexMixer imgTexPreviewMixer = new ImgTexMixer();

    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private StatsLogReport.OnLogEventListener onLogEventListener;

    private String url;
    private float previewFps;
    private float targetFps;
    private int initVideoKBitrate;
    private int maxVideoKBitrate;
    private int minVideoKBitrate;
    private int audioKBitrate;
    private int cameraCaptureResolution;
    private int previewResolution;
    private int targetResolution;
    private int videoCodecId;
    private int encodeMethod;
    private int videoEncodeScene;
    private int videoEncodeProfile;
    private int rotateDegrees;
    private int audioChannels = 1;
    private GLSurfaceView displayPreview;
    private boolean enableRepeatLastFrame;
    private boolean enableAutoRestart;
    private int autoRestartInterval;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean frontCameraMirror;
    private boolean audioMuted;
    private boolean enableAudioPreview;
    private boolean audioOnly;

    private Bitmap waterMarkLogo;
    private float[] waterMarkLogoRect;
    private float waterMarkLogoAlpha;
    private boolean waterMarkLogoShown;
    private float[] waterMarkTimeRect;
    private int waterMarkTimeColor;
    private float waterMarkTimeAlpha;
    private boolean waterMarkTimeShown;

    private boolean cameraPreviewing;
    private boolean streaming;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    // ---- state ----

    public void startCameraPreview() {
        if (cameraPreviewing) {
            return;
        }
        cameraPreviewing = true;
        postInfo(INFO_CAMERA_READY);
    }

    public void stopCameraPreview() {
        if (!cameraPreviewing) {
            return;
        }
        cameraPreviewing = false;
        postInfo(INFO_CAMERA_STOPPED);
    }

    public boolean isCameraPreviewing() {
        return cameraPreviewing;
    }

    /** Starts publishing to the URL set; false when already streaming. */
    public boolean startStream() {
        if (streaming) {
            return false;
        }
        streaming = true;
        postInfo(INFO_STREAM_OPENED);
        postLog("stream opened: " + url + ", video " + initVideoKBitrate + " kbps, audio "
                + audioKBitrate + " kbps");
        return true;
    }

    public boolean stopStream() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        postInfo(INFO_STREAM_STOPPED);
        postLog("stream stopped: " + url);
        return true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Frees the camera and the encoder: the preview and the stream stop. */
    public void release() {
        stopCameraPreview();
        stopStream();
    }

    /** Turns to the other camera; a running preview reopens, so the camera reports ready again. */
    public void switchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // No camera is closed or reopened in this stub; after the facing flag flips, the ready
        // report is posted to the main thread right away.
        if (cameraPreviewing) {
            postInfo(INFO_CAMERA_READY);
        }
    }

    /** Hands the listener, on the main thread, the preview view drawn into a bitmap. */
    public void requestScreenShot(final GLRender.ScreenShotListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapAvailable(drawPreview());
            }
        });
    }

    private Bitmap drawPreview() {
        GLSurfaceView view = displayPreview;
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Drawing a GLSurfaceView onto a Canvas does not capture the content of its GL surface, so
        // in this stub the screenshot holds only the view's ordinary drawing, unlike the KSY
        // streamer, which reads back the rendered frame.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void postInfo(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(what, 0, 0);
                }
            }
        });
    }

    private void postLog(final String line) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onLogEventListener != null) {
                    onLogEventListener.onLogEvent(new StringBuilder(line));
                }
            }
        });
    }

    // ---- listeners ----

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        onLogEventListener = listener;
    }

    // ---- parts ----

    public GLRender getGLRender() {
        return glRender;
    }

    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    public AudioCapture getAudioCapture() {
        return audioCapture;
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    /** Mixes what is published. */
    public ImgTexMixer getImgTexMixer() {
        return imgTexMixer;
    }

    /** Mixes what the preview shows. */
    public ImgTexMixer getImgTexPreviewMixer() {
        return imgTexPreviewMixer;
    }

    // ---- settings ----

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        initVideoKBitrate = initKBitrate;
        maxVideoKBitrate = maxKBitrate;
        minVideoKBitrate = minKBitrate;
    }

    public void setAudioKBitrate(int kBitrate) {
        audioKBitrate = kBitrate;
    }

    public void setCameraCaptureResolution(int resolution) {
        cameraCaptureResolution = resolution;
    }

    public void setPreviewResolution(int resolution) {
        previewResolution = resolution;
    }

    public void setTargetResolution(int resolution) {
        targetResolution = resolution;
    }

    public void setVideoCodecId(int codecId) {
        videoCodecId = codecId;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public void setVideoEncodeScene(int scene) {
        videoEncodeScene = scene;
    }

    public void setVideoEncodeProfile(int profile) {
        videoEncodeProfile = profile;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setDisplayPreview(GLSurfaceView view) {
        displayPreview = view;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        enableRepeatLastFrame = enable;
    }

    public void setEnableAutoRestart(boolean enable, int intervalMs) {
        enableAutoRestart = enable;
        autoRestartInterval = intervalMs;
    }

    public boolean getEnableAutoRestart() {
        return enableAutoRestart;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontCameraMirror = mirror;
    }

    public void setMuteAudio(boolean mute) {
        audioMuted = mute;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setEnableAudioPreview(boolean enable) {
        enableAudioPreview = enable;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    // ---- watermarks ----

    /** Logo position and size as fractions of the video frame, and its opacity. */
    public void showWaterMarkLogo(Bitmap logo, float x, float y, float w, float h, float alpha) {
        waterMarkLogo = logo;
        waterMarkLogoRect = new float[] {x, y, w, h};
        waterMarkLogoAlpha = alpha;
        waterMarkLogoShown = true;
    }

    public void hideWaterMarkLogo() {
        waterMarkLogoShown = false;
    }

    /** Clock position and width as fractions of the video frame, its colour and opacity. */
    public void showWaterMarkTime(float x, float y, float w, int color, float alpha) {
        waterMarkTimeRect = new float[] {x, y, w};
        waterMarkTimeColor = color;
        waterMarkTimeAlpha = alpha;
        waterMarkTimeShown = true;
    }

    public void hideWaterMarkTime() {
        waterMarkTimeShown = false;
    }
}
