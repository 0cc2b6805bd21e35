/*
 * Shows the user's favourite channels, read from CollectManager, in the grid that the base
 * channel-list page provides. The constructor adds an edit-mode toggle button, a login prompt and
 * an empty-state message to the page's first child container. switchUI then picks which of these
 * to show, based on login state and adapter size. Loading is local and immediate: fillPageUI
 * converts each stored favourite into the adapter's item type, and requestPageInfo just calls it.
 * Every user or favourites change broadcast refills the adapter and reruns switchUI, so switchUI
 * must always run after a fill.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoList;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;

import java.util.ArrayList;

import org.obdezo.agility.util.UIUtils;
import org.obdezo.agility.view.AnimatorButton;

/**
 *
 * 我的收藏频道页
 */
public class CollectChannelListPage extends AbsChannelListPage {


    private Button editModeBtn;
    private View loginView;
    private View dataZero;

    public CollectChannelListPage(Context context, final LivePage livePage) {
        super(context, "", "");
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ui_style decides the handler: 0 plays a video and 2 opens a radio channel. Any
                // other value makes the click do nothing.
                N3ADGetMediaList.Response.Item item = adapter.getItem(position);
                if (item.ui_style == 0) {
                    livePage.play(item.video_id, "", "", 0);
                } else if (item.ui_style == 2) {
                    // 电台处理
                    livePage.radio(item.video_id);
                }
            }
        });

        // The three extra views go into the same container as the grid. This matters because
        // switchUI sets visibility on every child of that container.
        editModeBtn = new AnimatorButton(context);
        editModeBtn.setTextColor(context.getResources().getColor(android.R.color.white));
        editModeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        editModeBtn.setBackgroundColor(context.getResources().getColor(R.color.app_style));
        editModeBtn.setText(R.string.txt_collect_edit);
        LinearLayout.LayoutParams editBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UIUtils.dip2px(context, 48));
        int margins = UIUtils.dip2px(context, 8);
        editBtnParams.setMargins(margins, margins, margins, margins);
        editBtnParams.gravity = Gravity.CENTER;
        ((ViewGroup) getChildAt(0)).addView(editModeBtn, editBtnParams);
        editModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the adapter between normal and edit mode. The button label then reads
                // "complete" while editing and "edit" otherwise.
                adapter.setEditMode(!adapter.isEditMode());
                ((TextView) v).setText(adapter.isEditMode() ? R.string.txt_collect_edit_complete : R.string.txt_collect_edit);
            }
        });

        LinearLayout loginContainer = new LinearLayout(context);
        loginContainer.setOrientation(LinearLayout.HORIZONTAL);
        loginContainer.setGravity(Gravity.CENTER);
        TextView loginTip = new TextView(context);
        loginTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        loginTip.setText(R.string.tips_collect_login);
        TextView loginBtnText = new TextView(context);
        loginBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        loginBtnText.setTextColor(getResources().getColor(R.color.holo_blue_dark));
        loginBtnText.setText(R.string.tips_collect_login_btn);
        loginContainer.addView(loginTip);
        loginContainer.addView(loginBtnText);
        ((ViewGroup) getChildAt(0)).addView(loginContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loginView = loginContainer;
        loginBtnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link only acts while logged out. The login dialog comes from the live page
                // when playOrRadio is 1 or from the radio page when it is 2; any other value does
                // nothing.
                if (!AccountManager.getInstance().isUserLogined()) {
                    if (livePage.playOrRadio == 1) {
                        livePage.getLive().showLoginDialog(true);
                    } else if (livePage.playOrRadio == 2) {
                        livePage.getRadio().showLoginDialog(true);
                    }
                }
            }
        });

        LinearLayout emptyContainer = new LinearLayout(context);
        emptyContainer.setOrientation(LinearLayout.VERTICAL);
        emptyContainer.setGravity(Gravity.CENTER);
        TextView emptyTitle = new TextView(context);
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        emptyTitle.setText(R.string.txt_collectpoint1);
        emptyTitle.setGravity(Gravity.CENTER);
        emptyTitle.setSingleLine();
        TextView emptyHint = new TextView(context);
        emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        emptyHint.setTextColor(getResources().getColor(android.R.color.black));
        emptyHint.setText(R.string.txt_collectpoint2);
        emptyHint.setSingleLine();
        emptyHint.setGravity(Gravity.CENTER);
        emptyContainer.addView(emptyTitle);
        emptyContainer.addView(emptyHint);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getChildAt(0)).addView(emptyContainer, layoutParams);
        dataZero = emptyContainer;

        // The adapter has to be filled before switchUI runs, because switchUI uses the item count
        // to choose between the grid and the empty message.
        requestPageInfo();
        switchUI();
    }

    @Override
    protected void requestPageInfo() {
        // Favourites are read locally, so there is no response object and null is passed instead.
        fillPageUI(null);
    }

    @Override
    protected void fillPageUI(N3ADGetMediaList.Response data) {
        // The adapter is cleared first because this runs on every broadcast. Without it, repeated
        // fills would add duplicate entries.
        adapter.removeAll();

        ArrayList<N3AAGetVideoList.Response.Item> collects = CollectManager.getInstance().getAll();
        ArrayList<N3ADGetMediaList.Response.Item> items = new ArrayList<>(collects.size());
        for (N3AAGetVideoList.Response.Item collect : collects) {
            items.add(convertFrom(collect));
        }
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        // Data arrives at once, so any pull-to-refresh indicator is stopped straight away.
        stopRefresh();
    }

    private void switchUI() {
        ViewGroup container = (ViewGroup) getChildAt(0);
        if (AccountManager.getInstance().isUserLogined()) {
            // Every child is shown first and the unwanted ones are hidden afterwards. This brings
            // the grid back after a logged-out pass had hidden everything.
            for (int i = 0, size = container.getChildCount(); i < size; i++) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }
            loginView.setVisibility(View.GONE);
            // With no favourites, the edit button and the grid are hidden and the empty message is
            // shown instead.
            if (adapter.getCount() == 0) {
                editModeBtn.setVisibility(GONE);
                setGridVisibility(View.GONE);
                dataZero.setVisibility(View.VISIBLE);
            } else {
                editModeBtn.setVisibility(View.VISIBLE);
                setGridVisibility(View.VISIBLE);
                dataZero.setVisibility(View.GONE);
            }
        } else {
            // When logged out, every child is hidden, including the grid, the edit button and the
            // empty message. Only the login prompt stays visible.
            for (int i = 0, size = container.getChildCount(); i < size; i++) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
            loginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceive(int type) {
        // Both events get the same refill and then the visibility switch. Any other event type is
        // ignored.
        switch (type) {
            case TYPE_USER_CHANGED:
                fillPageUI(null);
                switchUI();
                break;
            case TYPE_COLLECTS_CHANGED:
                fillPageUI(null);
                switchUI();
                break;
        }
    }

    /**
     * Maps a stored favourite onto the media-list item shape that the adapter and the click
     * handler use.
     */
    private N3ADGetMediaList.Response.Item convertFrom(N3AAGetVideoList.Response.Item collect) {
        N3ADGetMediaList.Response.Item item = new N3ADGetMediaList.Response.Item();
        // If channel_mode_value is null or not numeric, parseInt throws and ui_style stays 0. For
        // example, "2" gives a radio item, while "x" gives a video item.
        item.ui_style = 0;
        try {
            item.ui_style = Integer.parseInt(collect.channel_mode_value);
        } catch (Exception e) {
        }
        item.id = collect.id;
        item.video_id = collect.video_id;
        item.name = collect.video_name;
        item.img_h = collect.video_img_h;
        item.img_s = collect.video_img_s;
        item.img_v = collect.video_img_v;
        return item;
    }
}
