package com.dalnorix.library.um;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Umeng social share SDK wrapper (no registry serves the SDK): it shows no share
 * dialog and only logs each call with the text it was given.
 */
public class UMShareHelper {
    private static final String TAG = "UMShareHelper";

    public UMShareHelper(Activity activity) {
    }

    public void showShareDialog(int imageResId, String text) {
        Log.i(TAG, "showShareDialog text=" + text);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void dismiss() {
        Log.i(TAG, "dismiss");
    }
}
