/*
 * GridLayoutManager whose layout pass catches IndexOutOfBoundsException and only prints its stack
 * trace; every other exception still propagates.
 */
package com.dorlaria.widget.h5;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在刷新过程中变化时，RecyclerView 布局可能越界，这里吞掉该异常，下一次布局会重新计算
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The failed pass is abandoned, so the grid may show stale or partial rows until the
            // next layout runs.
            e.printStackTrace();
        }
    }
}
