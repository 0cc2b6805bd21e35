package org.obdezo.agility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title bar that shows the given view.
 */
public class SweetDialog extends Dialog {

    public SweetDialog(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }
}
