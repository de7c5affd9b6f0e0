/*
 * ListView with a pull-to-refresh header and a load-more footer, both driven by flags held on the
 * view. Touch moves resize the header's container and release decides between refresh and
 * collapse. The view registers itself as its own scroll listener so that automatic load-more can
 * watch the scroll position, and it passes every scroll event on to the caller's listener. The
 * refreshing and loading flags block repeat callbacks until the caller ends each one with
 * stopRefresh or stopLoadMore. Both callbacks go to the listener set by setXListViewListener,
 * which must be set before a pull or load can begin.
 */
package com.taldatec.sone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.sone.R;

/**
 * ListView with a pull-down refresh header and a load-more footer.
 * Pulling the header past its full height and releasing calls onRefresh; the footer calls
 * onLoadMore on a tap (MANUAL) or when the last row comes into view (AUTOMATIC).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public enum LoadMore {
        AUTOMATIC, MANUAL
    }

    public interface IXListViewListener {
        void onRefresh(XListView v);

        void onLoadMore(XListView v);
    }

    // Pull resistance: the header grows by the finger distance divided by this
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private LoadMore mLoadMoreType = LoadMore.MANUAL;

    private View mHeaderContainer;
    private ProgressBar mPbHeader;
    private TextView mTvHeaderHint;
    /**
     * Fixed height of the header content, read from its layout params; pulling beyond this arms
     * the refresh, and a refresh holds the header open at this height.
     */
    private int mHeaderHeight;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mPbFooter;
    private TextView mTvFooterHint;
    private boolean mFooterAdded;

    private boolean mRefreshEnable = true;
    private boolean mLoadMoreEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no gesture is in progress; it is set from the first event seen, so a MOVE arriving
     * without a DOWN gives a zero delta instead of a jump.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super call is needed because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContainer = headerView.findViewById(R.id.llContainer_xlistview_header);
        mPbHeader = (ProgressBar) headerView.findViewById(R.id.pb_xlistview_header);
        mTvHeaderHint = (TextView) headerView.findViewById(R.id.tvHint_xlistview_header);
        mHeaderHeight = headerView.findViewById(R.id.llContent_xlistview_header).getLayoutParams().height;
        // The header is added with no data and cannot be selected, so taps on it produce no item
        // click.
        addHeaderView(headerView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.llContent_xlistview_footer);
        mPbFooter = (ProgressBar) mFooterView.findViewById(R.id.pb_xlistview_footer);
        mTvFooterHint = (TextView) mFooterView.findViewById(R.id.tvHint_xlistview_footer);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any headers the caller added
        if (!mFooterAdded) {
            // The flag keeps repeated setAdapter calls from adding a second footer.
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setLoadMoreType(LoadMore type) {
        mLoadMoreType = type;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        if (!enable) {
            // Collapses any header already showing; later moves and releases skip the header while
            // this is false.
            setHeaderHeight(0);
        }
    }

    /** Shows the footer only while more pages remain. */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Only the footer's content is hidden; the footer view itself stays in the list.
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so calling it twice or too early is harmless.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
            mPbHeader.setVisibility(View.GONE);
            mTvHeaderHint.setText("下拉刷新");
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mPbFooter.setVisibility(View.GONE);
            mTvFooterHint.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Guards against a second load while one is running, which matters because onScroll calls
        // this on every scroll frame once the end of the list is in view.
        if (mLoadMoreEnable && !mLoading) {
            mLoading = true;
            mPbFooter.setVisibility(View.VISIBLE);
            mTvFooterHint.setText("正在加载...");
            mListener.onLoadMore(this);
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights are clamped to 0, so a strong upward drag cannot shrink the header
        // below nothing.
        mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
        mHeaderContainer.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Resizes the header only while the list is at its top and the header is either
            // already open or being pulled down, so an upward move shrinks an open header and
            // otherwise the list scrolls normally.
            if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || deltaY > 0)) {
                // A 90px drag grows the header by 90 / 1.8 = 50px; the int cast drops any
                // fraction.
                setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                mTvHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
                // Keeps the list pinned at its first position while the header grows.
                setSelection(0);
            }
            break;
        default:
            // Up or cancel: refresh if pulled past the full header height, otherwise fold it away
            mLastY = -1;
            // Ignored while a refresh is already running, so a second pull cannot fire onRefresh
            // again.
            if (mRefreshEnable && !mRefreshing && getHeaderHeight() > 0) {
                if (getHeaderHeight() > mHeaderHeight) {
                    mRefreshing = true;
                    setHeaderHeight(mHeaderHeight);
                    mPbHeader.setVisibility(View.VISIBLE);
                    mTvHeaderHint.setText("正在刷新...");
                    mListener.onRefresh(this);
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        // The event always goes on to ListView, so normal scrolling and clicks still happen
        // alongside the header handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keep our own listener and pass the events on to the caller's
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Automatic mode loads the next page once the footer (last row) is in view and there are rows
        if (mLoadMoreType == LoadMore.AUTOMATIC && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
