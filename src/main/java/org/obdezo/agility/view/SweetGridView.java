/*
 * Grid that can be pulled past its first or last row by moving the whole view with
 * offsetTopAndBottom, damped by mSwipeRatio and eased back by a self-reposting runnable.
 * dispatchTouchEvent feeds a GestureDetector whose onScroll starts a pull only when the grid is at
 * its top or bottom edge. doSwipe moves the view and notifies listeners, and release calls reset,
 * which posts resetSwipe. Optional hold distances let the view rest at an offset instead of
 * returning to standard_top, and AutoScroll pulls to such a hold without a touch.
 */
package org.obdezo.agility.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;

public class SweetGridView extends GridView implements Swipeable, GestureDetector.OnGestureListener {

    /**
     * Milliseconds between ticks of resetSwipe and AutoScroll.
     */
    private static final int DELAY = 10;

    /**
     * Pixels requested per AutoScroll tick before doSwipe divides by mSwipeRatio, so 20 becomes 10
     * at the default ratio.
     */
    private static final int AUTO_SCROLL_SPEED = 20;

    private GestureDetector gestureDetector;
    /**
     * 对外部公开的下拉过程中的接口
     */
    private ArrayList<OnSwipeListener> mOnSwipeListeners = null;
    /**
     * 记录上次View的Top值/
     */
    private int last_top;
    /**
     * 记录标准位置下View的Top值。
     */
    private int standard_top;
    /**
     * 记录标准位置下View到bottom的距离。
     */
    private int standard_bottom;
    /**
     * 处理是否发送一个点击取消事件
     */
    private boolean isNeedSendCancel;
    /**
     * 判断是否在下拉过程中需要回滚下拉
     */
    private boolean inSwipe;
    /**
     * 当前的状态，0表示是在标准位置，通过当前位置与标准位置的比较决定。
     * 1表示向下拉，响应OnSwipeDown事件，2表示向上拉，响应OnSwipeUp事件。
     * 防止用户拖动过程中状态跳转
     */
    private int current_state;
    /**
     * 累计的平移距离，重新布局后再次应用
     */
    private int offsetY;
    /**
     * 顶部和底部的保护距离，0表示不保护
     */
    private int top_hold_dy = 0;
    /**
     * Both are compared as positive pixel distances: top_hold_dy is how far below standard_top a
     * downward pull may rest, bottom_hold_dy how far above it an upward pull may rest.
     */
    private int bottom_hold_dy = 0;
    /**
     * 归回时是否停在保护位置
     */
    boolean isNeedHold = true;

    /**
     * @description
     * 定时任务：自动归回
     */
    private Runnable resetSwipe = new Runnable() {
        /**
         * 确认归回位置的临时变量。默认是标准位置。
         */
        public int reset_to_target;

        // Each tick picks a target, moves a fraction of the remaining gap and reposts itself until
        // the gap is zero. It then calls onSwipeComplete at standard_top or onHold at a hold
        // position.
        @Override
        public void run() {

            // Positive when the view sits above standard_top after an upward pull, negative when
            // it sits below after a downward pull.
            int all_dy = standard_top - getTop();
            //处理归回的心跳，是归回顶点还是归回保护位置
            if (isNeedHold && isOverHoldTarget(all_dy)) {

                // Example with top_hold_dy 100 and the view 150 px below standard: all_dy is -150,
                // 150 >= 100, so the target becomes standard_top + 100.
                reset_to_target = (all_dy > 0 ? standard_top - bottom_hold_dy : standard_top + top_hold_dy);
            } else {

                // isNeedHold is restored after one tick, so a reset that starts past a hold still
                // settles on it: from 150 px down this tick moves to 132, and the next tick aims
                // at the 100 px hold.
                reset_to_target = standard_top;
                isNeedHold = true;
            }
            int dy = reset_to_target - getTop();

            if (dy == 0) {
                //到达顶部，返回，通知监听。
                if (reset_to_target == standard_top) {

                    onSwipeComplete();
                }
                //否则就是达到了执行保护的位置，通知监听，不再执行归回的心跳。
                else {

                    onHold();
                }
            } else {

                // With mResetRatio 8, a gap of 80 moves 10 px and a gap of 70 moves 8; once the
                // gap is 8 or less the view creeps 1 px per tick, so it lands exactly on the
                // target.
                if (Math.abs(dy) > mResetRatio) dy = dy / mResetRatio;
                else dy = (dy > 0 ? 1 : -1);
                scrollOffset(dy);
                if (mOnSwipeListeners != null) {
                    for (OnSwipeListener callback : mOnSwipeListeners) {
                        // The last argument true marks movement from easing, against the false
                        // sent by doSwipe.
                        callback.onSwipe(SweetGridView.this, (standard_top - getTop()), dy, true);
                    }
                }

                postDelayed(this, DELAY);
            }
        }
    };

