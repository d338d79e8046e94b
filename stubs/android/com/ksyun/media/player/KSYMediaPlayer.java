/*
 * Stand-in for the KSY player SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The player behind a KSYTextureView: it remembers its data source and
 * settings and walks through the player states, but decodes nothing. prepareAsync reports
 * onPrepared and, once playback has been started, onInfo(MEDIA_INFO_VIDEO_RENDERING_START), both
 * posted on the main thread. Without a data source, prepareAsync reports onError instead.
 */
package com.ksyun.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves a player through idle, preparing, prepared, stopped and released states without opening or
 * decoding any stream. As a result, prepareAsync in this stub succeeds for any non-empty data
 * source, whereas the KSY player reads the stream and reports an error when it cannot be opened.
 * Only the prepared, error and rendering-start events are ever sent. The buffering, size-change,
 * seek, completion and message listeners are stored but never called here.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_RELEASED = 4;

    // One handler per player, so stop and release drop only this player's pending reports.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int state = STATE_IDLE;
    private boolean playing;
    private boolean renderingReported;

    private String dataSource;
    private int videoScalingMode;
    private boolean screenOnWhilePlaying;
    private int prepareTimeout;
    private int readTimeout;
    private KSYDecodeMode decodeMode = KSYDecodeMode.KSY_DECODE_MODE_AUTO;
    private boolean muted;
    private boolean comeBackFromShare;
    private final List<byte[]> videoRawBuffers = new ArrayList<>();

    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnMessageListener onMessageListener;

    KSYMediaPlayer() {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("No data source given");
        }
        if (state == STATE_RELEASED) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        dataSource = path;
        state = STATE_IDLE;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        if (state == STATE_RELEASED || state == STATE_PREPARING) {
            return;
        }
        state = STATE_PREPARING;
        renderingReported = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishPreparing();
            }
        });
    }

    private void finishPreparing() {
        if (state != STATE_PREPARING) {
            return;
        }
        if (dataSource == null) {
            state = STATE_IDLE;
            if (onErrorListener != null) {
                onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        state = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        reportRenderingStart();
    }

    /** Reports the first frame once per preparation, when the player is both prepared and playing. */
    private void reportRenderingStart() {
        if (renderingReported || !playing || state != STATE_PREPARED) {
            return;
        }
        renderingReported = true;
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void start() {
        if (state == STATE_RELEASED || state == STATE_STOPPED) {
            return;
        }
        playing = true;
        if (state == STATE_PREPARED && !renderingReported) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportRenderingStart();
                }
            });
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        if (state == STATE_RELEASED) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        playing = false;
        state = STATE_STOPPED;
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        playing = false;
        state = STATE_RELEASED;
        videoRawBuffers.clear();
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onSeekCompleteListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onMessageListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** No video is decoded, so there is no frame size. */
    @Override
    public int getVideoWidth() {
        // This is always 0 in this stub, unlike the KSY player, which gives the decoded frame's
        // width once the stream is prepared.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    /**
     * The timeouts are only stored: nothing is read in this stub, so nothing can time out.
     */
    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public void setDecodeMode(KSYDecodeMode mode) {
        decodeMode = mode;
    }

    public void addVideoRawBuffer(byte[] buffer) {
        if (state != STATE_RELEASED) {
            videoRawBuffers.add(buffer);
        }
    }

    /** Any value other than 0 mutes the player. */
    public void setPlayerMute(int mute) {
        muted = mute != 0;
    }

    public boolean isPlayerMuted() {
        return muted;
    }

    public void setComeBackFromShare(boolean comeBack) {
        comeBackFromShare = comeBack;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        onMessageListener = listener;
    }
}
