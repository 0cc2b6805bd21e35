package com.dalnorix.library.player.core;

import android.media.TimedText;

/**
 * Events of an IMediaPlayer. Player arguments are typed Object, so implementations must cast them
 * to the player type they receive (android.media.MediaPlayer for MediaPlayerFactory's player).
 */
public interface IMediaPlayerCallBack {

    public void onProgressInSecond();

    public void onSurfaceCreated();

    public void onSurfaceChanged(int format, int width, int height);

    public void onSurfaceDestroyed();

    public boolean onInfo(Object mp, int what, int extra);

    public void onBufferingUpdate(Object mp, int percent);

    public void onCompletion(Object mp);

    public boolean onError(Object mp, int what, int extra);

    public void onPrepared(Object mp);

    public void onSeekComplete(Object mp);

    void onTimedText(Object mp, TimedText text);
}