    public SweetGridView(Context context) {
        super(context);
        init(context);
    }

    public SweetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SweetGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化所有状态和属性。
     *
     * @param context
     */
    private void init(Context context) {

        this.setCacheColorHint(0);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        /**声明手势监听器*/
        gestureDetector = new GestureDetector(context, this);
        // Records the first laid-out top and bottom as the standard position once, then
        // unregisters; later changes are handled in onLayout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                setStandard(getTop(), getBottom());
                SweetGridView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 根据传递的距离，设置该控件的标准位置。
     *
     * @param top
     * @param bottom
     */
    private void setStandard(int top, int bottom) {

        this.standard_top = top;
        // standard_bottom holds the height, not an absolute bottom; isAtBottom compares child
        // bottoms, which are in this view's coordinates, against it.
        this.standard_bottom = bottom - standard_top;
        this.last_top = standard_top;
    }

    /**
     * 控制下滑事件。主要是手势探测和事件转发，还有处理点击事件的发送（cancel，down）
     * 拖动过程的down事件的制造。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean superDispatch = true;
        // The detector sees every event first; on ACTION_MOVE isHandled reflects onScroll's return
        // value, which is true while a pull is being driven.
        boolean isHandled = gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            /**手指抬起，也有可能是滚动事件完成，处理结束后恢复到标准模式
             * */
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, or when a parent takes the gesture, ease back unless resting exactly
                // at a hold; noCallBack keeps marks from receiving onReset.
                if (!isHold()) {

                    reset("noCallBack");
                }
                break;

            /**移动过程，如果在上部发现滑动手势。则取消点击事件*/
            case MotionEvent.ACTION_MOVE:
                //当拖动手势被接收到的时候，发送一个Cancel事件。
                if (isHandled && isNeedSendCancel) {
                    // A synthetic ACTION_CANCEL makes the grid drop any pressed item, and the real
                    // move is swallowed. The flag is set again by the next event that falls
                    // through to the end, so a later handled move sends another cancel.
                    isNeedSendCancel = false;
                    long current_time = SystemClock.uptimeMillis();
                    MotionEvent e = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
                    super.dispatchTouchEvent(e);
                    e.recycle();
                    return true;
                }
                break;
        }
        isNeedSendCancel = true;
        superDispatch = false;
//		忽略由于扩展弹出栏导致的pointer问题导致的FC
        try {

            // If the grid throws, the event is reported as unhandled.
            superDispatch = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        return superDispatch;
    }

