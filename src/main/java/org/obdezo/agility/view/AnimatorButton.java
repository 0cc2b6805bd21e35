package org.obdezo.agility.view;

import android.content.Context;
import android.widget.Button;

/**
 * A Button that shrinks a little while pressed and springs back on release.
 */
public class AnimatorButton extends Button {

    private static final float PRESSED_SCALE = 0.95f;

    public AnimatorButton(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed != isPressed()) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
        super.setPressed(pressed);
    }
}
