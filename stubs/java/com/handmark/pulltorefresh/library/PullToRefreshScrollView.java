// Stand-in for PullToRefreshScrollView of the customised Android-PullToRefresh library (com.handmark.pulltorefresh),
// which is served by no registry: pull-to-refresh around an ObservableScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ObservableScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return mRefreshableView.getScrollY() == 0;
    }

    public void setOnScrollChangedListener(ObservableScrollView.OnScrollChangedListener l) {
        ((ObservableScrollView) mRefreshableView).setOnScrollChangedListener(l);
    }

    // 滚动内部的ScrollView
    public void smoothScrollTo(int x, int y) {
        mRefreshableView.smoothScrollTo(x, y);
    }
}
