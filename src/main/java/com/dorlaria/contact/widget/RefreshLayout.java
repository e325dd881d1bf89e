/*
 * SwipeRefreshLayout that also watches a ListView and calls OnLoadListener.onLoad when the last
 * item comes into view. isLoading blocks further calls until the caller resets it with
 * setLoading(false) once loading ends.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新 + 列表滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 监听列表滑动，到底部时加载更多 */
    public void setListView(ListView listView) {
        // Replaces any scroll listener the list already had.
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list must hold more items than fit on screen and must not be refreshing. For
        // example, first 10 plus visible 10 reaching a total of 20 triggers a load.
        if (mOnLoadListener != null && !isLoading && !isRefreshing() && totalItemCount > visibleItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the callback so the scroll events that follow cannot start a second load.
            isLoading = true;
            mOnLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
