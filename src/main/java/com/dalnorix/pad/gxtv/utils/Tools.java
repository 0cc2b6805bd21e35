package com.dalnorix.pad.gxtv.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;

public final class Tools {

    private Tools() {
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The text to show for a failed request: the server's reason as it is, or tips_network_err
     * when there is none or it is an exception's text ("java.net.ConnectException: ...").
     */
    public static String getErrorText(String message) {
        if (TextUtils.isEmpty(message) || message.matches("(?s)([a-z_$][\\w$]*\\.)+[A-Z][\\w$]*(:.*)?")) {
            return App.instance.getString(R.string.tips_network_err);
        }
        return message;
    }
}
