package com.dalnorix.library.td;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData channel analytics SDK wrapper (no registry serves the SDK): it
 * sends nothing and only logs each call.
 */
public class ChannelAnalyzeHelper {
    private static final String TAG = "ChannelAnalyzeHelper";

    private final Context context;

    public ChannelAnalyzeHelper(Context context) {
        this.context = context;
        Log.i(TAG, "new ChannelAnalyzeHelper(" + context + ")");
    }

    public void onCreate() {
        Log.i(TAG, "onCreate " + context);
    }

    public void onResume() {
        Log.i(TAG, "onResume " + context);
    }

    public void onPause() {
        Log.i(TAG, "onPause " + context);
    }
}
