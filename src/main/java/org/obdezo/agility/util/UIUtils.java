/*
 * Converts dp to pixels using the screen density.
 */
package org.obdezo.agility.util;

import android.content.Context;

public final class UIUtils {

    private UIUtils() {
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
