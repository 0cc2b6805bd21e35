/*
 * Keeps one MediaPlayer at a time: setVideoURI releases the last one, creates a new player with
 * this view as each of its listeners and prepares it asynchronously, and onPrepared sets the
 * prepared flag and starts playback. Control calls and getters check that flag, so before
 * preparation, after an error or after release they do nothing or report 0. The surface holder is
 * kept from the surface callbacks, so the player gets its display whichever of the two comes
 * first. The video size and the chosen layout meet in onMeasure, which shapes the view.
 */
package com.dalnorix.library.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * IMediaPlayer over android.media.MediaPlayer, drawing into this SurfaceView. Every MediaPlayer
 * event goes on to the callback with the MediaPlayer as the player argument; while a stream plays,
 * onProgressInSecond comes once a second.
 */
class SystemMediaPlayerView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnTimedTextListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /** setVideoLayout: the video's own size, scaled to fit keeping the ratio, stretched to fill. */
    private static final int LAYOUT_ORIGIN = 0, LAYOUT_SCALE = 1, LAYOUT_STRETCH = 2;

    /**
     * Main-thread handler that runs the progress tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayerCallBack callBack;
    private MediaPlayer player;
    private Uri currentUri;
    private SurfaceHolder surfaceHolder;
    /**
     * prepared is true from onPrepared until an error or release; buffering follows the info
     * events for buffering start and end.
     */
    private boolean prepared, buffering;
    private int bufferPercentage;
    /**
     * These stay 0 until the player reports a size, and while they are 0 onMeasure keeps the size
     * the measure specs give.
     */
    private int videoWidth, videoHeight;
    private int videoLayout = LAYOUT_SCALE;
    private float aspectRatio;

    /**
     * Reposts itself each second while a player exists and calls back only while it plays; release
     * removes it.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (isPlaying() && callBack != null) {
                callBack.onProgressInSecond();
            }
            handler.postDelayed(this, 1000);
        }
    };

    SystemMediaPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void setPlayerEventCallBack(IMediaPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setVideoURI(Uri uri) {
        // A null listener means the earlier release is not reported.
        release(null, null);
        currentUri = uri;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnTimedTextListener(this);
        player.setOnVideoSizeChangedListener(this);
        // The tick starts before preparing and stays silent until isPlaying turns true.
        handler.postDelayed(progressTick, 1000);
        try {
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad source or a failed prepareAsync goes through onError as an unknown IO error,
            // clearing the flags; the player object stays until release.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public Uri getCurrentURI() {
        return currentUri;
    }

    @Override
    public void release(OnReleaseListener listener, Object reason) {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        // After this reset prepared is false, so duration and position read 0 and control calls do
        // nothing.
        currentUri = null;
        prepared = false;
        buffering = false;
        bufferPercentage = 0;
        if (listener != null) {
            // isSuccess is always true here.
            listener.onReleaseComplete(true, reason);
        }
    }

    @Override
    public void start() {
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void seekTo(long msec) {
        if (prepared) {
            // The cast keeps the low 32 bits, so times above Integer.MAX_VALUE ms (about 24.8
            // days) wrap.
            player.seekTo((int) msec);
        }
    }

    @Override
    public boolean isPlaying() {
        // prepared is checked first, so a released (null) player is never called.
        return prepared && player.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void reSize(int width, int height) {
        // The existing params object is reused, so fields a parent's params type adds stay; plain
        // params are made only when the view has none.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        // Re-measuring applies the new layout in onMeasure.
        requestLayout();
    }

    @Override
    public Bitmap getCurrentFrame() {
        if (currentUri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(currentUri.toString(), new HashMap<String, String>());
            // getFrameAtTime takes microseconds, so 12,500 ms becomes 12,500,000; the retriever
            // opens the URI on its own, with no extra headers.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // A failure here is swallowed, so the frame or null already chosen is still
                // returned.
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec's size, or the video's own when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Stretch, or a video size not yet known, keeps that size unchanged.
        if (videoWidth > 0 && videoHeight > 0 && videoLayout != LAYOUT_STRETCH) {
            if (videoLayout == LAYOUT_ORIGIN) {
                // Origin never grows past the video's own pixels.
                width = Math.min(width, videoWidth);
                height = Math.min(height, videoHeight);
            } else {
                // Fit: for a 1280x720 video (ratio about 1.78) in 1000x1000, 1000 > 1778 is false,
                // so height becomes 562 and the view is 1000x562.
                float ratio = aspectRatio > 0 ? aspectRatio : (float) videoWidth / videoHeight;
                if (width > height * ratio) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a player created later in setVideoURI can get the display.
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
        if (callBack != null) {
            callBack.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callBack != null) {
            callBack.onSurfaceChanged(format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached from the surface that is gone; surfaceCreated gives it the next
        // one.
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
        if (callBack != null) {
            callBack.onSurfaceDestroyed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Playback starts as soon as preparation ends, before the callback hears of it.
        mp.start();
        if (callBack != null) {
            callBack.onPrepared(mp);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }
        // Without a callback the info counts as not handled.
        return callBack != null && callBack.onInfo(mp, what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When MediaPlayer itself reports the error, returning false (no callback, or one that
        // does not handle it) makes MediaPlayer go on to call onCompletion.
        prepared = false;
        buffering = false;
        return callBack != null && callBack.onError(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
        if (callBack != null) {
            callBack.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callBack != null) {
            callBack.onCompletion(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (callBack != null) {
            callBack.onSeekComplete(mp);
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (callBack != null) {
            callBack.onTimedText(mp, text);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stored for onMeasure; requestLayout makes the view take the new shape.
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
}
