package org.obdezo.agility.view;

import android.view.View;

/**
 * Callbacks of a Swipeable during a drag past its edges.
 */
public interface OnSwipeListener {

    /**
     * @param offset total offset from the standard position, positive when pulled up
     * @param dy     this step's shift
     * @param isAuto true while easing back, false while the finger drags
     */
    void onSwipe(View who, int offset, int dy, boolean isAuto);

    void onSwipeDownStart(View who);

    void onSwipeDownHold(View who);

    void onSwipeDownComplete(View who);

    void onSwipeUpStart(View who);

    void onSwipeUpHold(View who);

    void onSwipeUpComplete(View who);
}
