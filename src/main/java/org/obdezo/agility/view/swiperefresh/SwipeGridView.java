/*
 * A pull-to-refresh grid: this class builds a plain GridView and AbsSwipeView wraps it in the
 * refresh layout.
 */
package org.obdezo.agility.view.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView with pull to refresh.
 */
public class SwipeGridView extends AbsSwipeView<GridView> {

    public SwipeGridView(Context context, AttributeSet attrs) {
        super(context, attrs, new GridView(context));
    }

    /**
     * Sets the column count and then the plain look, with no cache colour hint and no overscroll
     * glow.
     */
    public void setNumColumnsAndNormalStyle(int numColumns) {
        listView.setNumColumns(numColumns);
        setNormalStyle();
    }
}
