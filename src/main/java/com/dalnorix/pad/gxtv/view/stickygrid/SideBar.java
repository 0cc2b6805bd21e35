/*
 * Divides its height into one equal slot per letter: onDraw centres each letter in its slot, and
 * touch handling maps the finger's y to the same slot index. touchedIndex links the two, so a
 * touch highlights its letter and lifting or cancelling clears it. resetSideBarContent swaps the
 * letters and clears the highlight.
 */
package com.dalnorix.pad.gxtv.view.stickygrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of letters, drawn top to bottom in equal slots. Touching or dragging over it reports
 * the letter under the finger each time it changes; the touched letter is highlighted.
 */
public class SideBar extends View {

    /**
     * With no letters nothing is drawn and touches are ignored.
     */
    private String[] letters = new String[0];
    private int touchedIndex = -1;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void resetSideBarContent(String[] letters) {
        this.letters = letters;
        // Cleared because the old index may not fit the new letters.
        touchedIndex = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) return;
        float slot = (float) getHeight() / letters.length;
        // Ascent is negative, so (slot - descent - ascent) / 2 puts the middle of the glyph box at
        // the slot's middle.
        float baseline = (slot - paint.descent() - paint.ascent()) / 2;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == touchedIndex ? Color.rgb(0x33, 0xb5, 0xe5) : Color.DKGRAY);
            canvas.drawText(letters[i], getWidth() / 2f, slot * i + baseline, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            invalidate();
            // Every touch is consumed, so the moves of a gesture keep arriving here.
            return true;
        }
        if (letters.length == 0 || getHeight() == 0) return true;
        // With 26 letters, a height of 520 and y 110: 110 / 520 * 26 = 5.5, giving index 5, the
        // sixth letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // Clamping keeps a drag above or below the view on the first or last letter.
        index = Math.max(0, Math.min(letters.length - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
            }
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
