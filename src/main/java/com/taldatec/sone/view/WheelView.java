/*
 * Vertical picker that keeps one scroll offset, measured in pixels from row 0 on the middle line.
 * A drag moves the offset and the rows are drawn around the middle line from it. Release rounds
 * the offset to the nearest row, snaps to that row and stores it as the selection. During a drag
 * the listener hears each change of the nearest row through selecting. On release it hears
 * endSelect, but only when the row differs from the one selected at touch-down.
 */
package com.taldatec.sone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical scroll picker: the rows are drawn around the middle line, a drag moves them, and on
 * release the nearest row snaps to the middle and becomes the selection.
 */
public class WheelView extends View {

    // 可见行数，中间一行为选中行
    private static final int VISIBLE_ITEMS = 5;

    private OnSelectListener mSelectListener;

    private ArrayList<String> mData = new ArrayList<String>();

    /**
     * Index of the settled row; it changes only on setData, setDefault or release, not during a
     * drag.
     */
    private int mSelected = -1;
    // 第0行移到中线所需的滚动距离为0，第i行为 i * mItemHeight
    private float mOffsetY;
    private float mLastY;
    /**
     * Selection at touch-down, compared on release to decide whether endSelect fires.
     */
    private int mDownSelected;

    private int mItemHeight;
    private Paint mPaint;
    private Paint mLinePaint;
    private float mTextSize;
    private float mSelectedTextSize;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40dp converted to pixels and truncated; every offset and row position is a multiple of
        // this value.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint = new Paint();
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(2);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the rows and selects the first one (none when the list is empty).
     */
    public void setData(ArrayList<String> data) {
        // A null list is treated as empty; a non-null list is kept by reference, so later changes
        // to it show up on the next draw.
        mData = data == null ? new ArrayList<String>() : data;
        mSelected = mData.isEmpty() ? -1 : 0;
        mOffsetY = 0;
        invalidate();
    }

    /**
     * Selects a row without calling the listener; an index outside the list is ignored.
     */
    public void setDefault(int index) {
        if(index < 0 || index >= mData.size()) return;
        mSelected = index;
        // Moving the offset along with the index keeps the drawing and getSelected in agreement;
        // row 3 at a 40px row height gives an offset of 120.
        mOffsetY = index * mItemHeight;
        invalidate();
    }

    /**
     * -1 when the wheel has no rows.
     */
    public int getSelected() {
        return mSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows of height unless the parent fixes or caps the height.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // 选中框的上下两条线
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);

        int current = getCurrentIndex();
        for(int i = 0; i < mData.size(); i++) {
            // Example: height 200 and row height 40 put the middle line at 100; with an offset of
            // 80, row 2 is drawn at 100 + 80 - 80 = 100, on the line.
            float itemCenterY = centerY + i * mItemHeight - mOffsetY;
            // Rows lying more than one row height above or below the view are skipped.
            if(itemCenterY < -mItemHeight || itemCenterY > getHeight() + mItemHeight) continue;

            if(i == current) {
                mPaint.setColor(0xFF333333);
                mPaint.setTextSize(mSelectedTextSize);
            } else {
                mPaint.setColor(Color.GRAY);
                mPaint.setTextSize(mTextSize);
            }
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The ascent is negative, so this baseline places the glyphs' vertical middle on the
            // row centre whatever the text size.
            float baseline = itemCenterY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mData.get(i), centerX, baseline, mPaint);
        }
    }

    /**
     * Row nearest to the middle line at the current scroll position.
     */
    private int getCurrentIndex() {
        if(mData.isEmpty()) return -1;
        // Rounds to the nearest row: an offset of 60 at a 40px row gives 1.5, which rounds to 2.
        int index = Math.round(mOffsetY / mItemHeight);
        // The clamp keeps the index valid even if the offset lies outside the row range.
        return Math.max(0, Math.min(mData.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows the event is not consumed, so an empty wheel does not block the parent.
        if(mData.isEmpty()) return super.onTouchEvent(event);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDownSelected = mSelected;
                // Keeps an enclosing scrolling parent from taking over the vertical drag.
                if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                int before = getCurrentIndex();
                // 手指向上拖，后面的行移到中线
                mOffsetY -= dy;
                // The offset is clamped to the range from 0 to (rows - 1) * height, so dragging
                // past either end stops at the first or last row.
                mOffsetY = Math.max(0, Math.min((mData.size() - 1) * mItemHeight, mOffsetY));
                int now = getCurrentIndex();
                if(now != before && mSelectListener != null) {
                    mSelectListener.selecting(this, now, mData.get(now));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后吸附到最近的一行
                mSelected = getCurrentIndex();
                // The snap writes the offset back as an exact multiple, so the next gesture starts
                // aligned.
                mOffsetY = mSelected * mItemHeight;
                invalidate();
                // Only a changed selection is reported, so a tap does not reset dependent wheels.
                if(mSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.endSelect(this, mSelected, mData.get(mSelected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSelectListener {
        void endSelect(WheelView v, int position, String text);

        void selecting(WheelView v, int position, String text);
    }
}
