/*
 * Scales sizes given for a 1280x768 design to the real screen. init stores the screen size and
 * mainScale, and XW and XH map design pixels by the width or height ratio. The set* helpers apply
 * these to views, logging and returning when the view is null.
 */
package com.dalnorix.pad.gxtv.utils;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UITools {

    private static final String TAG = "UITools";

    public static final int DESIGN_WIDTH = 1280;
    public static final int DESIGN_HEIGHT = 768;

    public static int SCREEN_WIDTH = 1280;
    public static int SCREEN_HEIGHT = 720;
    public static float mainScale = 1;

    private static long lastTosatTime = 0;

    public static void init(int screenWidth, int srceenHeight) {
        SCREEN_WIDTH = screenWidth;
        SCREEN_HEIGHT = srceenHeight;
        // The smaller ratio keeps design content within both edges; for example 1920x1080 gives
        // min(1.406, 1.5), about 1.406.
        mainScale = Math.min(SCREEN_HEIGHT * 1.0f / DESIGN_HEIGHT, SCREEN_WIDTH * 1.0f / DESIGN_WIDTH);
    }

    public static int XH(int dimen) {
        return (int) (SCREEN_HEIGHT * (dimen * 1.0f / DESIGN_HEIGHT) + 0.5f);
    }

    public static int XW(int dimen) {
        // Adding 0.5 before the cast rounds to nearest; for example XW(100) on a 1920-wide screen
        // gives 150.
        return (int) (SCREEN_WIDTH * (dimen * 1.0f / DESIGN_WIDTH) + 0.5f);
    }

    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            Log.e(TAG, "setViewSize view==null");
            return;
        }
        view.getLayoutParams().width = XW(width);
        view.getLayoutParams().height = XW(height);
    }

    public static void setTextViewSize(TextView view, int size) {
        if (view == null) {
            Log.e(TAG, "setTextViewSize view==null");
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, XW(size));
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            Log.e(TAG, "setViewMargin view==null");
            return;
        }
        // Margins are set unscaled, and the view's layout params must be MarginLayoutParams or the
        // cast throws.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        margin.leftMargin = left;
        margin.topMargin = top;
        margin.rightMargin = right;
        margin.bottomMargin = bottom;
    }

}
