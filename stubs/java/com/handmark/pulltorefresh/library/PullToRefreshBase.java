// Stand-in for PullToRefreshBase of the customised Android-PullToRefresh library (com.handmark.pulltorefresh),
// which is served by no registry. A header above the refreshable view grows while the user pulls down
// past the top; released far enough, it stays and the refresh listener is called; onRefreshComplete hides it.
// Child views given in XML go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike Android-PullToRefresh, which offers more modes (such as pulling from the end or from both
 * ends) and more states, this stub supports only pulling from the start. Its header is a plain
 * TextView whose height is set directly, so it appears and disappears at once, without the
 * library's animated loading layout or smooth scroll-back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    // 下拉头部高度变化
    public interface OnPullHeaderSizeChangedListener {
        void onPullHeaderSizeChanged(PullToRefreshBase<?> refreshView, int size);
    }

    protected T mRefreshableView;
    private TextView mHeader;
    private int mRefreshHeight;
    private int mTouchSlop;
    private float mDownY;
    private boolean mPulling;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;
    private OnPullHeaderSizeChangedListener mOnPullHeaderSizeChangedListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context);

    // 内容已在顶部时才能下拉
    protected abstract boolean isReadyForPull();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public void setOnPullHeaderSizeChangedListener(OnPullHeaderSizeChangedListener listener) {
        mOnPullHeaderSizeChangedListener = listener;
    }

    public void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setHeaderSize(0);
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - mDownY > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = isReadyForPull();
                return mPulling;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    return false;
                }
                // 拉动距离的一半作为头部高度
                int size = Math.max(0, (int) ((event.getY() - mDownY) / 2));
                setHeaderSize(size);
                setState(size >= mRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    return false;
                }
                mPulling = false;
                if (mState == State.RELEASE_TO_REFRESH) {
                    setHeaderSize(mRefreshHeight);
                    setState(State.REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderSize(0);
                    setState(State.RESET);
                }
                return true;
        }
        return false;
    }

    private void setHeaderSize(int size) {
        mHeader.getLayoutParams().height = size;
        mHeader.requestLayout();
        if (mOnPullHeaderSizeChangedListener != null) {
            mOnPullHeaderSizeChangedListener.onPullHeaderSizeChanged(this, size);
        }
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (state == State.PULL_TO_REFRESH) {
            mHeader.setText("下拉刷新");
        } else if (state == State.RELEASE_TO_REFRESH) {
            mHeader.setText("松开刷新");
        } else if (state == State.REFRESHING) {
            mHeader.setText("正在刷新...");
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, Mode.PULL_FROM_START);
        }
    }
}
