/*
 * Draws the 26 letters A to Z in equal-height rows and highlights the one under the finger. On
 * down or move, onTouchEvent maps the y position to a row. Each change of row updates the
 * highlight and sends the new letter to the listener. Lifting or cancelling clears the highlight.
 */
package com.taldatec.sone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar; touching or sliding over it reports each newly touched letter.
 */
public class LetterListView extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener mListener;

    // 当前按住的字母，-1 表示没有
    private int mChoose = -1;

    private Paint mPaint;

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rows share the full view height; at 520 px each row is 20 px tall.
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for(int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xFFD32E12 : 0xFF666666);
            // Ascent is negative and descent is positive, so subtracting half their sum puts the
            // glyphs in the vertical middle of the row.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y divided by the height, times 26, picks the row: y 250 of 520 px gives 12.5, so index
        // 12, the letter M. Touches above or below the view are clamped to A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves within the same row do not call the listener again.
                if(index != mChoose) {
                    mChoose = index;
                    if(mListener != null) mListener.onTouchingLetterChanged(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
