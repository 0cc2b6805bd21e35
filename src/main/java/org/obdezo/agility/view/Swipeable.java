package org.obdezo.agility.view;

/**
 * A view that can be dragged past its first or last row and eased back, optionally resting at a
 * hold distance. State 0 is the standard position, 1 pulled down, 2 pulled up.
 */
public interface Swipeable {

    /**
     * Registers the view with this id, found in the root view, as a mark when it is an
     * OnSwipeMarkCallBack; state 1 places it at the top, 2 at the bottom, hold_dy is its hold
     * distance.
     */
    void addSwipeMarkById(int resId, int state, int hold_dy);

    void setOnSwipeListener(OnSwipeListener listener);

    /**
     * Drags to the top (or bottom) hold position after delay ms.
     */
    void doSwipeToHold(boolean isTopHold, int delay);

    void setNeedHold(int top_hold_to, int bottom_hold_to);

    /**
     * Eases back to the standard position; the sole argument "noCallBack" keeps marks from
     * receiving onReset.
     */
    void reset(String... noCall);

    void setSwipeRatio(int swipeRatio);

    int getSwipeRatio();

    void setResetRatio(int resetRatio);

    int getResetRatio();

    boolean isHold();

    int getState();

    boolean isOverHold();
}
