/*
 * Stacks its children vertically, each measured to the container's full size. The container itself
 * scrolls between page 0 at offset 0 and page 1 at one container height. onInterceptTouchEvent
 * takes over a drag only when the current page and the touched descendants can no longer scroll
 * that way. onTouchEvent then moves the offset with the finger and, on release, calls
 * scrollToPage, which animates through the Scroller and computeScroll. scrollToPage also owns
 * mPage and reports page changes, flagging the first appearance of page 1.
 */
package com.taldatec.sone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

/**
 * Two vertical pages of the goods detail. It holds exactly two children, each as tall as the
 * container: page 0 (the goods info) above page 1 (description / attribute table). Pulling up at
 * the end of page 0 shows page 1; pulling down at the top of page 1 goes back to page 0.
 */
public class PagerContainerView extends ViewGroup {

    private OnPageChangeListener mPageChangeListener;

    private Scroller mScroller;
    /**
     * Finger travel needed before a move counts as a drag.
     */
    private int mTouchSlop;

    // 当前页：0 或 1
    private int mPage = 0;
    // 第二页是否已显示过
    private boolean mShownSecond = false;

    private float mDownY;
    private float mLastY;
    private boolean mDragging = false;

    public PagerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Registers the OnPageChangeListener called from scrollToPage.
     */
    public void setOnShowMoreListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Checks the attribute tab (the last RadioButton of the group) and shows page 1.
     */
    public void showMoreAttr(RadioGroup tabGroup) {
        // Searches from the last child, so any non-RadioButton children after the last tab are
        // skipped.
        for(int i = tabGroup.getChildCount() - 1; i >= 0; i--) {
            View child = tabGroup.getChildAt(i);
            if(child instanceof RadioButton) {
                tabGroup.check(child.getId());
                break;
            }
        }
        // Goes through scrollToPage, so the page listener fires just as it does for a swipe.
        scrollToPage(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes whatever their mode, so the container needs a bounded size from its
        // parent.
        setMeasuredDimension(width, height);
        // 每一页都与容器同高
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for(int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for(int i = 0; i < getChildCount(); i++) {
            // Child i sits at y = i * height. With a height of 1200, page 1 spans 1200 to 2400,
            // which matches the scroll offset used for that page.
            getChildAt(i).layout(0, i * height, r - l, i * height + height);
        }
        // A new size keeps the current page in view.
        if(changed && mScroller.isFinished()) scrollTo(0, mPage * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Below the slop the child keeps the gesture. Past it, mLastY moves to the current
                // point, so onTouchEvent scrolls from here and not from the down point.
                if(Math.abs(dy) > mTouchSlop) {
                    // The touch point becomes page coordinates by adding the container's scroll
                    // and subtracting the page top: y 300 on page 1, with scroll 1200 and top
                    // 1200, stays 300.
                    View page = getChildAt(mPage);
                    // Page 0 hands over when pulled up at its end, page 1 when pulled down at its top.
                    if(mPage == 0 && dy < 0 && !canScroll(page, 1, ev.getX(), ev.getY() + getScrollY() - page.getTop())) {
                        mDragging = true;
                    } else if(mPage == 1 && dy > 0 && !canScroll(page, -1, ev.getX(), ev.getY() + getScrollY() - page.getTop())) {
                        mDragging = true;
                    }
                    mLastY = ev.getY();
                }
                break;
        }
        // Returning true takes the rest of the gesture for onTouchEvent, and the child receives
        // ACTION_CANCEL.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                // Claims the gesture when no child consumed the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // Moving the finger up gives a negative dy, which raises the scroll. The clamp to
                // 0..height keeps the view between the two pages.
                int y = (int) (getScrollY() - dy);
                y = Math.max(0, Math.min(getHeight(), y));
                scrollTo(0, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // 拖过五分之一页就翻页，否则回到原页
                int moved = getScrollY() - mPage * getHeight();
                if(mPage == 0 && moved > getHeight() / 5) {
                    scrollToPage(1);
                } else if(mPage == 1 && -moved > getHeight() / 5) {
                    scrollToPage(0);
                } else {
                    scrollToPage(mPage);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToPage(int page) {
        int dy = page * getHeight() - getScrollY();
        // A 400 ms animation from the current offset. It also snaps a short drag back to the same
        // page.
        mScroller.startScroll(0, getScrollY(), 0, dy, 400);
        invalidate();

        // mPage changes when the animation starts, not when it ends.
        if(page != mPage) {
            mPage = page;
            boolean isFirst = false;
            // isFirst is true only on the first switch to page 1 in the life of this view.
            if(page == 1 && !mShownSecond) {
                mShownSecond = true;
                isFirst = true;
            }
            if(mPageChangeListener != null) mPageChangeListener.onPageChange(page, isFirst);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the next scroller position and asks for another frame until the
        // animation ends.
        if(mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Whether v, or a view of it under (x, y), can still scroll in the direction (1 down, -1 up).
     */
    private boolean canScroll(View v, int direction, float x, float y) {
        // Checks the view itself first, then recurses into the visible child under the point,
        // trying the last (topmost) child first.
        if(v.canScrollVertically(direction)) return true;
        if(v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for(int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if(child.getVisibility() != View.VISIBLE) continue;
                // Moves the point into the child's coordinates, including the group's own scroll.
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if(cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnPageChangeListener {
        void onPageChange(int pager, boolean isFirst);
    }
}
