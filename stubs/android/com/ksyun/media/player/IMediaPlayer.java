/*
 * Stand-in for the KSY player SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The player seen by the listeners: its info and error codes and the
 * listener interfaces the app implements.
 */
package com.ksyun.media.player;

public interface IMediaPlayer {

    /** The first video frame is on screen. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** Playback paused to fill the buffer. */
    int MEDIA_INFO_BUFFERING_START = 701;
    /** Playback resumed after buffering. */
    int MEDIA_INFO_BUFFERING_END = 702;

    /** The stream could not be opened. */
    int MEDIA_ERROR_UNKNOWN = 1;

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnMessageListener {
        void onMessage(IMediaPlayer mp, String name, String info, double number);
    }
}
