package org.obdezo.agility.view;

import android.content.Context;
import android.widget.Button;

/**
 * The button the collect tab builds in code for its edit mode.
 */
public class AnimatorButton extends Button {

    public AnimatorButton(Context context) {
        super(context);
    }
}
