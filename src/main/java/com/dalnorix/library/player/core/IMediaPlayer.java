package com.dalnorix.library.player.core;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A player that is also a View: callers add it to a container. Times are in milliseconds.
 */
public interface IMediaPlayer {

    void setPlayerEventCallBack(IMediaPlayerCallBack callBack);

    /**
     * Releases any stream that plays, then prepares this one and starts it once prepared.
     */
    void setVideoURI(Uri uri);

    Uri getCurrentURI();

    /**
     * Releases the stream; the listener, if any, hears of it with the given reason.
     */
    void release(OnReleaseListener listener, Object reason);

    void start();

    void pause();

    void seekTo(long msec);

    boolean isPlaying();

    boolean isBuffering();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    void reSize(int width, int height);

    /**
     * layout: 0 the video's own size, 1 scaled to fit (the default), 2 stretched; aspectRatio:
     * width / height, 0 for the video's own.
     */
    void setVideoLayout(int layout, float aspectRatio);

    /**
     * The picture at the current position, or null where it cannot be had.
     */
    Bitmap getCurrentFrame();
}