    /*手势处理*/
    @Override
    public boolean onDown(MotionEvent e) {

        // Returning false keeps isHandled false for ACTION_DOWN, so only onScroll's result drives
        // the cancel logic above.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 记录当前手势的distance*ratio叠加的offset
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // A manual drag stops any running auto-pull.
        if (mAutoScroll != null) {
            removeCallbacks(mAutoScroll);
        }
        // distanceY is the previous minus the current y, so negative means the finger moves down;
        // a pull starts only when vertical motion dominates.
        if (isAtTop() && distanceY < 0 && Math.abs(distanceX) < Math.abs(distanceY)) {
            doSwipeDown((int) distanceY);
            return true;
        }
        if (isAtBottom() && distanceY > 0 && Math.abs(distanceX) < Math.abs(distanceY)) {

            doSwipeUp((int) distanceY);
            return true;
        }

        // Neither edge test passed, for example while pushing a pulled view back. isAtTop and
        // isAtBottom refuse the opposite side while current_state is set, so a pull cannot change
        // sides mid-drag.
        if (inSwipe) {

            doSwipe((int) distanceY);
            //执行上拉时就到达顶部，发送一个down事件。
            if (getTop() == standard_top) {

                // Back at standard_top, a synthetic ACTION_DOWN lets the grid start its own scroll
                // from the current finger position, and returning false hands the following moves
                // to it.
                long current_time = SystemClock.uptimeMillis();
                MotionEvent e = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_DOWN, e2.getX(), e2.getY(), 0);
                super.dispatchTouchEvent(e);
                e.recycle();
            } else return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * 平移
     *
     * @param dy
     */
    private void scrollOffset(int dy) {

        // offsetY keeps the running total so onLayout can apply it again.
        this.offsetY += dy;
        offsetTopAndBottom(dy);
    }

    /**
     * 布局变化时更新标准位置，并重新应用累计的平移。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (standard_top != t || standard_bottom != b) setStandard(t, b);
        // The parent places the view at t without the translation, so the running offset is
        // reapplied after each layout.
        offsetTopAndBottom(offsetY);
    }

    /**
     * 执行下拉手势
     * 更新当前的状态类型。
     * give a start callback to record view custom.
     *
     * @param dy
     */
    private void doSwipeDown(int dy) {

        // The start callback fires only on the first step of a pull, while inSwipe is still false.
        if (mOnSwipeListeners != null && !inSwipe) {
            for (OnSwipeListener callback : mOnSwipeListeners) {
                callback.onSwipeDownStart(SweetGridView.this);
            }
        }
        //更新下拉状态。
        current_state = 1;
        doSwipe(dy);
    }

    /**
     * 执行上拉手势
     * give a start callback to record view custom.
     *
     * @param dy
     */
    private void doSwipeUp(int dy) {

        if (mOnSwipeListeners != null && !inSwipe) {
            for (OnSwipeListener callback : mOnSwipeListeners) {
                callback.onSwipeUpStart(SweetGridView.this);
            }
        }
        //更新上拉状态
        current_state = 2;
        doSwipe(dy);
    }

    private boolean isNeedHold(int dy) {

        return (top_hold_dy != 0 && Math.abs(top_hold_dy + dy) < mResetRatio) || ((bottom_hold_dy != 0 && Math.abs(dy - bottom_hold_dy) < mResetRatio));
    }

    private boolean isOverHoldTarget(int dy) {

        // dy is standard_top - getTop(): a downward pull gives a negative dy and is over once -dy
        // reaches top_hold_dy, an upward pull once dy reaches bottom_hold_dy; a zero distance
        // disables that side.
        return (top_hold_dy != 0 && (-dy) >= top_hold_dy) || ((bottom_hold_dy != 0 && dy >= bottom_hold_dy));
    }


    /**
     * 设置保护之后的回调
     */
    private void onHold() {

        // Stops the easing so the view stays at the hold, then notifies listeners for the side
        // recorded in current_state.
        removeCallbacks(resetSwipe);
        if (mOnSwipeListeners != null) {
            if (current_state == 2) {
                for (OnSwipeListener callback : mOnSwipeListeners) {
                    callback.onSwipeUpHold(SweetGridView.this);
                }
            } else if (current_state == 1) {
                for (OnSwipeListener callback : mOnSwipeListeners) {
                    callback.onSwipeDownHold(SweetGridView.this);
                }
            }
        }
    }

    /**
     * 执行拖动滚动
     *
     * @param dy
     */
    private void doSwipe(int dy) {

        // A drag cancels pending easing so the two never move the view at the same time.
        removeCallbacks(resetSwipe);
        this.last_top = getTop();
        int targetTop = this.last_top - dy;
        // A step that would reach or cross standard_top is cut to the distance left, so pushing a
        // pull back never overshoots. Example: last_top 6 px below standard and dy 10 give a
        // target 4 px above, the product is negative, and dy becomes 6.
        if (inSwipe && (last_top - standard_top) * (targetTop - standard_top) <= 0) {

            dy = last_top - standard_top;
        }
        inSwipe = true;

        // Damping: at mSwipeRatio 2 a 20 px finger move shifts the view 10 px, while moves of 2 px
        // or less pass unchanged.
        if (Math.abs(dy) > mSwipeRatio) dy /= mSwipeRatio;
        scrollOffset(-dy);

        if (mOnSwipeListeners != null) {
            for (OnSwipeListener callback : mOnSwipeListeners) {
                callback.onSwipe(SweetGridView.this, standard_top - getTop(), -dy, false);
            }
        }
        // Landing exactly on standard_top ends the pull without waiting for release.
        if (standard_top == getTop()) {
            onSwipeComplete();
        }
    }

    /**
     * 回到标准位置后通知监听并重置状态
     */
    private void onSwipeComplete() {

        // Listeners are told which side ended before current_state is cleared below.
        if (mOnSwipeListeners != null) {
            if (current_state == 2) {
                for (OnSwipeListener callback : mOnSwipeListeners) {
                    callback.onSwipeUpComplete(SweetGridView.this);
                }
            } else if (current_state == 1) {
                for (OnSwipeListener callback : mOnSwipeListeners) {
                    callback.onSwipeDownComplete(SweetGridView.this);
                }
            }
        }
        //更新状态
        inSwipe = false;
        current_state = 0;
    }

    /**
     * 判断是否拉到底部了
     */
    private boolean isAtBottom() {
        //如果处于下拉状态
        if (current_state == 1) return false;

        Adapter adapt = getAdapter();
        // A missing or empty adapter counts as being at both edges, so an empty grid can always be
        // pulled.
        if (adapt == null || adapt.isEmpty()) return true;

        int last_item_position = adapt.getCount() - 1;
        int last_visible_position = getLastVisiblePosition();

        if (last_visible_position >= last_item_position) {

            final int lastVisibleIndex = last_visible_position - getFirstVisiblePosition();
            // Turns the adapter position into a child index; the min keeps it within the attached
            // children.
            final int childIndex = Math.min(lastVisibleIndex, getChildCount() - 1);
            final View lastVisibleChild = getChildAt(childIndex);
            // If the last item is not fully visible in view, must do visual scroll
            if (lastVisibleChild != null) {
                lastVisibleChild.getBottom();
                // True when the last child ends within the view's height minus its bottom padding.
                return lastVisibleChild.getBottom() <= standard_bottom - getPaddingBottom();
            }
        } else
            return false;
        return false;
    }


    /**
     * 判断是否拉到顶部了
     */
    private boolean isAtTop() {
        // While pulling up, the top edge is refused so the pull cannot switch to downward.
        if (current_state == 2) return false;
        Adapter mAdapter = getAdapter();

        if (mAdapter == null || mAdapter.isEmpty()) return true;

        int firstVisiPostion = getFirstVisiblePosition();
        // With the first item shown, child 0 is that item; a top at or below the padding means the
        // first row is fully visible.
        if (firstVisiPostion == 0 && getChildAt(firstVisiPostion).getTop() >= getPaddingTop()) {

            return true;
        }
        return false;
    }

    /**
     * 在根视图中查找提示控件，若是OnSwipeMarkCallBack则注册为监听并记录保护距离
     */
    @Override
    public void addSwipeMarkById(int resId, int state, int hold_dy) {

        // Searched from the root view, so the mark may sit anywhere in the window; a view that is
        // not an OnSwipeMarkCallBack is ignored.
        View view = getRootView().findViewById(resId);
        if (view instanceof OnSwipeMarkCallBack) {
            OnSwipeMarkCallBack swipeListener = (OnSwipeMarkCallBack) view;
            swipeListener.setSwipeMarkPlace(state);
            // The mark is registered as a listener; state 1 then sets the top hold distance, 2 the
            // bottom one, and any other value neither.
            setOnSwipeListener(swipeListener);
            //保存保护距离
            if (1 == state) this.top_hold_dy = hold_dy;
            else if (2 == state) this.bottom_hold_dy = hold_dy;
        }
    }

    @Override
    public void setOnSwipeListener(OnSwipeListener listener) {
        // Created on first use. Every listener that is not a mark is removed before adding, so at
        // most one plain listener sits beside any number of marks, and a mark added twice is kept
        // twice.
        if (mOnSwipeListeners == null) mOnSwipeListeners = new ArrayList<OnSwipeListener>(1);
        {
            for (Iterator<OnSwipeListener> iterator = mOnSwipeListeners.iterator(); iterator.hasNext(); ) {
                if (!(iterator.next() instanceof OnSwipeMarkCallBack))
                    iterator.remove();
            }
        }
        mOnSwipeListeners.add(listener);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    @Override
    public void doSwipeToHold(boolean isTopHold, int delay) {

        //判断保护距离是否正确被设定.
        if (isTopHold && top_hold_dy != 0) {

            // A programmatic pull starts only if that side has a nonzero hold distance; otherwise
            // the call does nothing.
            mAutoScroll = new AutoScroll(isTopHold);
            removeCallbacks(resetSwipe);
            postDelayed(mAutoScroll, delay);
        } else if (!isTopHold && bottom_hold_dy != 0) {

            mAutoScroll = new AutoScroll(isTopHold);
            removeCallbacks(resetSwipe);
            postDelayed(mAutoScroll, delay);
        }
    }

    @Override
    public void setNeedHold(int top_hold_to, int bottom_hold_to) {
        // Zero disables holding on that side.
        this.top_hold_dy = top_hold_to;
        this.bottom_hold_dy = bottom_hold_to;
    }

    @Override
    public void reset(String... noCall) {

        // Only acts during a pull; at rest the call does nothing.
        if (inSwipe) {
            // Makes the first easing tick aim at standard_top; resetSwipe then decides whether the
            // view settles at a hold.
            isNeedHold = false;

            if (mAutoScroll != null) {
                removeCallbacks(mAutoScroll);
            }

            removeCallbacks(resetSwipe);
            post(resetSwipe);
            // Marks get onReset unless the single argument is "noCallBack"; a call with no
            // arguments passes an empty array and still notifies them.
            if (mOnSwipeListeners != null
                    && (noCall == null || noCall.length != 1 || !(noCall[0].equals("noCallBack")))) {
                for (OnSwipeListener callback : mOnSwipeListeners) {
                    if (callback instanceof OnSwipeMarkCallBack) {
                        ((OnSwipeMarkCallBack) callback).onReset(SweetGridView.this, noCall);
                    }
                }
            }
        }
    }

    /**
     * Divisors for drag damping and easing steps; both must be at least 1, since every larger step
     * is divided by them.
     */
    private int mSwipeRatio = 2;
    private int mResetRatio = 8;

    @Override
    public void setSwipeRatio(int mSwipeRatio) {
        this.mSwipeRatio = mSwipeRatio;
    }

    @Override
    public int getSwipeRatio() {
        return this.mSwipeRatio;
    }

    @Override
    public void setResetRatio(int mResetRatio) {

        this.mResetRatio = mResetRatio;
    }

    @Override
    public int getResetRatio() {

        return this.mResetRatio;
    }


    @Override
    public boolean isHold() {

        // Exact equality: a view one pixel off a hold does not count, so a release there eases it.
        int top_dy = getTop() - standard_top;
        return (top_hold_dy != 0 && top_hold_dy == top_dy)
                || (bottom_hold_dy != 0 && bottom_hold_dy == -top_dy);
    }

    /**
     * 0在standard，1下拉状态，2上拉状态.
     */
    @Override
    public int getState() {
        return current_state;
    }

    @Override
    public boolean isOverHold() {

        return isOverHoldTarget(standard_top - getTop());
    }

    /**
     * The latest scheduled auto-pull; onScroll and reset remove it from the queue.
     */
    private AutoScroll mAutoScroll = null;

    private class AutoScroll implements Runnable {

        private boolean isScrollToTop;
        private boolean isFirstScroll;

        public AutoScroll(boolean scrollUp) {
            isScrollToTop = scrollUp;
            isFirstScroll = true;
        }

        @Override
        public void run() {

            // The first run moves the selection to the first or last item so the grid sits at the
            // matching edge before pulling; with one item or none the selection is left alone.
            if (isFirstScroll) {
                isFirstScroll = false;
                if (getAdapter() != null && getAdapter().getCount() > 1) {

                    if (isScrollToTop) {

                        SweetGridView.this.setSelection(0);
                    } else {

                        setSelection(getAdapter().getCount() - 1);
                    }
                }
            }

            if (isScrollToTop && top_hold_dy != 0) {
                int dy = standard_top - getTop();
                // Once the offset reaches or passes the hold distance, the easing settles exactly
                // on it and calls onHold.
                if (isOverHoldTarget(dy)) {

                    post(resetSwipe);
                    return;
                } else {

                    // Each tick asks for 20 px down, which is 10 px after damping at ratio 2, and
                    // reposts until the hold distance is reached.
                    doSwipeDown(-AUTO_SCROLL_SPEED);
                    postDelayed(mAutoScroll, DELAY);
                }
            }

            if (!isScrollToTop && bottom_hold_dy != 0) {
                int dy = standard_top - getTop();
                if (isOverHoldTarget(dy)) {

                    post(resetSwipe);
                } else {

                    // Same stepping as the top case, pulling upward toward the bottom hold.
                    doSwipeUp(AUTO_SCROLL_SPEED);
                    postDelayed(mAutoScroll, DELAY);
                }
            }
        }
    }
}
