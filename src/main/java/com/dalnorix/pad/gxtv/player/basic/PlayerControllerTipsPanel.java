/*
 * Shows a tips overlay on the player in one of three modes: text with a progress spinner, text
 * with a replay button, or a login button alone. The constructor inflates the layout and looks up
 * the child views, so every setter depends on that having run. Showing or hiding the panel goes
 * through the setVisibility override, which fades it in or out only when its visibility actually
 * changes. The panel consumes every touch, so views underneath never receive them while it is
 * shown.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;

/**
 * 播放界面-播放信息提示框
 */
public class PlayerControllerTipsPanel extends RelativeLayout {

    private TextView mTipsTxt = null;
    private View mProgress = null;
    private View mReplayBtn = null;
    private Button mLogin = null;
    private CheckBox player_chk_fullscreen_p = null;
    /**
     * These initializers run after super(context, attrs) has returned, so getContext() already
     * holds the constructor's context here.
     */
    private Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.player_fade_in);
    private Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.player_fade_out);

    public void setFullScreenP(boolean checked) {
        player_chk_fullscreen_p.setChecked(checked);
    }

    public void setFullScreenPListener(View.OnClickListener listener) {
        player_chk_fullscreen_p.setOnClickListener(listener);
    }

    /**
     * 文字 + 进度条
     */
    public void setTipsAndProgress(String tipsStr) {
        setVisibility(View.VISIBLE);
        mTipsTxt.setText(tipsStr);
        mProgress.setVisibility(View.VISIBLE);
        mReplayBtn.setVisibility(View.GONE);
        mLogin.setVisibility(View.GONE);
        mTipsTxt.setVisibility(View.VISIBLE);
        // Clears any replay listener left from an earlier setTipsAndReplay call, so the hidden
        // button keeps no stale callback.
        mReplayBtn.setOnClickListener(null);
    }

    /**
     * 文字 + 重播按钮
     */
    public void setTipsAndReplay(String tipsStr, OnClickListener onReplayListener) {
        setVisibility(View.VISIBLE);
        mTipsTxt.setText(tipsStr);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.VISIBLE);
        mTipsTxt.setVisibility(View.VISIBLE);
        mLogin.setVisibility(View.GONE);
        mReplayBtn.setOnClickListener(onReplayListener);
    }

    /**
     * Unlike the other two modes, this does not call setVisibility, so the login button appears
     * only if the panel is already visible.
     */
    public void showLogin(String text, OnClickListener listener) {
        mTipsTxt.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mLogin.setVisibility(View.VISIBLE);
        mLogin.setText(text);
        mLogin.setOnClickListener(listener);
    }

    public void hideLogin() {
        mLogin.setVisibility(View.GONE);
    }

    public PlayerControllerTipsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_view_tips_panel, this);
        mTipsTxt = (TextView) findViewById(R.id.player_tips_txt);
        mProgress = findViewById(R.id.player_tips_progress);
        mReplayBtn = findViewById(R.id.player_tips_replay);
        mLogin = (Button) findViewById(R.id.player_tips_login);
        player_chk_fullscreen_p = (CheckBox) findViewById(R.id.player_chk_fullscreen_p);
    }

    @Override
    public void setVisibility(int visibility) {
        // The state is read before super.setVisibility changes it, so the comparison below sees
        // the old value.
        int last_state = getVisibility();
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
            // Skips the animation when the state is unchanged. For example, calling
            // setTipsAndProgress twice plays the fade-in only once.
            if (last_state != visibility)
                super.startAnimation(inAnim);
        } else {
            // Every non-visible value takes this branch, so going from INVISIBLE to GONE also
            // counts as a change and plays the fade-out again.
            super.setVisibility(visibility);
            if (last_state != visibility)
                super.startAnimation(outAnim);
        }
    }

    /**
     * Returning true claims every touch event, including presses that land on the panel's empty
     * areas.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //拦截事件，不予处理
        return true;
    }
}
