/*
 * Runs searches from the live tab's search screen and checks what SearchResultActivity shows. A
 * match shows one row per session with its channel and air time, plus a count line. No match shows
 * a no-result tip, and a down portal shows a network tip. searchFor sets the activity and list
 * fields each test reads, after waiting until the count line has text. Tapping a row must start
 * Live2Activity with the channel id and the session's day and time as extras.
 */
package com.dalnorix.pad.gxtv.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.page.LivePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SearchResultActivityTest {

    /**
     * Set by searchFor or by the test itself; each test builds its own screen.
     */
    private SearchResultActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    /** Searches the text from the live tab's search screen and waits for the results screen to answer. */
    private void searchFor(String text) {
        SearchActivity search = SearchActivityTest.openSearch(LivePage.class).get();
        Intent intent = SearchActivityTest.search(search, text);
        activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The results ListView is a direct child of the R.id.list container; the last such child
        // found is kept.
        ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.list);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ListView) {
                list = (ListView) swipe.getChildAt(i);
            }
        }
        // The first 600 ms passes before polling the count line, and the last 200 ms lets the rows
        // lay out before they are read.
        Device.idle(600);
        assertTrue(Device.idleUntil(() -> ((TextView) activity.findViewById(R.id.txt_search_result)).length() > 0, 20000));
        Device.idle(200);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsListTheSessionsOfTheSevenDaysAndATapPlaysOne() {
        searchFor("快乐大本营");

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is flattened to name|desc|date so the whole list compares in one assertion.
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.desc) + "|" + text(row, R.id.date));
        }
        List<String> expected = new ArrayList<String>();
        // Sessions run oldest first: daysAgo 6 gives the first row and 0 the last, each at 19:30.
        for (int daysAgo = 6; daysAgo >= 0; daysAgo--) {
            expected.add("快乐大本营|湖南卫视|" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM月dd日")) + " 19:30");
        }
        assertEquals(expected, rows);
        assertEquals("搜索到7条结果", ((TextView) activity.findViewById(R.id.txt_search_result)).getText().toString());

        // Position 2 is the third row, whose session is 6 - 2 = 4 days ago; its day goes out as
        // yyyyMMdd and its time as 193000.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Live2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals("ch_hnws", play.getStringExtra("video_id"));
        assertEquals(LocalDate.now().minusDays(4).format(DateTimeFormatter.BASIC_ISO_DATE), play.getStringExtra("playback_day"));
        assertEquals("193000", play.getStringExtra("playback_time"));
    }

    @Test
    public void noMatchShowsTheNoResultTip() {
        searchFor("没有这个节目");

        TextView tips = (TextView) activity.findViewById(R.id.no_result_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(activity.getString(R.string.tips_no_search_result), tips.getText().toString());
        // With no match the list container is gone and only the tip shows.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void portalDownShowsTheNetworkTip() {
        SearchActivity search = SearchActivityTest.openSearch(LivePage.class).get();
        // The portal goes down after the search screen opened, so only the results request fails.
        Device.portal.setDown(true);
        Intent intent = SearchActivityTest.search(search, "新闻");
        activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TextView tips = (TextView) activity.findViewById(R.id.no_result_tips);
        Device.idle(600);
        assertTrue(Device.idleUntil(() -> tips.getVisibility() == View.VISIBLE, 20000));

        // The network tip has no text; its bottom compound drawable, index 3 in left, top, right,
        // bottom order, must come from ic_error_network.
        assertEquals("", tips.getText().toString());
        Drawable bottom = tips.getCompoundDrawables()[3];
        assertEquals(R.mipmap.ic_error_network, shadowOf(bottom).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }
}
