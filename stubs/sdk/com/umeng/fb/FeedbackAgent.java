package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (no registry serves the SDK): it opens no
 * feedback screen and only logs the call.
 */
public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "startFeedbackActivity");
    }
}
