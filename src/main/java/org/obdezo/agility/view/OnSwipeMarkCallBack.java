package org.obdezo.agility.view;

import android.view.View;

/**
 * A mark view (e.g. a "pull to refresh" tip) placed at the top or bottom of a Swipeable.
 */
public interface OnSwipeMarkCallBack extends OnSwipeListener {

    /**
     * 1 at the top, 2 at the bottom.
     */
    void setSwipeMarkPlace(int state);

    void onReset(View who, String... noCall);
}
