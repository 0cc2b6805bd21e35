/*
 * Starts MainActivity against the Device portal and checks how the app starts. The tests cover the
 * splash and its version, the boot ad saved on one run and shown on the next, and pages filled
 * from the portal or showing a retry. They also cover tab switching that pauses and resumes live
 * play, the double back press, and the helper calls the app logs. Each test runs prepare first,
 * which also marks where its requests begin in the portal's log, so count and requested see only
 * that test's traffic.
 */
package com.dalnorix.pad.gxtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.module.DownloadManager;
import com.dalnorix.pad.gxtv.multiscreen.MultiscreenActivity;
import com.dalnorix.pad.gxtv.view.page.AccountPage;
import com.dalnorix.pad.gxtv.view.page.ActionBarPage;
import com.dalnorix.pad.gxtv.view.page.DiscoveryPage;
import com.dalnorix.pad.gxtv.view.page.HomePage;
import com.dalnorix.pad.gxtv.view.page.LivePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdezo.agility.util.BaseUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import standin.Device;

/**
 * The start and the shell (S1-S6), driven from MainActivity as StartApp starts it, against the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The four page types checked in each loop below.
     */
    private static final List<Class<? extends ActionBarPage>> PAGES =
            Arrays.asList(HomePage.class, LivePage.class, DiscoveryPage.class, AccountPage.class);

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /** The portal's log lines before this run's; the portal serves the whole JVM. */
    private static int logStart;

    /**
     * Static so a test can start a second run after an exit; calling it again moves logStart
     * forward so count ignores the first run's requests.
     */
    public static void prepare() throws Exception {
        Device.prepare();
        logStart = Device.portal.log().size();
    }

    @Test
    public void startShowsSplashWithVersionThenFillsEveryPage() {
        // Built directly rather than with Device.startMain, so the splash can be read before any
        // looper time passes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView version = (TextView) activity.findViewById(R.id.splash).findViewById(R.id.version);
        assertEquals(activity.getString(R.string.txt_version, BaseUtils.getVersion(activity)), version.getText().toString());

        // Waits for the base parameters, then 9000 more ms of looper time so the splash has gone
        // and every page has loaded.
        assertTrue(Device.idleUntil(() -> BaseParamsProvider.getInstance().isReady(), 20000));
        Device.idle(9000);

        assertNull(activity.findViewById(R.id.splash));
        assertTrue(App.isInNet);
        // Each page must have swapped its progress indicator for its content.
        for (Class<? extends ActionBarPage> type : PAGES) {
            ActionBarPage page = page(activity, type);
            assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
        }
        assertEquals(4, homeGrid(activity).getCount());
        // The home grid holds four items and the collection list was requested during this run.
        assertTrue(requested("get_collect_list"));
    }

    @Test
    public void outOfNetworkStartUsesThePortalOutside() {
        // With the in-network check refused, the app marks itself out of network but still fills
        // the home grid with four items.
        Device.portal.setInNetRefused(true);
        MainActivity activity = Device.startMain();

        assertFalse(App.isInNet);
        assertEquals(4, homeGrid(activity).getCount());
    }

    @Test
    public void portalDownShowsRetryOnEveryPageAndRetryFillsThem() {
        Device.portal.setDown(true);
        // With the portal down, each page shows the network error text; isShown also requires
        // every ancestor to be visible.
        MainActivity activity = Device.startMain();
        for (Class<? extends ActionBarPage> type : PAGES) {
            TextView error = (TextView) page(activity, type).findViewById(R.id.error);
            assertTrue(type.getSimpleName(), error.isShown());
            assertEquals(activity.getString(R.string.tips_network_err), error.getText().toString());
        }

        Device.portal.setDown(false);
        // A single retry on the home page's error view must refill all four pages once the portal
        // is back; the extra second lets the other pages finish after the home grid.
        page(activity, HomePage.class).findViewById(R.id.error).performClick();
        assertTrue(Device.idleUntil(() -> homeGrid(activity).getCount() == 4, 20000));
        Device.idle(1000);
        for (Class<? extends ActionBarPage> type : PAGES) {
            ActionBarPage page = page(activity, type);
            assertFalse(type.getSimpleName(), page.findViewById(R.id.error).isShown());
            assertEquals(type.getSimpleName(), View.VISIBLE, page.findViewById(R.id.content).getVisibility());
        }
    }

    @Test
    public void tabsOpenOnLiveAndLeavingLivePausesItsPlayer() {
        MainActivity activity = Device.startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.menu_group_main);
        CheckBox playing = (CheckBox) page(activity, LivePage.class).findViewById(R.id.player_chk_state);
        // The pager opens on index 1, the live tab, and its player state box shows playing.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(playing.isChecked());

        // Moving to each other tab selects it and unchecks the live page's playing box; returning
        // to index 1 checks it again.
        for (int index : new int[]{0, 2, 3}) {
            tabs.getChildAt(index).performClick();
            Device.idle(500);
            assertEquals(index, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(index).isSelected());
            assertFalse(playing.isChecked());
        }
        tabs.getChildAt(1).performClick();
        Device.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(playing.isChecked());
    }

    @Test
    public void backOnceHintsAndTwiceWithinASecondExits() throws Exception {
        MainActivity activity = Device.startMain();

        // the hint shows at once, within the second that a press to exit has
        activity.onBackPressed();
        // 100 ms lets the hint toast post while staying inside the one-second window.
        Device.idle(100);
        assertEquals(activity.getString(R.string.tips_app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the rule reads the wall clock: a press more than a second later hints again
        Thread.sleep(1100);
        // Resetting the toast record before the pair of presses lets the end of the test check
        // only what those two presses leave behind.
        ShadowToast.reset();
        activity.onBackPressed();
        // The second press within a second finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Device.idle(1200);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bootAdIsSavedAndShownOnTheNextStart() throws Exception {
        // The saved ad counts as whole only once it reaches the length of stubs/placeholder.png.
        long size = new File("stubs/placeholder.png").length();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first run downloads the start ad under the pad_app_start_ad key after asking the
        // portal for that ad position.
        assertTrue(Device.idleUntil(() -> adFile() != null && adFile().length() == size, 20000));
        assertTrue(requested("nns_func=get_ad_info_by_ad_pos") && requested("nns_ad_pos_id=pad_app_start_ad"));
        exit(first);

        // A second start in the same JVM; prepare moves the log mark so the image fetch counted
        // below belongs to this run.
        prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // this start fetches the ad again: wait until its file is whole before the splash looks
        assertTrue(Device.idleUntil(() -> count("/img/ad_start") == 1 && adFile() != null && adFile().length() == size, 20000));
        // The splash is still up 4200 ms after the file is whole and showing the saved image, and
        // it is gone 4000 ms later.
        Device.idle(4200);
        ImageView image = (ImageView) activity.findViewById(R.id.splash).findViewById(R.id.image);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Device.idle(4000);
        assertNull(activity.findViewById(R.id.splash));
    }

    @Test
    public void withoutAnAdTheSplashGoesAfterFourSeconds() {
        Device.portal.setDown(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no ad the splash is still present at 3800 ms and gone by 4200 ms.
        Device.idle(3800);
        assertNotNull(activity.findViewById(R.id.splash));
        Device.idle(400);
        assertNull(activity.findViewById(R.id.splash));
    }

    @Test
    public void updatePushAndAnalyticsAreCalled() {
        MainActivity activity = Device.startMain();

        // ShadowLog keeps log lines per tag; the update check must carry the app's version, and
        // the push helper must see onCreate, onStart and onResume.
        assertTrue(logged("AutoUpdateHelper", m -> m.startsWith("checkAutoUpdate") && m.endsWith("version=" + BaseUtils.getVersion(activity))));
        for (String call : new String[]{"onCreate", "onStart", "onResume"}) {
            assertTrue(call, logged("MessagePushHelper", m -> m.startsWith(call)));
        }
        assertTrue(logged("ChannelAnalyzeHelper", m -> m.startsWith("onCreate")));
        assertTrue(logged("ChannelAnalyzeHelper", m -> m.startsWith("onResume")));
    }

    @Test
    public void searchAndMultiscreenButtonsOpenTheirScreens() {
        MainActivity activity = Device.startMain();
        // Each getNextStartedActivity call removes the intent it returns, so the second assertion
        // sees the multiscreen intent rather than the search one.
        for (Class<? extends ActionBarPage> type : Arrays.asList(HomePage.class, LivePage.class)) {
            ActionBarPage page = page(activity, type);
            page.findViewById(R.id.btn_search).performClick();
            assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            page.findViewById(R.id.btn_multi).performClick();
            assertEquals(MultiscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Ends a run as the user leaves, once the auto-played channel has started. */
    public static void exit(ActivityController<MainActivity> run) {
        // Polls up to 20 s for apply_play_video in this run's log, then lets 2000 ms more pass
        // before pausing, stopping and destroying the activity in lifecycle order.
        assertTrue(Device.idleUntil(() -> requested("apply_play_video"), 20000));
        Device.idle(2000);
        run.pause().stop().destroy();
    }

    /**
     * Looks only at the pager's direct children and returns the first instance of type, so it
     * finds a page only while the pager holds its view; otherwise the test fails naming the type.
     */
    public static <T extends ActionBarPage> T page(MainActivity activity, Class<T> type) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The grid inside the home page's SwipeGridView. */
    public static GridView homeGrid(MainActivity activity) {
        // Returns the first GridView among the list view's direct children; a missing grid fails
        // the test.
        ViewGroup list = (ViewGroup) page(activity, HomePage.class).findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GridView) {
                return (GridView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no grid");
    }

    public static boolean requested(String part) {
        return count(part) > 0;
    }

    /** How many of this run's portal requests hold the text. */
    public static long count(String part) {
        List<String> log = Device.portal.log();
        // Only entries from logStart on are counted, and a line counts once however often the text
        // appears in it; for example count("/img/ad_start") is 1 after a single fetch of the start
        // ad in this run.
        return log.subList(logStart, log.size()).stream().filter(line -> line.contains(part)).count();
    }

    /**
     * Null when no file is stored under the start-ad key, which the polling conditions above check
     * before reading its length.
     */
    private static File adFile() {
        return DownloadManager.getInstance().contains("pad_app_start_ad");
    }

    /**
     * True when any line logged under the tag has a message the predicate accepts.
     */
    private static boolean logged(String tag, Predicate<String> message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.test(item.msg));
    }
}
