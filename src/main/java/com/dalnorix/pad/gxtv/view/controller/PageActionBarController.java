/*
 * Drives a page's top action bar, made of a tips area holding the logo and back button, a title,
 * and a button container. Every method that changes content first makes the bar visible, so
 * callers need not call showActionBar(true) themselves. The containers and title are found once in
 * the constructor, and other views are looked up by id on each call.
 */
package com.dalnorix.pad.gxtv.view.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;

public final class PageActionBarController {

    private View actionBar;

    private ViewGroup containerTips;
    private ViewGroup containerBtns;
    private TextView title;

    public PageActionBarController(View actionBar) {
        this.actionBar = actionBar;
        this.containerTips = (ViewGroup) actionBar.findViewById(R.id.container_tips);
        this.containerBtns = (ViewGroup) actionBar.findViewById(R.id.container_btn);
        this.title = (TextView) actionBar.findViewById(R.id.title);

        // Returning true consumes every touch, so touches on the bar do not fall through to views
        // beneath it.
        this.actionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void showActionBar(boolean show) {
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideLogo() {
        showActionBar(true);
        containerTips.findViewById(R.id.logo).setVisibility(View.GONE);
    }

    public void setTitle(int string_id) {
        setTitle(actionBar.getResources().getString(string_id));
    }

    public void setTitle(String name) {
        showActionBar(true);
        title.setVisibility(View.VISIBLE);
        title.setText(name == null ? "" : name);
    }

    public void changeLogo2Back() {
        showActionBar(true);
        containerTips.findViewById(R.id.logo).setVisibility(View.GONE);
        containerTips.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
    }

    /**
     * 显示顶部Action栏上指定的按钮，其余按钮隐藏
     * @param btnIds 需要显示的按钮id
     */
    public void showBtn(int... btnIds) {
        showActionBar(true);

        // All children are hidden first, so only the ids passed stay visible; with no ids, every
        // button is hidden.
        int size = containerBtns.getChildCount();
        for(int index=0; index<size; index++) {
            containerBtns.getChildAt(index).setVisibility(View.GONE);
        }

        for (int id : btnIds) {
            // Each id must belong to containerBtns; otherwise findViewById returns null and this
            // line throws.
            containerBtns.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    public void setVisibility(int id, boolean isVisible) {
        // Searches the whole bar, not only the button container.
        actionBar.findViewById(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        actionBar.findViewById(id).setOnClickListener(listener);
    }
}
