// Stand-in for the customised zcw ToggleButton (com.zcw.togglebutton), which is served by no registry:
// a switch drawn as a coloured track with a white knob. A tap and toggle() flip it and call the listener;
// setToggleOn()/setToggleOff() set it silently.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the zcw switch, this stub has fixed colours and size and reads no XML attributes. Its
 * knob jumps to its side on redraw instead of sliding as the zcw widget animates it.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(ToggleButton v, boolean on);
    }

    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADBDA");

    private boolean mToggleOn;
    private OnToggleChanged mOnToggleChanged;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged l) {
        mOnToggleChanged = l;
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void toggle() {
        mToggleOn = !mToggleOn;
        invalidate();
        if (mOnToggleChanged != null) {
            mOnToggleChanged.onToggle(this, mToggleOn);
        }
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        mPaint.setColor(mToggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mToggleOn ? w - r : r, r, r - 2, mPaint);
    }
}
