package org.obdezo.agility.view.swiperefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with pull to refresh.
 */
public class SwipeListView extends AbsSwipeView<ListView> {

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }

    /**
     * After delayMs, shows the spinner and calls onPullDownToRefresh, whether or not the view is
     * attached or laid out yet (a view's own post waits for attaching). The spinner always
     * animates in, so smooth changes nothing.
     */
    public void doPullRefreshing(boolean smooth, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefresh();
            }
        }, delayMs);
    }
}
