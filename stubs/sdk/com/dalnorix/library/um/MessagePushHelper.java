package com.dalnorix.library.um;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng message push SDK wrapper (no registry serves the SDK): no push ever
 * arrives; it only logs each call. onDestory keeps the name the app calls.
 */
public class MessagePushHelper {
    private static final String TAG = "MessagePushHelper";

    private final Context context;

    public MessagePushHelper(Context context) {
        this.context = context;
        Log.i(TAG, "new MessagePushHelper(" + context + ")");
    }

    public void onCreate() {
        Log.i(TAG, "onCreate " + context);
    }

    public void onStart() {
        Log.i(TAG, "onStart " + context);
    }

    public void onResume() {
        Log.i(TAG, "onResume " + context);
    }

    public void onPause() {
        Log.i(TAG, "onPause " + context);
    }

    public void onDestory() {
        Log.i(TAG, "onDestory " + context);
    }
}
