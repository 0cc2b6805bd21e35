/*
 * Switches a page between three views found by id (progress, error and content), showing one at a
 * time. showLoading, showErrorForce and showContent each set all three visibilities, so the last
 * call wins.
 */
package com.dalnorix.pad.gxtv.view.controller;

import android.view.View;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;

public final class PageStatusController {

    private View progress;
    private TextView error;
    private View content;

    public PageStatusController(View pageView) {
        this.progress = pageView.findViewById(R.id.progress);
        this.error = (TextView) pageView.findViewById(R.id.error);
        this.content = pageView.findViewById(R.id.content);
    }

    public void showLoading() {
        this.content.setVisibility(View.GONE);
        this.progress.setVisibility(View.VISIBLE);
        this.error.setVisibility(View.GONE);
    }

    public void showError(int type, int res_id, View.OnClickListener onClickListener) {
        // An error appears only while content is hidden, so a failure after content has loaded
        // leaves the content on screen; showErrorForce skips this check.
        if (this.content.getVisibility() != View.VISIBLE) {
            showErrorForce(type, res_id, onClickListener);
        }
    }

    public void showErrorForce(int type, int res_id, View.OnClickListener onClickListener) {
        this.content.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);
        this.error.setVisibility(View.VISIBLE);
        this.error.setText(res_id);
        // The listener lets the caller react to taps on the error text.
        this.error.setOnClickListener(onClickListener);
    }

    public void showContent() {
        this.content.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
        this.error.setVisibility(View.GONE);
    }
}
