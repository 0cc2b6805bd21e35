/*
 * Drives MainActivity and MultiscreenActivity under Robolectric against TvServer instances from
 * Device, covering discovery and dropping of a TV, choosing a device, remote keys, the seek bar of
 * a pushed session, the polling thread, text input and pushes from the live player.
 * Device.prepare() runs before each test. Every activity built here is added to opened so tearDown
 * can destroy it. Most checks wait with Device.idleUntil, then read the TV's request log:
 * received() reads only the lines after a mark taken just before the action, so earlier requests
 * never count.
 */
package com.dalnorix.pad.gxtv.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.MultiscreenManager;
import com.dalnorix.library.dlna.multicast.MulticastServiceConfig;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.entity.N32Parent;
import com.dalnorix.pad.gxtv.view.page.HomePage;
import com.dalnorix.pad.gxtv.view.page.LivePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.TvServer;

/**
 * Jobs M1-M6: the TV stand-in found on the network, the remote screen, its keys, the play state and
 * seek, text to the TV, and the push from the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MultiscreenTest {

    /**
     * The name the tests expect Device.tv to have, both in the device list and at the end of the
     * remote's device button label.
     */
    private static final String TV_NAME = "客厅电视";
    /**
     * Controllers of every activity this test built; tearDown takes each one down in the order it
     * was added.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @After
    public void tearDown() {
        // The remote's polling thread runs until onDestroy.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tvIsFoundAndDroppedWhenSilent() {
        MainActivity main = Device.startMain();
        // Discovery works over multicast, so this waits up to 20 s for the TV to show up in the
        // manager's device list.
        assertTrue(Device.idleUntil(() -> listed(Device.tv), 20000));
        assertEquals(TV_NAME, device(Device.tv).getDeviceName());

        // With its alive packets stopped, the TV is dropped from the list; the finally block
        // restarts them even when an assertion fails, so later tests still find the TV.
        Device.tv.stopAlive();
        try {
            // MulticastService drops a device 10-20 s after its last alive packet.
            assertTrue(Device.idleUntil(() -> devices().isEmpty(), 40000));
            MultiscreenActivity remote = openRemote(main, LivePage.class);
            // Once no device is left, the label shows the no-device text, and a key press then
            // gives the no-target toast instead of sending anything.
            assertTrue(Device.idleUntil(() -> label(remote).equals(remote.getString(R.string.txt_multi_err_no_device)), 20000));
            remote.findViewById(R.id.btn_contorl_up).performClick();
            assertEquals(remote.getString(R.string.txt_multi_err_target), ShadowToast.getTextOfLatestToast());
        } finally {
            Device.tv.startAlive();
        }
        // Once alive packets resume, the TV must be listed again.
        assertTrue(Device.idleUntil(() -> listed(Device.tv), 20000));
    }

    @Test
    public void remoteSelectsTvShowsItsNameAndChoosesAnother() throws Exception {
        MultiscreenActivity remote = openRemote(Device.startMain(), HomePage.class);
        assertTrue(Device.idleUntil(() -> label(remote).endsWith(TV_NAME), 20000));
        // No device was picked by hand, so the remote has chosen Device.tv by itself, and the
        // manager's current device is now that TV.
        assertEquals(Device.tv.address(), MultiscreenManager.getInstance(App.instance).getCurrentDevice().getCtrlAddress());

        // The list is open when a second TV appears: the 5 s refresh shows it there.
        remote.findViewById(R.id.btn_devices).performClick();
        // The popup that btn_devices just opened; its content view is the device ListView.
        ListView list = (ListView) latestPopup().getContentView();
        TvServer bedroom = TvServer.start("卧室电视", MulticastServiceConfig.MULTICAST_PORT);
        try {
            // The manager must list the new TV, the ListView must have caught up with its adapter,
            // and the row must be present before it is clicked.
            assertTrue(Device.idleUntil(() -> listed(bedroom) && list.getCount() == list.getAdapter().getCount()
                    && rowOf(list, "卧室电视") >= 0, 20000));
            int row = rowOf(list, "卧室电视");
            // The clicked row's view is built by the adapter itself, with the row index given as
            // both position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // The label is the txt_multi_target prefix followed by the chosen device's name, and
            // the manager's current device switches to the second TV.
            assertEquals(remote.getString(R.string.txt_multi_target) + "卧室电视", label(remote));
            assertEquals(bedroom.address(), MultiscreenManager.getInstance(App.instance).getCurrentDevice().getCtrlAddress());

            // Once the click has been handled, the refresh icon must show again and the progress
            // indicator must be hidden.
            remote.findViewById(R.id.img_refresh).performClick();
            assertEquals(View.VISIBLE, remote.findViewById(R.id.img_refresh).getVisibility());
            assertEquals(View.GONE, remote.findViewById(R.id.img_progress).getVisibility());
        } finally {
            // Stopped even when an assertion fails, so the second TV does not outlive this test.
            bedroom.stop();
        }
    }

    @Test
    public void keysReachTvAsVirtualKeys() {
        MultiscreenActivity remote = openRemote(Device.startMain(), LivePage.class);
        assertTrue(Device.idleUntil(() -> label(remote).endsWith(TV_NAME), 20000));
        // The log size before the clicks, so received() sees only the requests these clicks cause.
        int mark = Device.tv.log().size();
        int[] buttons = {R.id.btn_contorl_up, R.id.btn_contorl_down, R.id.btn_contorl_left, R.id.btn_contorl_right,
                R.id.btn_contorl_ok, R.id.btn_contorl_menu, R.id.btn_contorl_back};
        // The keys are listed in the same order as the buttons: menu is sent as VK_HOMEPAGE and
        // back as VK_RETURN.
        String[] keys = {"VK_UP", "VK_DOWN", "VK_LEFT", "VK_RIGHT", "VK_ENTER", "VK_HOMEPAGE", "VK_RETURN"};
        for (int button : buttons) {
            remote.findViewById(button).performClick();
        }
        assertTrue(Device.idleUntil(() -> received(mark, "v_key").size() == keys.length, 20000));
        List<String> got = new ArrayList<>();
        for (Map<String, String> request : received(mark, "v_key")) {
            got.add(request.get("key"));
        }
        // Compared as sets, so the order in which requests arrive does not matter; the earlier
        // size check already demands exactly seven requests.
        assertEquals(new HashSet<>(Arrays.asList(keys)), new HashSet<>(got));
    }

    @Test
    public void pushedPastSessionFillsSeekBarAndDragSeeksTv() {
        MainActivity main = Device.startMain();
        // Day index 5 is the day before today, because 6 is today; the returned day is in yyyyMMdd
        // form.
        String yesterday = playPastSession(main, 5);
        int mark = Device.tv.log().size();
        pushTo(main, Device.tv);
        assertTrue(Device.idleUntil(() -> received(mark, "play_video").size() == 1, 20000));
        Map<String, String> push = received(mark, "play_video").get(0);
        // A past session is pushed with type "voda", while a live channel is pushed with "live".
        assertEquals("voda", push.get("type"));
        assertEquals("ch_ahws", push.get("video_id"));
        assertEquals("svc_ch_ahws", push.get("service_id"));
        assertEquals(yesterday, push.get("day"));

        // After a push, the player starts the remote screen; open() checks that the intent targets
        // MultiscreenActivity.
        Intent forwarded = shadowOf(main).getNextStartedActivity();
        MultiscreenActivity remote = open(MultiscreenActivity.class, forwarded);
        SeekBar seeker = (SeekBar) remote.findViewById(R.id.seeker_progress);
        // The seek bar counts whole seconds, so its max is the media length in ms divided by 1000;
        // 600000 ms, for example, gives 600.
        int length = (int) (Device.MEDIA_DURATION_MS / 1000);
        assertTrue(Device.idleUntil(() -> seeker.isEnabled() && seeker.getMax() == length, 20000));

        drag(seeker, 0.5f);
        int target = seeker.getProgress();
        // Touch positions do not map exactly onto progress, so any value between a quarter and
        // three quarters of the length passes.
        assertTrue(target > length / 4 && target < length * 3 / 4);
        assertTrue(Device.idleUntil(() -> received(mark, "seek").size() == 1, 20000));
        // The TV receives the new position as seek_time, written as the seek bar's progress in
        // seconds.
        assertEquals(String.valueOf(target), received(mark, "seek").get(0).get("seek_time"));
    }

    @Test
    public void leavingAndReturningKeepsOnePollingThread() {
        MainActivity main = Device.startMain();
        // earlier remote screens' threads end within one 2 s sleep of their onDestroy
        assertTrue(Device.idleUntil(() -> pollers() == 0, 10000));
        page(main, LivePage.class).findViewById(R.id.btn_multi).performClick();
        // Built here rather than through open() because the loop below needs the controller
        // itself; it still goes into opened so tearDown destroys it.
        ActivityController<MultiscreenActivity> remote = Robolectric.buildActivity(MultiscreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        opened.add(remote);
        for (int i = 0; i < 2; i++) {
            // Two full pause, stop, restart, start and resume cycles; each resume could start
            // another poller, so exactly one must be alive afterwards.
            remote.pause().stop().restart().start().resume();
        }
        assertTrue(Device.idleUntil(() -> pollers() == 1, 10000));
        // A further 500 ms idle and a second count, so a thread that starts late would still be
        // caught.
        Device.idle(500);
        assertEquals(1, pollers());
    }

    @Test
    public void textReachesTvAndBlankTextIsRefused() {
        MultiscreenActivity remote = openRemote(Device.startMain(), LivePage.class);
        assertTrue(Device.idleUntil(() -> label(remote).endsWith(TV_NAME), 20000));
        remote.findViewById(R.id.btn_contorl_keyboard).performClick();
        MultiscreenInputActivity input = open(MultiscreenInputActivity.class, shadowOf(remote).getNextStartedActivity());
        EditText content = (EditText) input.findViewById(R.id.edit_content);

        // Text made only of spaces is refused with the content-error toast, and nothing is sent.
        content.setText("   ");
        input.findViewById(R.id.btn_send).performClick();
        assertEquals(input.getString(R.string.txt_multi_err_content), ShadowToast.getTextOfLatestToast());

        // The screen probes the TV's control address on opening; text_show goes there.
        assertTrue(Device.idleUntil(() -> Device.tv.address().equals(N32Parent.getCtrlIp()), 20000));
        int mark = Device.tv.log().size();
        content.setText("晚饭好了");
        input.findViewById(R.id.btn_send).performClick();
        // The edit box is cleared once the send has finished, so an empty box is what the test
        // waits for.
        assertTrue(Device.idleUntil(() -> content.getText().length() == 0, 20000));
        assertEquals("晚饭好了", received(mark, "text_show").get(0).get("text"));
    }

    @Test
    public void pushSendsPlayingChannelAndRefusesDaysOlderThanThree() {
        MainActivity main = Device.startMain();
        waitForPlayer(main);
        int mark = Device.tv.log().size();
        pushTo(main, Device.tv);
        assertTrue(Device.idleUntil(() -> received(mark, "play_video").size() == 1, 20000));
        assertEquals("live", received(mark, "play_video").get(0).get("type"));
        assertEquals("ch_ahws", received(mark, "play_video").get(0).get("video_id"));

        // Day index 3 is three days before today; pushing that session is refused with a toast.
        playPastSession(main, 3);
        int afterLive = Device.tv.log().size();
        pushTo(main, Device.tv);
        // A refusal makes no request the test could wait for, so it idles for a fixed second and
        // then checks that nothing arrived.
        Device.idle(1000);
        assertEquals("只能推送三天以内的片源哟！", ShadowToast.getTextOfLatestToast());
        assertTrue(received(afterLive, "play_video").isEmpty());
    }

    @Test
    public void pushRightAfterAChannelSwitchSendsTheNewChannel() {
        MainActivity main = Device.startMain();
        waitForPlayer(main);
        page(main, LivePage.class).findViewById(R.id.player_btn_channel).performClick();
        ListView channels = latestPopup().getContentView().findViewById(R.id.channel_list);
        // The list must show all 6 channels before a row is clicked.
        assertTrue(Device.idleUntil(() -> channels.getChildCount() == 6, 30000));
        int mark = Device.tv.log().size();
        // the push goes before the new channel's video info has come
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        pushTo(main, Device.tv);
        assertTrue(Device.idleUntil(() -> received(mark, "play_video").size() == 1, 20000));
        assertEquals("live", received(mark, "play_video").get(0).get("type"));
        // The push must carry the channel picked at row 1, not ch_ahws, which was playing before.
        assertEquals("ch_bjws", received(mark, "play_video").get(0).get("video_id"));
    }

    // ---- helpers ----

    private static List<DeviceInfo> devices() {
        List<DeviceInfo> list = MultiscreenManager.getInstance(App.instance).getMulticastDevices();
        // The copy is made under the list's own lock, so callers work on a snapshot while
        // discovery keeps adding and dropping devices.
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static DeviceInfo device(TvServer tv) {
        for (DeviceInfo info : devices()) {
            // Devices are matched by control address, not by name.
            if (tv.address().equals(info.getCtrlAddress())) {
                return info;
            }
        }
        // null when the manager does not list the TV.
        return null;
    }

    private static boolean listed(TvServer tv) {
        return device(tv) != null;
    }

    private static String label(MultiscreenActivity remote) {
        return ((Button) remote.findViewById(R.id.btn_devices)).getText().toString();
    }

    /** The parameters of each request the TV got with the given command since its log had mark lines. */
    private static List<Map<String, String>> received(int mark, String command) {
        List<Map<String, String>> requests = new ArrayList<>();
        List<String> log = Device.tv.log();
        // Only log lines from mark onward count. A line matches when it is the command alone or
        // the command followed by a space; for example "seek seek_time=900" becomes
        // {seek_time=900}. Pairs with no '=', or with '=' as their first character, are skipped.
        for (String line : log.subList(mark, log.size())) {
            if (line.equals(command) || line.startsWith(command + " ")) {
                Map<String, String> params = new HashMap<>();
                for (String pair : line.substring(command.length()).trim().split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        params.put(pair.substring(0, equals), pair.substring(equals + 1));
                    }
                }
                requests.add(params);
            }
        }
        return requests;
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the intent starts some other activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // A 200 ms idle gives the new screen's first background work a chance to run before the
        // test uses it.
        Device.idle(200);
        return controller.get();
    }

    /** Taps btn_multi in the action bar of the given page of MainActivity and opens the remote. */
    private MultiscreenActivity openRemote(MainActivity main, Class<? extends View> pageType) {
        page(main, pageType).findViewById(R.id.btn_multi).performClick();
        return open(MultiscreenActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static View page(MainActivity main, Class<? extends View> type) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found by type among the pager's current children, so a page the pager has
            // not attached cannot be found.
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The remote screens' status-polling threads now alive. */
    private static long pollers() {
        // Counts live threads whose frame just above the thread's entry point belongs to a nested
        // or anonymous class of MultiscreenActivity, which is where a Runnable it started is
        // running.
        return Thread.getAllStackTraces().values().stream().filter(stack -> stack.length >= 2
                && stack[stack.length - 2].getClassName().startsWith(MultiscreenActivity.class.getName() + "$")).count();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row of the named device in the list, -1 when it has none. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceInfo) list.getAdapter().getItem(i)).getDeviceName())) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the first session of the day at dayIndex (6 is today) on the live page; returns its day. */
    private static String playPastSession(MainActivity main, int dayIndex) {
        View live = page(main, LivePage.class);
        RecyclerView days = (RecyclerView) live.findViewById(R.id.list_day);
        waitForPlayer(main);
        days.findViewHolderForAdapterPosition(dayIndex).itemView.performClick();
        GridView sessions = (GridView) live.findViewById(R.id.list_time);
        Device.idle(200);
        int mark = Device.portal.log().size();
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        // The day comes from the wall clock: index 5 gives now minus one day and index 3 gives now
        // minus three days, formatted as yyyyMMdd.
        String day = new SimpleDateFormat("yyyyMMdd").format(
                new Date(System.currentTimeMillis() - (6 - dayIndex) * 86400000L));
        // Waits for the portal to log an apply_play_video request for that day after the mark,
        // then idles 2 s so playback can start.
        assertTrue(Device.idleUntil(() -> Device.portal.log().subList(mark, Device.portal.log().size()).stream().anyMatch(
                line -> line.contains("apply_play_video") && line.contains(day)), 20000));
        Device.idle(2000);
        return day;
    }

    /** Waits until the live page's player has started a stream and knows its length. */
    private static void waitForPlayer(MainActivity main) {
        TextView length = (TextView) page(main, LivePage.class).findViewById(R.id.player_txt_all_time);
        String none = main.getString(R.string.player_default_time);
        // The length text keeps its default value until a stream has started and its length is
        // known.
        assertTrue(Device.idleUntil(() -> !length.getText().toString().equals(none), 20000));
        Device.idle(1000);
    }

    /** The player's push button, then the TV's row in the device list. */
    private static void pushTo(MainActivity main, TvServer tv) {
        page(main, LivePage.class).findViewById(R.id.player_btn_mulit).performClick();
        ListView list = (ListView) latestPopup().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The TV's row is found by control address; if no row matches, the test fails.
            if (tv.address().equals(((DeviceInfo) list.getAdapter().getItem(i)).getCtrlAddress())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("TV not in the player's device list");
    }

    /** A finger down, a move and up at the given fraction of the bar's track. */
    private static void drag(SeekBar bar, float fraction) {
        // x is in the bar's own coordinates: the left padding plus the given fraction of the
        // track. For example, width 400, paddings 20 and 20 and fraction 0.5 give 20 + 360 × 0.5 =
        // 200.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The finger goes down 40 px left of the target, so the move that follows is a real drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
