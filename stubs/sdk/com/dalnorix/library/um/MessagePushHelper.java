package com.dalnorix.library.um;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng message push SDK wrapper (no registry serves the SDK): no push ever
 * arrives; it only logs each call. onDestory keeps the name the app calls.
 */
public class MessagePushHelper {
    private static final String TAG = "MessagePushHelper";

    public MessagePushHelper(Context context) {
    }

    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onDestory() {
        Log.i(TAG, "onDestory");
    }
}
