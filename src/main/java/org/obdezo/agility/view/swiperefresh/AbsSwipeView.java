package org.obdezo.agility.view.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list or grid inside a SwipeRefreshLayout: pulling the top down asks for a refresh, which lasts
 * until onPullDownRefreshComplete. Its callers load no more on reaching the end, so it never asks
 * for more (onPullUpToRefresh).
 */
public abstract class AbsSwipeView<T extends AbsListView> extends SwipeRefreshLayout {

    protected final T listView;
    private OnRefreshListener onRefreshListener;

    protected AbsSwipeView(Context context, AttributeSet attrs, T listView) {
        super(context, attrs);
        this.listView = listView;
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onPullDownToRefresh();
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
     * The plain look: no cache colour, no overscroll glow (the pull shows the spinner).
     */
    public void setNormalStyle() {
        listView.setCacheColorHint(0);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Nothing loads on reaching the end, so this changes nothing.
     */
    public void setHasMoreData(boolean hasMoreData) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Asks the listener for a refresh as a pull would, showing the spinner.
     */
    protected void startPullDownRefresh() {
        setRefreshing(true);
        onRefreshListener.onPullDownToRefresh();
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
    }

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }
}
