/*
 * Tests MainActivity's live tab under Robolectric at a 1280x800 landscape mdpi size. prepare
 * resets Device and records where the portal log starts. It also hooks ShadowMediaPlayer's create
 * listener, so mediaPlayer holds the most recently created player. startLive then waits for
 * auto-play or the login tip. Tests read the portal log, from logStart or from a point taken
 * mid-test, to check which functions were called and in what order, and read the player's source
 * URI through playing(). The public static helpers are also used by other tests.
 */
package com.dalnorix.pad.gxtv.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.player.LiveController;
import com.dalnorix.pad.gxtv.view.stickygrid.SideBar;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

/**
 * The live tab as MainActivity opens it, against the portal stand-in: categories, the channel
 * grid, playing a channel, time-shift, and network errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LivePageTest {
    /** The media player the app made last. */
    private static MediaPlayer mediaPlayer;
    /** Where the portal's log of this test begins. */
    private static int logStart;
    private LivePage livePage;

    /** Prepares the device; a new process starts with the auto-play still to come. */
    public static void prepare() throws Exception {
        Device.prepare();
        // Recorded after Device.prepare, so count() leaves out requests made while preparing.
        logStart = Device.portal.log().size();
        // Cleared so that startLive waits for a player created from here on, not one left from an
        // earlier test.
        mediaPlayer = null;
        // The listener overwrites mediaPlayer on each new player, so after a channel change that
        // makes a new player, playing() reads the new one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    /**
     * Starts the app, which opens on the live tab, and answers its live page once 安徽卫视 plays
     * (or, out of network, asks for a login).
     */
    public static LivePage startLive() {
        LivePage livePage = find(Device.startMain().getWindow().getDecorView(), LivePage.class);
        View login = livePage.findViewById(R.id.player_tips_login);
        // Either outcome ends the wait: a playing player when in network, or the login tip when
        // out of it; at most 30 s of idle time.
        assertTrue(Device.idleUntil(() -> mediaPlayer != null && mediaPlayer.isPlaying() || login.getVisibility() == View.VISIBLE, 30000));
        return livePage;
    }

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @Test
    public void categoriesChannelsByLetterAndAutoPlay() {
        livePage = startLive();
        List<String> tabs = new ArrayList<>();
        ViewGroup menu = livePage.findViewById(R.id.menu_group);
        for (int i = 0; i < menu.getChildCount(); i++) {
            tabs.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("全部", "华东卫视", "其他卫视", "电台", "收藏"), tabs);

        // Tab 0 is 全部 and tab 1 is 华东卫视, in the menu order checked above.
        AbsChannelListPage all = (AbsChannelListPage) livePage.tabController.getTabPage(0);
        AbsChannelListPage east = (AbsChannelListPage) livePage.tabController.getTabPage(1);
        GridView grid = all.findViewById(R.id.grid);
        assertEquals(List.of("安徽卫视", "北京卫视", "东方卫视", "湖南卫视", "江苏卫视", "浙江卫视"), names(all.adapter));
        // The second tab's list may still be loading when startLive returns, so its count is
        // polled.
        assertTrue(Device.idleUntil(() -> east.adapter.getCount() > 0, 30000));
        assertEquals(List.of("安徽卫视", "东方卫视", "江苏卫视", "浙江卫视"), names(east.adapter));
        // Channels are grouped by first letter, and cell 0 is expected to show A, for 安徽卫视.
        assertEquals("A", headerText(grid, 0));
        // Touching a letter on the side bar selects its group, so the selected cell's header text
        // shows that letter.
        touchLetter(all.findViewById(R.id.side), "J");
        assertEquals("J", headerText(grid, grid.getSelectedItemPosition()));
        touchLetter(all.findViewById(R.id.side), "A");
        assertEquals("A", headerText(grid, grid.getSelectedItemPosition()));

        assertTrue(playing().contains("/live/ch_ahws/"));
        // Startup asked for category 1000 once; each pull below adds one, giving 2 and then 3.
        assertEquals(1, count("get_media_assets_item_list", "nns_category_id=1000"));

        SwipeRefreshLayout refresh = all.findViewById(R.id.refresh_layout);
        pullDown(refresh);
        assertTrue(Device.idleUntil(() -> count("get_media_assets_item_list", "nns_category_id=1000") == 2, 20000));
        assertTrue(Device.idleUntil(() -> !refresh.isRefreshing(), 20000));
        assertEquals(6, all.adapter.getCount());
        // Refreshing the list asks for no new play URL: still only startup's single
        // apply_play_video.
        assertEquals(1, count("apply_play_video", ""));

        // a refresh that fails ends the spinner and says so; the list stays
        Device.portal.setDown(true);
        pullDown(refresh);
        assertTrue(Device.idleUntil(() -> count("get_media_assets_item_list", "nns_category_id=1000") == 3, 20000));
        assertTrue(Device.idleUntil(() -> !refresh.isRefreshing(), 20000));
        assertEquals(livePage.getContext().getString(R.string.tips_network_err), ShadowToast.getTextOfLatestToast());
        assertEquals(6, all.adapter.getCount());
    }

    @Test
    public void channelTapPlaysItsStreamWithItsPlaybill() {
        livePage = startLive();
        // Log size before the tap, so the searches below only see requests the tap caused.
        int asked = Device.portal.log().size();
        tapChannel(livePage, "湖南卫视");
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_hnws/ch_hnws_hd.m3u8") && mediaPlayer.isPlaying(), 30000));
        List<String> log = Device.portal.log().subList(asked, Device.portal.log().size());
        // Each search starts where the previous one matched, which proves the order: video info,
        // then playbill, then play URL.
        int info = indexOf(log, "get_video_info", 0);
        int playbill = indexOf(log, "get_playbill", info);
        int url = indexOf(log, "apply_play_video", playbill);
        assertTrue(info >= 0 && playbill > info && url > playbill);
        assertTrue(log.get(url).contains("nns_video_id=ch_hnws") && log.get(url).contains("nns_media_id=ch_hnws_hd"));
        // A live tap must not send a begin of 0; the time-shift test sends nns_begin=060000
        // instead.
        assertFalse(log.get(url).contains("nns_begin=0"));

        assertEquals("时移回看:湖南卫视", ((TextView) livePage.findViewById(R.id.list_title)).getText().toString());
        RecyclerView days = livePage.findViewById(R.id.list_day);
        // Seven days: six days back plus today, which is the last item and reads 今天.
        assertEquals(7, days.getAdapter().getItemCount());
        // Earlier days show as month.day, cut from characters 4–5 and 6–7 of the yyyyMMdd form.
        assertEquals(day(-6).substring(4, 6) + "." + day(-6).substring(6), text(dayView(days, 0)));
        assertEquals("今天", text(dayView(days, 6)));
        GridView times = livePage.findViewById(R.id.list_time);
        assertEquals(4, times.getCount());
        assertEquals("00:00 午夜剧场", text(times.getChildAt(0)));
        assertEquals("19:30 快乐大本营", text(times.getChildAt(3)));
    }

    @Test
    public void pastSessionPlaysTimeShiftedAndItsEndMovesOn() {
        livePage = startLive();
        tapChannel(livePage, "湖南卫视");
        // The player's own playbill refresh syncs the lists to the playing day: let it land first.
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_hnws/") && count("get_playbill", "ch_hnws") == 2, 30000));
        // Two more seconds, so the playbill sync lands and cannot overwrite the day picked next.
        Device.idle(2000);
        RecyclerView days = livePage.findViewById(R.id.list_day);
        GridView times = livePage.findViewById(R.id.list_time);
        // Position 5 is yesterday (today is 6); the chosen day shows disabled and today stays
        // enabled.
        dayView(days, 5).performClick();
        Device.idle(300);
        assertFalse(dayView(days, 5).isEnabled());
        assertTrue(dayView(days, 6).isEnabled());
        // All four sessions of a past day can be picked.
        for (int i = 0; i < 4; i++) {
            assertTrue(times.getChildAt(i).isEnabled());
        }

        // Session 1 is expected to start at 06:00:00 and last 21600 s (six hours), so the stream
        // URL carries begin=060000&time_len=21600.
        times.performItemClick(times.getChildAt(1), 1, 1);
        String shifted = "/live/ch_hnws/ch_hnws_hd.m3u8?day=" + day(-1) + "&begin=";
        assertTrue(Device.idleUntil(() -> playing().contains(shifted + "060000&time_len=21600") && mediaPlayer.isPlaying(), 30000));
        String ask = lastAsk("apply_play_video");
        assertTrue(ask.contains("nns_day=" + day(-1)) && ask.contains("nns_begin=060000"));
        assertTrue(((Checkable) times.getChildAt(1)).isChecked());

        // Seeks to one second before the media's end so playback finishes. The next session, begin
        // 120000 (06:00 plus six hours), is then expected to play and be checked.
        find(livePage, LiveController.class).seekTo(Device.MEDIA_DURATION_MS - 1000);
        assertTrue(Device.idleUntil(() -> playing().contains(shifted + "120000"), 30000));
        assertTrue(((Checkable) times.getChildAt(2)).isChecked());
    }

    @Test
    public void networkErrorOnPlayingRetriesOnTap() {
        livePage = startLive();
        // The portal goes down before the tap, so the tap's requests fail.
        Device.portal.setDown(true);
        tapChannel(livePage, "湖南卫视");
        View notNetwork = livePage.findViewById(R.id.img_not_network);
        assertTrue(Device.idleUntil(() -> notNetwork.getVisibility() == View.VISIBLE, 30000));
        // The day/time bar hides while the error shows and comes back once the retry plays.
        assertEquals(View.GONE, livePage.findViewById(R.id.rela_time_day).getVisibility());
        assertEquals("播放失败，请点击重试", text(livePage.findViewById(R.id.player_tips_txt)));

        Device.portal.setDown(false);
        // The not-network image itself is the retry button.
        notNetwork.performClick();
        assertTrue(Device.idleUntil(() -> playing().contains("/live/ch_hnws/") && mediaPlayer.isPlaying(), 30000));
        assertEquals(View.GONE, notNetwork.getVisibility());
        assertEquals(View.VISIBLE, livePage.findViewById(R.id.rela_time_day).getVisibility());
    }

    /** Taps the channel in the live tab's first category, as a finger on its cell does. */
    public static void tapChannel(LivePage livePage, String name) {
        // Only tab 0 (全部) is searched; a channel missing from it ends in the AssertionError below.
        GridView grid = livePage.tabController.getTabPage(0).findViewById(R.id.grid);
        for (int cell = 0; cell < grid.getCount(); cell++) {
            Object item = grid.getAdapter().getItem(cell);
            // Cells whose item is not a channel item are skipped.
            if (item instanceof N3ADGetMediaList.Response.Item && name.equals(((N3ADGetMediaList.Response.Item) item).name)) {
                // The grid only holds children for visible cells, so the child index is the
                // position minus the first visible position.
                grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, grid.getAdapter().getItemId(cell));
                return;
            }
        }
        throw new AssertionError(name + " is not in the grid");
    }

    /** The stream the player was last given. */
    public static String playing() {
        // Empty when no player exists yet, so contains() checks on it fail instead of throwing.
        return mediaPlayer == null ? "" : String.valueOf(shadowOf(mediaPlayer).getSourceUri());
    }

    public static MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }

    /** The query of the portal's last request for the function. */
    public static String lastAsk(String func) {
        String last = "";
        for (String line : Device.portal.log()) {
            // Keeps overwriting, so the last matching line in the whole log wins; returns empty
            // when none matches.
            last = line.contains("nns_func=" + func) ? line : last;
        }
        return last;
    }

    /** Today plus offset days, as the portal names days. */
    public static String day(int offset) {
        // For example, day(-1) is yesterday and day(0) is today, both by the JVM's clock.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The day's item in a playbill's day list. */
    public static View dayView(RecyclerView days, int position) {
        return days.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int indexOf(List<String> log, String func, int from) {
        // A from of -1, left by a failed earlier search, is clamped to 0; a -1 result then fails
        // the order assertion.
        for (int i = Math.max(from, 0); i < log.size(); i++) {
            if (log.get(i).contains("nns_func=" + func)) {
                return i;
            }
        }
        return -1;
    }

    private static String headerText(GridView grid, int cell) {
        // Converts the adapter position to a child index, as tapChannel does.
        View header = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        return find(header, TextView.class).getText().toString();
    }

    private static void pullDown(SwipeRefreshLayout view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // Lets the drag's animation run for a second before its end is signalled.
        Device.idle(1000);
        // Robolectric runs the spinner's animation but does not tell the spinner view that it
        // ended, as the frame that draws its end would; the refresh starts from there.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mCircleView"), "onAnimationEnd");
    }

    /** Touches the letter on the side bar of the 全部 tab, which lists A B D H J Z. */
    private static void touchLetter(SideBar side, String letter) {
        // The bar is split into six equal bands, one per letter, and y is the middle of the
        // letter's band. For J, at index 4, y = 4.5 × height / 6.
        float y = ("ABDHJZ".indexOf(letter) + 0.5f) * side.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Down and up at the same time and place make a single tap.
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static List<String> names(AbsChannelListPage.Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).name);
        }
        return names;
    }

    private static long count(String func, String part) {
        // Counts lines since logStart that contain both strings; an empty part matches every line
        // that contains func.
        return Device.portal.log().subList(logStart, Device.portal.log().size()).stream().filter(line -> line.contains(func) && line.contains(part)).count();
    }

    /**
     * Depth-first search in child order, checking the view before its children; returns the first
     * match, or null when none.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
