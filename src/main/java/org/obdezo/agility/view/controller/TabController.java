package org.obdezo.agility.view.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binds a group of tab items to a ViewPager: each tab's item layout is inflated into the menu
 * group, its page goes into the pager. A click on an item or a swipe of the pager selects the tab,
 * checks its item and tells the OnTabChangeListener. All pages stay attached once added.
 */
public class TabController {

    private ViewGroup menuGroup;
    private ViewPager pager;
    private OnTabChangeListener onTabChangeListener;
    private List<TabInfo> tabs = new ArrayList<TabInfo>();

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = tabs.get(position).page;
            if (page.getParent() == null) container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept attached (the live page holds a player).
        }
    };

    public TabController(ViewGroup menuGroup, ViewPager pager, OnTabChangeListener listener) {
        this.menuGroup = menuGroup;
        this.pager = pager;
        this.onTabChangeListener = listener;
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkItems();
                if (onTabChangeListener != null) onTabChangeListener.onTabChanged(TabController.this);
            }
        });
    }

    public void addTabs(TabInfo... tabInfos) {
        addTabs(Arrays.asList(tabInfos));
    }

    public void addTabs(List<TabInfo> tabInfos) {
        LayoutInflater inflater = LayoutInflater.from(menuGroup.getContext());
        for (TabInfo info : tabInfos) {
            final int index = tabs.size();
            info.item = inflater.inflate(info.itemLayoutId, menuGroup, false);
            info.applyTo((TextView) info.item);
            info.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                    // A click on the current tab changes nothing; keep it checked.
                    checkItems();
                }
            });
            menuGroup.addView(info.item);
            tabs.add(info);
        }
        pagerAdapter.notifyDataSetChanged();
        pager.setOffscreenPageLimit(Math.max(1, tabs.size()));
        checkItems();
    }

    /**
     * Items share the menu group's width equally.
     */
    public void setHorizontalEqually() {
        for (TabInfo info : tabs) {
            ViewGroup.LayoutParams old = info.item.getLayoutParams();
            info.item.setLayoutParams(new LinearLayout.LayoutParams(0, old.height, 1));
        }
    }

    /**
     * Shows that tab's page; the listener hears of it when the tab changes.
     */
    public void setCurrentTab(int index) {
        pager.setCurrentItem(index, false);
    }

    public int getCurrentTab() {
        return pager.getCurrentItem();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public View getTabPage(int index) {
        return tabs.get(index).page;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    private void checkItems() {
        int current = getCurrentTab();
        for (int i = 0; i < tabs.size(); i++) {
            View item = tabs.get(i).item;
            ((Checkable) item).setChecked(i == current);
            item.setSelected(i == current);
        }
    }

    public interface OnTabChangeListener {
        void onTabChanged(TabController who);
    }

    /**
     * One tab: the layout of its item (a TextView root) and its page.
     */
    public static class TabInfo {

        private int itemLayoutId;
        private View page;
        private View item;
        private int textResId;
        private String text;
        private int drawableResId;
        private String drawableWhere;

        public TabInfo(int itemLayoutId, View page) {
            this.itemLayoutId = itemLayoutId;
            this.page = page;
        }

        public void setItemText(int resId) {
            this.textResId = resId;
        }

        public void setItemText(String text) {
            this.text = text;
        }

        /**
         * @param where "left", "top", "right" or "bottom" of the text
         */
        public void setItemCompoundDrawable(int resId, String where) {
            this.drawableResId = resId;
            this.drawableWhere = where;
        }

        private void applyTo(TextView view) {
            if (text != null) view.setText(text);
            else if (textResId != 0) view.setText(textResId);
            if (drawableResId != 0) {
                int id = drawableResId;
                view.setCompoundDrawablesWithIntrinsicBounds("left".equals(drawableWhere) ? id : 0,
                        "top".equals(drawableWhere) ? id : 0, "right".equals(drawableWhere) ? id : 0,
                        "bottom".equals(drawableWhere) ? id : 0);
            }
        }
    }
}
