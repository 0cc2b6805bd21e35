/*
 * Drives the player that MediaPlayerFactory builds under Robolectric. ShadowMediaPlayer supplies
 * each source's duration, preparation delay, scheduled errors and setup exceptions, and idle
 * advances the paused main looper by hand. setUp registers one callback per test. That callback
 * appends completion, error and prepared events to events in arrival order and counts per-second
 * progress in ticks, so each test checks both after every stretch of simulated time.
 */
package com.dalnorix.library.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerFactoryTest {
    /**
     * Callback names in the order they fire; errors carry their what and extra codes so a whole
     * sequence compares in one assertion.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Number of onProgressInSecond calls, read after each idle to check that progress ticks once
     * per simulated second and stops with playback.
     */
    private int ticks;
    private IMediaPlayer player;

    @Before
    public void setUp() {
        player = MediaPlayerFactory.newInstance(RuntimeEnvironment.getApplication());
        player.setPlayerEventCallBack(new IMediaPlayerCallBack() {
            @Override
            public void onProgressInSecond() {
                ticks++;
            }

            @Override
            public void onSurfaceCreated() {
            }

            @Override
            public void onSurfaceChanged(int format, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed() {
            }

            @Override
            public boolean onInfo(Object mp, int what, int extra) {
                return true;
            }

            @Override
            public void onBufferingUpdate(Object mp, int percent) {
            }

            @Override
            public void onCompletion(Object mp) {
                events.add("completion");
            }

            @Override
            public boolean onError(Object mp, int what, int extra) {
                events.add("error " + what + " " + extra);
                return true;
            }

            @Override
            public void onPrepared(Object mp) {
                // Records a bare "prepared" only when the callback receives an android
                // MediaPlayer, so the assertions also check which object is passed through.
                events.add(mp instanceof MediaPlayer ? "prepared" : "prepared by " + mp);
            }

            @Override
            public void onSeekComplete(Object mp) {
            }

            @Override
            public void onTimedText(Object mp, TimedText text) {
            }
        });
    }

    /**
     * Runs every main-looper task due within the next ms of simulated time; nothing the player
     * schedules happens until this is called.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsOncePreparedTicksEachSecondAndReportsCompletion() {
        // Every source lasts 5000 ms and takes 300 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 300));
        // With no source set yet, start and pause must leave the player stopped.
        player.start();
        player.pause();
        assertFalse(player.isPlaying());

        player.setVideoURI(Uri.parse("http://127.0.0.1:8098/live/ch1.m3u8"));
        // 300 ms covers the preparation delay, so prepared fires and playback begins without a
        // further start call.
        idle(300);
        assertEquals(Arrays.asList("prepared"), events);
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());

        // 3000 ms of play gives three ticks; the position bound leaves 100 ms of slack under 3000.
        idle(3000);
        assertEquals(3, ticks);
        assertTrue(player.getCurrentPosition() >= 2900);

        // Play has now run 5500 ms, past the 5000 ms duration, so completion fires once and ticks
        // must stop: the extra 3000 ms adds none.
        idle(2500);
        assertEquals(Arrays.asList("prepared", "completion"), events);
        assertFalse(player.isPlaying());
        int ticksAtEnd = ticks;
        idle(3000);
        assertEquals(ticksAtEnd, ticks);
    }

    @Test
    public void errorsReachTheCallBackAndReleaseEndsTheStream() {
        Uri unreachable = Uri.parse("http://127.0.0.1:8098/live/gone.m3u8");
        // Setting this source throws the registered IOException, which the player hands to onError
        // at once, without any idle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), unreachable), new IOException("unreachable"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
            // Every other source prepares in 100 ms and fails 1500 ms into playback.
            info.scheduleErrorAtOffset(1500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            return info;
        });

        player.setVideoURI(unreachable);
        assertEquals(Arrays.asList("error 1 -1004"), events);

        player.setVideoURI(Uri.parse("http://127.0.0.1:8098/live/ch2.m3u8"));
        // 100 ms of preparation plus 1500 ms of play puts the error at 1600 ms, inside the 2000 ms
        // window and after prepared.
        idle(2000);
        assertEquals(Arrays.asList("error 1 -1004", "prepared", "error 100 0"), events);
        assertFalse(player.isPlaying());

        player.setVideoURI(Uri.parse("http://127.0.0.1:8098/live/ch3.m3u8"));
        idle(500);
        assertTrue(player.isPlaying());
        // The release callback runs before release returns, with true and the given reason string.
        player.release((isSuccess, reason) -> events.add("released " + isSuccess + " " + reason), "change_live_channel");
        assertEquals("released true change_live_channel", events.get(events.size() - 1));
        assertNull(player.getCurrentURI());
        int ticksAtRelease = ticks;
        // After release, start and 3000 ms of time must neither resume play nor produce ticks.
        player.start();
        idle(3000);
        assertFalse(player.isPlaying());
        assertEquals(ticksAtRelease, ticks);
    }
}
