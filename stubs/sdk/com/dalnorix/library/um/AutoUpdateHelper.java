package com.dalnorix.library.um;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng auto-update SDK wrapper (no registry serves the SDK): it asks no server,
 * never offers an update, and only logs the call.
 */
public class AutoUpdateHelper {
    private static final String TAG = "AutoUpdateHelper";

    public static void checkAutoUpdate(Context context, String version) {
        Log.i(TAG, "checkAutoUpdate version=" + version);
    }
}
