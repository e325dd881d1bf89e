/*
 * Holds a NoticeView and a "more" text view for a notice row in a gesture-enabled RecyclerView,
 * with swipe and drag turned off. The fields are protected so subclasses and code in the same
 * package can bind them.
 */
package com.dorlaria.sie.adapter;

import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;
import com.dorlaria.sie.widget.NoticeView;

public class NoticeAppHolder extends GestureViewHolder {
    protected NoticeView noticeView;
    protected TextView tvMore;

    public NoticeAppHolder(View itemView) {
        super(itemView);
        noticeView = (NoticeView) itemView.findViewById(R.id.notict_view);
        tvMore = (TextView) itemView.findViewById(R.id.tv_more);
    }

    /**
     * Both hooks return false, so gestures never move this row.
     */
    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    public boolean canDrag() {
        return false;
    }
}
