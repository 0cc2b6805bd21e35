/*
 * Drives MainActivity's home tab under Robolectric. setUp resets shared state through
 * MainActivityTest.prepare, starts the activity, clicks the first main menu entry and keeps the
 * home grid. The tests check the four recommended items and where each tapped item leads. They
 * also check that a pull-down sends one more "/n3_a_3" request and leaves the grid filled, whether
 * or not the portal answers. pullDown and tap feed the grid synthetic events, and the assertions
 * compare portal request counts taken before and after each pull.
 */
package com.dalnorix.pad.gxtv.view.page;

import static com.dalnorix.pad.gxtv.activity.MainActivityTest.count;
import static com.dalnorix.pad.gxtv.activity.MainActivityTest.homeGrid;
import static com.dalnorix.pad.gxtv.activity.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.Live2Activity;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.activity.MainActivityTest;
import com.dalnorix.pad.gxtv.activity.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.Device;

/**
 * Home (H1, H2): the grid of the EPG's pad_index_recom items, its pull to refresh and its taps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Days as eight digits (year, month, day); the intents' day extras are compared in this form.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // Runs before startMain, so the activity starts against freshly prepared state and request
        // counts.
        MainActivityTest.prepare();
        activity = Device.startMain();
        ((ViewGroup) activity.findViewById(R.id.menu_group_main)).getChildAt(0).performClick();
        // Gives the home page half a second of simulated time to fill its grid before the grid is
        // looked up.
        Device.idle(500);
        grid = homeGrid(activity);
    }

    @Test
    public void gridShowsTheRecommendedItemsAndPullDownRequestsThemAgain() throws Exception {
        String[] names = {"安徽卫视 黄金剧场", "湖南卫视 快乐大本营", "一周新闻回看", "专题活动"};
        assertEquals(names.length, grid.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }

        // Taken before the pull, so the wait below needs exactly one new request; two loads would
        // make it time out.
        long epgRequests = count("/n3_a_3");
        pullDown();
        assertTrue(Device.idleUntil(() -> count("/n3_a_3") == epgRequests + 1, 20000));
        Device.idle(500);
        assertEquals(names.length, grid.getCount());
        // The refresh must have ended, or the spinner would still be showing.
        assertFalse(((SwipeRefreshLayout) page(activity, HomePage.class).findViewById(R.id.list)).isRefreshing());
    }

    @Test
    public void failedPullDownKeepsTheGrid() throws Exception {
        HomePage home = page(activity, HomePage.class);
        // With the portal down the refresh request fails; the assertions below require the page to
        // keep its content and not switch to its error view.
        Device.portal.setDown(true);
        long epgRequests = count("/n3_a_3");
        pullDown();
        assertTrue(Device.idleUntil(() -> count("/n3_a_3") > epgRequests, 20000));
        // Two more seconds after the request was logged, so its failure reaches the page before
        // the views are checked.
        Device.idle(2000);

        assertEquals(View.GONE, home.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.content).getVisibility());
        assertEquals(4, grid.getCount());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.list)).isRefreshing());
    }

    @Test
    public void itemTapsOpenTheProgrammeOrTheSearchOrToast() {
        LocalDate today = LocalDate.now();
        tap(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Live2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals("安徽卫视 黄金剧场", play.getStringExtra("video_name"));
        assertEquals("ch_ahws", play.getStringExtra("video_id"));
        // Item 0 is expected to replay yesterday from 19:00:00, starting 600 s in, so start_time
        // is 600 000 ms.
        assertEquals(today.minusDays(1).format(DAY), play.getStringExtra("playback_day"));
        assertEquals("190000", play.getStringExtra("playback_time"));
        assertEquals(600 * 1000L, play.getLongExtra("start_time", -1));

        tap(2);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("新闻", search.getStringExtra("keyword"));
        // A search spans seven days: six days back through today.
        assertEquals(today.minusDays(6).format(DAY), search.getStringExtra("day_begin"));
        assertEquals(today.format(DAY), search.getStringExtra("day_end"));

        tap(3);
        // Item 3's action is not supported, so no activity starts and a toast names the action
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("not support action: show_special", ShadowToast.getTextOfLatestToast());
    }

    private void tap(int position) {
        // The child index equals the adapter position only while the grid's first visible position
        // is 0, which holds for these four items.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /**
     * A finger drags the grid's top down by 400 px and lifts; the spinner's animation, which
     * Robolectric never draws, is then ended as a drawn frame would end it.
     */
    private void pullDown() throws Exception {
        SwipeRefreshLayout list = (SwipeRefreshLayout) page(activity, HomePage.class).findViewById(R.id.list);
        long down = SystemClock.uptimeMillis();
        // The touch starts at y=10 and ends at y=410, a 400 px drag; the isRefreshing assertion
        // after ACTION_UP checks that it was long enough.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves at y=20, 50, … 410: fourteen steps of 30 px, each 30 ms further on than the last.
        for (int y = 20; y <= 410; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        assertTrue(list.isRefreshing());
        // The name is a private field of SwipeRefreshLayout; if it were absent, getDeclaredField
        // would throw NoSuchFieldException and the test would fail here.
        Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        animationEnd.setAccessible(true);
        ((Animation.AnimationListener) animationEnd.get(list)).onAnimationEnd(null);
    }
}
