package com.dalnorix.library.player.core;

import android.content.Context;

public final class MediaPlayerFactory {

    private MediaPlayerFactory() {
    }

    /**
     * The player is a View (a SurfaceView over android.media.MediaPlayer).
     */
    public static IMediaPlayer newInstance(Context context) {
        return new SystemMediaPlayerView(context);
    }
}
