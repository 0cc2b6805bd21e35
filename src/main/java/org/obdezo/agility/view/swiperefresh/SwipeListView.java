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
     * After delayMs, shows the spinner and calls onPullDownToRefresh, also before the view is
     * attached (a view's own post waits for that). smooth changes nothing.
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
