/*
 * Builds a loading dialog in code: a horizontal row with an indeterminate spinner and the message
 * beside it, placed in a titleless SweetDialog.
 */
package org.obdezo.agility.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.obdezo.agility.util.UIUtils;

public final class SimpleProgressDialog {

    private SimpleProgressDialog() {
    }

    /** An unshown dialog with a spinner and the message. */
    public static SweetDialog create(Context context, int msgResId) {
        // 16dp turned into pixels for this screen, used around the row and between spinner and
        // text.
        int padding = UIUtils.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(msgResId);
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);
        // The caller shows and dismisses it.
        return new SweetDialog(context, content);
    }
}
