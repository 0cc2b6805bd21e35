package org.obdezo.agility.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdezo.agility.view.controller.TabController;
import org.obdezo.agility.view.swiperefresh.AbsSwipeView;
import org.obdezo.agility.view.swiperefresh.SwipeListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tabClickAndPagerSwipeSelectTheTabAndTellTheListener() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout menu = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        root.addView(menu);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);

        TabController tabs = new TabController(menu, pager, null);
        List<TabController.TabInfo> infos = new ArrayList<TabController.TabInfo>();
        for (String name : new String[]{"home", "live", "account"}) {
            TabController.TabInfo info = new TabController.TabInfo(android.R.layout.simple_list_item_checked, new View(activity));
            info.setItemText(name);
            infos.add(info);
        }
        tabs.addTabs(infos);
        final List<Integer> heard = new ArrayList<Integer>();
        tabs.setOnTabChangeListener(new TabController.OnTabChangeListener() {
            @Override
            public void onTabChanged(TabController who) {
                heard.add(who.getCurrentTab());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        menu.getChildAt(2).performClick();
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(((CheckedTextView) menu.getChildAt(2)).isChecked());
        assertFalse(((CheckedTextView) menu.getChildAt(0)).isChecked());

        // a finger drags the page two thirds of its width back towards the middle tab
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 2 / 3f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, tabs.getCurrentTab());
        assertTrue(((CheckedTextView) menu.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) menu.getChildAt(2)).isChecked());
        assertEquals("[2, 1]", heard.toString());
    }

    @Test
    public void doPullRefreshingReachesOnPullDownToRefreshAfterTheDelay() {
        SwipeListView list = new SwipeListView(activity, null);
        final int[] pulls = new int[1];
        list.setOnRefreshListener(new AbsSwipeView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });

        list.doPullRefreshing(true, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, pulls[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pulls[0]);
        assertTrue(list.isRefreshing());

        list.onPullDownRefreshComplete();
        assertFalse(list.isRefreshing());
    }
}
