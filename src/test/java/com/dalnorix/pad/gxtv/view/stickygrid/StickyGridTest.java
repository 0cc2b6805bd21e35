package com.dalnorix.pad.gxtv.view.stickygrid;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickyGridTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sideBarReportsTheTouchedLetter() {
        SideBar side = new SideBar(activity, null);
        side.resetSideBarContent(new String[]{"A", "B", "C"});
        side.layout(0, 0, 30, 300);
        final List<String> heard = new ArrayList<String>();
        side.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                heard.add(s);
            }
        });

        touch(side, MotionEvent.ACTION_DOWN, 15, 150);
        touch(side, MotionEvent.ACTION_MOVE, 15, 160);
        touch(side, MotionEvent.ACTION_MOVE, 15, 290);
        touch(side, MotionEvent.ACTION_UP, 15, 290);

        assertEquals("[B, C]", heard.toString());
    }

    /**
     * Items grouped by their first letter; the header shows that letter.
     */
    private static class LetterAdapter extends ArrayAdapter<String> implements StickyGridHeadersSimpleAdapter {

        LetterAdapter(Activity activity, String... items) {
            super(activity, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).charAt(0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            header.setText(getItem(position).substring(0, 1));
            return header;
        }
    }

    /** A grid of eight lettered items on screen, laid out. */
    private StickyGridHeadersGridView shownGrid() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity, null);
        grid.setNumColumns(2);
        grid.setAdapter(new LetterAdapter(activity, "A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4"));
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void gridPulledPastItsTopReturnsWhenAParentTakesTheGesture() {
        StickyGridHeadersGridView grid = shownGrid();
        int top = grid.getTop();
        touch(grid, MotionEvent.ACTION_DOWN, 100, 50);
        for (int y = 80; y <= 350; y += 30) {
            touch(grid, MotionEvent.ACTION_MOVE, 100, y);
        }
        assertTrue(grid.getTop() > top);

        touch(grid, MotionEvent.ACTION_CANCEL, 100, 350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(top, grid.getTop());
    }

    @Test
    public void swipeToHoldStopsAtAHoldThatIsNoMultipleOfItsStep() {
        StickyGridHeadersGridView grid = shownGrid();
        int top = grid.getTop();
        grid.setNeedHold(25, 0);
        grid.doSwipeToHold(true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(top + 25, grid.getTop());
        assertTrue(grid.isHold());
    }

    @Test
    public void gridTapsReportTheAdaptersPositionsUnderLetterHeaders() {
        final LetterAdapter adapter = new LetterAdapter(activity, "A1", "A2", "A3", "B1");
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity, null);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        final List<String> clicked = new ArrayList<String>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(adapter.getItem(position));
            }
        });
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        // rows: [A][ ], [A1][A2], [A3][ ], [B][ ], [B1][ ]
        assertEquals(10, grid.getChildCount());
        assertEquals("B", ((TextView) ((ViewGroup) grid.getChildAt(6)).getChildAt(0)).getText().toString());
        for (int cell : new int[]{3, 8, 6, 5}) {
            View view = grid.getChildAt(cell);
            float x = view.getLeft() + view.getWidth() / 2f;
            float y = view.getTop() + view.getHeight() / 2f;
            touch(grid, MotionEvent.ACTION_DOWN, x, y);
            touch(grid, MotionEvent.ACTION_UP, x, y);
            // the grid clicks once the pressed state has shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        // the header and the filler cell report nothing
        assertEquals("[A2, B1]", clicked.toString());
    }
}
