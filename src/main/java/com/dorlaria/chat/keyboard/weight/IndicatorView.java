/*
 * Row of page dots bound to a ViewPager: one dot per page, with the current page's dot selected
 * and updated on every page change.
 */
package com.dorlaria.chat.keyboard.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlaria.R;

/**
 * 面板页码圆点
 */
public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.inputtoolbar_indicator_size);
        // Dots appear only with two or more pages. A single page gets none, and select then does
        // nothing.
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            // Half the dot size goes on each side, so neighbouring dots sit one dot size apart;
            // for example, 8 px dots have 8 px gaps.
            lp.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(R.drawable.indicator_dot);
            addView(dot, lp);
        }
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
