/*
 * Scroll listener that enables the given SwipeRefreshLayout only while the list is scrolled fully
 * to its top.
 */
package com.dorlaria.contact.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * 列表不在顶部时禁止下拉刷新，避免滑动冲突
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipeView;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        this.mSwipeView = swipeView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list counts as at the top. A first item that is partly scrolled off has a
        // negative top, which disables refresh.
        boolean atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        mSwipeView.setEnabled(atTop);
    }
}
