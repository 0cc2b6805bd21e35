/*
 * Drives LiveController on LivePage as MainActivity shows it, using LivePageTest's helpers to
 * prepare Device, start the page and read the playing URL, the media player and the last request
 * sent to the portal. setUp only prepares, and each test calls start() itself. That lets a test
 * change how Device.portal answers before the page loads. Checks wait with Device.idleUntil for
 * asynchronous results, then look at view visibility, the stream URL and the portal's requests.
 */
package com.dalnorix.pad.gxtv.player;

import static com.dalnorix.pad.gxtv.view.page.LivePageTest.day;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.dayView;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.find;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.lastAsk;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.mediaPlayer;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.playing;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.tapChannel;
import static com.dalnorix.pad.gxtv.view.page.LivePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.page.LivePage;
import com.dalnorix.pad.gxtv.view.page.LivePageTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Device;

/**
 * The player of the live tab, driven through its controls and popups as MainActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlayerControllerTest {
    private LivePage livePage;
    private LiveController controller;

    @Before
    public void setUp() throws Exception {
        LivePageTest.prepare();
    }

    /**
     * Kept out of setUp so a test can set up Device.portal first, as the login test does.
     */
    private void start() {
        livePage = LivePageTest.startLive();
        controller = find(livePage, LiveController.class);
    }

    @Test
    public void tapPlayPauseVolumeSeekAndFullScreen() {
        start();
        assertTrue(playing().contains("/live/ch_ahws/"));
        View top = controller.findViewById(R.id.player_bar_top);
        View bottom = controller.findViewById(R.id.player_bar_bottom);
        // The bars hide by themselves; once the bottom bar is gone, a tap brings it back, while
        // the top bar stays hidden outside full screen.
        assertTrue(Device.idleUntil(() -> bottom.getVisibility() == View.GONE, 30000));
        controller.performClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, top.getVisibility());

        CheckBox state = controller.findViewById(R.id.player_chk_state);
        // Unchecking the state box pauses the player, and checking it again resumes playback.
        state.performClick();
        assertFalse(mediaPlayer().isPlaying());
        assertFalse(state.isChecked());
        state.performClick();
        assertTrue(mediaPlayer().isPlaying());
        assertTrue(state.isChecked());

        // The volume panel comes and goes with the bars, and its button toggles it.
        View voice = controller.findViewById(R.id.player_voice_controller);
        assertEquals(View.VISIBLE, voice.getVisibility());
        controller.findViewById(R.id.player_chk_voice).performClick();
        assertEquals(View.GONE, voice.getVisibility());
        controller.findViewById(R.id.player_chk_voice).performClick();
        assertEquals(View.VISIBLE, voice.getVisibility());
        Device.idle(200);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = voice.findViewById(R.id.player_voice_seeker);
        CheckBox mute = voice.findViewById(R.id.player_chk_no_sound);
        // The volume slider is vertical: dragging from its middle to the top edge sets the music
        // stream to its maximum.
        drag(slider, 5, slider.getHeight() / 2f, 5, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // volumeChanged() lets the panel sync with the new level; since the volume is above zero,
        // mute stays unchecked.
        volumeChanged();
        assertFalse(mute.isChecked());
        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The panel must see the muted level before mute is tapped again; the unmuted stream then
        // reads 5.
        volumeChanged();
        mute.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekBar seek = controller.findViewById(R.id.player_seekbar_progress);
        assertTrue(seek.isEnabled());
        // Drags from 10% to 50% of the bar, and the position must land within a fifth of half the
        // length. For example, 600000 ms gives a half of 300000 ms and a tolerance of 60000 ms.
        drag(seek, seek.getWidth() * 0.1f, seek.getHeight() / 2f, seek.getWidth() * 0.5f, seek.getHeight() / 2f);
        long half = Device.MEDIA_DURATION_MS / 2;
        Device.idle(100);
        assertTrue(Math.abs(mediaPlayer().getCurrentPosition() - half) < half / 5);

        CheckBox fullScreen = controller.findViewById(R.id.player_chk_fullscreen);
        fullScreen.performClick();
        View tabs = livePage.getRootView().findViewById(R.id.menu_group_main1);
        // Full screen hides the tab group, the action bar and the right column and shows the top
        // bar; a second tap restores all three.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.GONE, livePage.findViewById(R.id.action_bar).getVisibility());
        assertEquals(View.GONE, livePage.findViewById(R.id.linear_live_right).getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
        fullScreen.performClick();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, livePage.findViewById(R.id.action_bar).getVisibility());
        assertEquals(View.VISIBLE, livePage.findViewById(R.id.linear_live_right).getVisibility());
        // A tap while the bars show hides them again.
        controller.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void channelQualityAndPlaybillPopups() {
        start();
        controller.findViewById(R.id.player_btn_channel).performClick();
        PopupWindow channels = latestPopup();
        ListView channelList = channels.getContentView().findViewById(R.id.channel_list);
        assertTrue(Device.idleUntil(() -> channelList.getChildCount() == 6, 30000));
        assertEquals("安徽卫视", text(channelList.getChildAt(0).findViewById(R.id.text)));
        // Row 0 is the channel already playing, and its text is disabled.
        assertFalse(channelList.getChildAt(0).findViewById(R.id.text).isEnabled());
        assertEquals("北京卫视", text(channelList.getChildAt(1).findViewById(R.id.text)));
        channelList.performItemClick(channelList.getChildAt(1), 1, 1);
        // Picking a channel closes the popup and switches to that channel's hd stream.
        assertFalse(channels.isShowing());
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_bjws/ch_bjws_hd.m3u8"), 30000));

        controller.findViewById(R.id.player_btn_quality).performClick();
        PopupWindow qualities = latestPopup();
        ListView qualityList = qualities.getContentView().findViewById(R.id.list);
        // Three quality rows; picking row 1 switches to the _std stream, asks the portal with the
        // _std media id and puts that row's name on the quality button.
        assertTrue(Device.idleUntil(() -> qualityList.getChildCount() == 3, 30000));
        assertEquals("高清", text(qualityList.getChildAt(0).findViewById(R.id.text)));
        assertEquals("标清", text(qualityList.getChildAt(1).findViewById(R.id.text)));
        qualityList.performItemClick(qualityList.getChildAt(1), 1, 1);
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_bjws/ch_bjws_std.m3u8"), 30000));
        assertTrue(lastAsk("apply_play_video").contains("nns_media_id=ch_bjws_std"));
        assertEquals("标清", text(controller.findViewById(R.id.player_btn_quality)));

        controller.findViewById(R.id.player_btn_playback).performClick();
        PopupWindow playbill = latestPopup();
        RecyclerView days = playbill.getContentView().findViewById(R.id.list_day);
        GridView times = playbill.getContentView().findViewById(R.id.list_time);
        // Waits until the row at position 4 is bound; of the 7 days, that one plays as day(-2),
        // two days before today.
        assertTrue(Device.idleUntil(() -> days.findViewHolderForAdapterPosition(4) != null, 30000));
        assertEquals(7, days.getAdapter().getItemCount());
        dayView(days, 4).performClick();
        Device.idle(300);
        assertEquals("00:00 重播剧场", text(times.getChildAt(0)));
        times.performItemClick(times.getChildAt(0), 0, 0);
        assertFalse(playbill.isShowing());
        // A past session plays at the current quality, with the day and the session start added as
        // a query.
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_bjws/ch_bjws_std.m3u8?day=" + day(-2) + "&begin=000000"), 30000));
    }

    @Test
    public void channelPickedInPopupRefreshesRightColumnSessions() {
        start();
        controller.findViewById(R.id.player_btn_channel).performClick();
        ListView channelList = latestPopup().getContentView().findViewById(R.id.channel_list);
        assertTrue(Device.idleUntil(() -> channelList.getChildCount() == 6, 30000));
        assertEquals("湖南卫视", text(channelList.getChildAt(3).findViewById(R.id.text)));
        channelList.performItemClick(channelList.getChildAt(3), 3, 3);
        GridView times = livePage.findViewById(R.id.list_time);
        // Picking a channel in the popup refreshes the right column's grid, here to 4 sessions of
        // the new channel.
        assertTrue(Device.idleUntil(() -> times.getCount() == 4, 30000));
        assertEquals("00:00 午夜剧场", text(times.getChildAt(0)));
        times.performItemClick(times.getChildAt(0), 0, 0);
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_hnws/ch_hnws_hd.m3u8?day=" + day(0) + "&begin=000000"), 30000));
    }

    @Test
    public void endOfTodaysRunningSessionReturnsToLive() {
        start();
        GridView times = livePage.findViewById(R.id.list_time);
        int running = 0;
        // Walks forward while the next row is enabled, so it stops on the last enabled row, the
        // session now running; rows 0-2 enabled and row 3 disabled give running = 2.
        while (running + 1 < times.getChildCount() && times.getChildAt(running + 1).isEnabled()) {
            running++;
        }
        times.performItemClick(times.getChildAt(running), running, running);
        assertTrue(Device.idleUntil(() -> playing().contains("?day=" + day(0)), 30000));

        // Seeking to 1 s before the end finishes today's running session, and the player goes back
        // to the live URL with no query; the last request has no nns_begin=0.
        controller.seekTo(Device.MEDIA_DURATION_MS - 1000);
        assertTrue(Device.idleUntil(() -> playing().endsWith("/live/ch_ahws/ch_ahws_hd.m3u8"), 30000));
        assertFalse(lastAsk("apply_play_video").contains("nns_begin=0"));
    }

    @Test
    public void outOfNetworkPlayingWaitsForLogin() {
        // With the portal refusing the in-network check before the page starts, nothing plays and
        // the login tip is shown.
        Device.portal.setInNetRefused(true);
        start();
        TextView login = controller.findViewById(R.id.player_tips_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("登录后才能观看，点击登录", text(login));
        assertEquals("", playing());

        login.performClick();
        View form = livePage.getRootView().findViewById(R.id.linear_live_login);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((TextView) form.findViewById(R.id.popup_login_phone)).setText("13800000000");
        ((TextView) form.findViewById(R.id.popup_login_password)).setText("123456");
        // After logging in through the form, the channel plays and the login tip is hidden.
        form.findViewById(R.id.popup_login_login).performClick();
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_ahws/") && mediaPlayer().isPlaying(), 30000));
        assertEquals(View.GONE, login.getVisibility());
    }

    /** The system's word that the volume changed, which a device sends and Robolectric does not. */
    private static void volumeChanged() {
        // Sends the volume-change broadcast itself, then idles 100 ms so receivers can run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Device.idle(100);
    }

    /**
     * The most recently shown popup, which is the one the last button tap opened.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger put down at one point and lifted at another. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Down, move and up share one down time, 50 ms apart, so the view takes them as a single
        // gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
