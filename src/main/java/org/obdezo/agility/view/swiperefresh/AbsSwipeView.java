package org.obdezo.agility.view.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list or grid inside a SwipeRefreshLayout: pulling the top down asks for a refresh, scrolling
 * to the last item asks for more while there is more data. Each ask lasts until its complete call.
 */
public abstract class AbsSwipeView<T extends AbsListView> extends SwipeRefreshLayout {

    protected final T listView;
    private OnRefreshListener onRefreshListener;
    private boolean hasMoreData = true;
    private boolean isPullingUp = false;

    protected AbsSwipeView(Context context, AttributeSet attrs, T listView) {
        super(context, attrs);
        this.listView = listView;
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) onRefreshListener.onPullDownToRefresh();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (hasMoreData && !isPullingUp && onRefreshListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isPullingUp = true;
                    onRefreshListener.onPullUpToRefresh();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Positions are the adapter's (the list has no header rows).
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * The plain look: no cache colour, no overscroll glow (the pull shows the spinner), the
     * spinner in the holo colours.
     */
    public void setNormalStyle() {
        listView.setCacheColorHint(0);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    /**
     * Without more data, reaching the last item asks for nothing.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Asks the listener for a refresh as a pull would, showing the spinner.
     */
    protected void startPullDownRefresh() {
        setRefreshing(true);
        if (onRefreshListener != null) onRefreshListener.onPullDownToRefresh();
    }

    public void onPullDownRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * The spinner shows no update time, so this ends the refresh like onPullDownRefreshComplete.
     */
    public void onPullDownRefreshCompleteAndUpdateTime() {
        onPullDownRefreshComplete();
    }

    public void onPullUpRefreshComplete() {
        isPullingUp = false;
    }

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }
}
