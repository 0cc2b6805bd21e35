package com.dalnorix.library.td;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData channel analytics SDK wrapper (no registry serves the SDK): it
 * sends nothing and only logs each call.
 */
public class ChannelAnalyzeHelper {
    private static final String TAG = "ChannelAnalyzeHelper";

    public ChannelAnalyzeHelper(Context context) {
    }

    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }
}
