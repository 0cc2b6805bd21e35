/*
 * Covers SearchActivity's three behaviours. Hot keywords appear in a two-column list and are
 * copied into the search box when tapped. A search opens SearchResultActivity with the keyword. A
 * history list is kept across returns to the screen. openSearch, keywords and search are
 * package-private statics that SearchResultActivityTest also calls. History is read only after
 * historyAfterReturn cycles the activity through restart, because the screen shows saved searches
 * only when it reloads.
 */
package com.dalnorix.pad.gxtv.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.page.HomePage;
import com.dalnorix.pad.gxtv.view.page.LivePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    /** Starts the app and taps btn_search on the page of that type; the started screen is opened. */
    static ActivityController<SearchActivity> openSearch(Class<?> pageType) {
        // Clicks btn_search on every pager child of the given type, then requires that a
        // SearchActivity intent was started before building that screen from it.
        MainActivity main = Device.startMain();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pageType.isInstance(pager.getChildAt(i))) {
                pager.getChildAt(i).findViewById(R.id.btn_search).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** The keywords of a two-column keyword list as shown, row by row. */
    static List<String> keywords(ListView list) {
        List<String> words = new ArrayList<String>();
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) list.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                // Hidden cells are skipped, so a last row with one word adds one entry; only rows
                // the ListView has laid out as children are read.
                if (cells.getChildAt(i).getVisibility() == View.VISIBLE) {
                    words.add(((TextView) cells.getChildAt(i)).getText().toString());
                }
            }
        }
        return words;
    }

    /**
     * Returns the intent the click started, or null when the screen started none.
     */
    static Intent search(SearchActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.edt_search)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Back from the results screen: the search screen restarts and reloads its history. */
    private static List<String> historyAfterReturn(ActivityController<SearchActivity> controller) {
        // Takes the activity through pause, stop, restart, start and resume, the path back from a
        // started screen, then gives the reload 200 ms.
        controller.pause().stop().restart().start().resume();
        Device.idle(200);
        return keywords((ListView) controller.get().findViewById(R.id.list_history));
    }

    @Test
    public void hotWordTapFillsTheBoxAndASearchOpensTheResults() {
        SearchActivity activity = openSearch(HomePage.class).get();
        ListView hot = (ListView) activity.findViewById(R.id.list_hot);
        // Waits for the hot-word adapter to fill, then 200 ms so the rows exist as child views
        // before they are read.
        Device.idleUntil(() -> hot.getAdapter().getCount() > 0, 20000);
        Device.idle(200);
        // Six words in rows of two: row 0 holds 新闻 and 剧场, row 1 holds 快乐大本营 and 非诚勿扰, so tapping
        // row 1, cell 0 must copy 快乐大本营 into the box.
        assertEquals(Arrays.asList("新闻", "剧场", "快乐大本营", "非诚勿扰", "养生堂", "极限挑战"), keywords(hot));

        ((ViewGroup) hot.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("快乐大本营", ((TextView) activity.findViewById(R.id.edt_search)).getText().toString());

        Intent results = search(activity, "快乐大本营");
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        // The keyword travels to the results screen in the "keyword" extra.
        assertEquals("快乐大本营", results.getStringExtra("keyword"));
    }

    @Test
    public void historyKeepsTheSixNewestFirstAndClearEmptiesIt() {
        ActivityController<SearchActivity> controller = openSearch(LivePage.class);
        SearchActivity activity = controller.get();
        // An empty history leaves its container invisible rather than gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_history).getVisibility());

        // Searching 新闻 a second time moves it to the front instead of adding a duplicate, so the
        // seven searches leave six distinct words, newest first.
        for (String word : new String[]{"新闻", "剧场", "养生堂", "档案", "奔跑吧", "东方", "新闻"}) {
            search(activity, word);
        }
        assertEquals(Arrays.asList("新闻", "东方", "奔跑吧", "档案", "养生堂", "剧场"), historyAfterReturn(controller));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_history).getVisibility());

        // Clearing hides the history at once, and it stays hidden after the screen reloads it.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_history).getVisibility());
        historyAfterReturn(controller);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_history).getVisibility());
    }

    @Test
    public void blankSearchShowsTheTipAndOpensNothing() {
        ActivityController<SearchActivity> controller = openSearch(LivePage.class);
        SearchActivity activity = controller.get();

        // Whitespace only counts as blank: no intent starts, the empty-search tip shows, and
        // nothing is added to the history.
        assertNull(search(activity, "  "));
        assertEquals(activity.getString(R.string.tips_search_empty), ShadowToast.getTextOfLatestToast());
        historyAfterReturn(controller);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_history).getVisibility());
    }
}
