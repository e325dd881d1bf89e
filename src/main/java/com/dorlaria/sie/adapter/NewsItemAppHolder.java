/*
 * Holds the image, title, time and new-marker views of a news row in a gesture-enabled
 * RecyclerView and turns off swipe and drag for it. The view ids come from three different
 * generated R classes.
 */
package com.dorlaria.sie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

public class NewsItemAppHolder extends GestureViewHolder {
    public ImageView img;
    public TextView tvTitle;
    public TextView tvTime;
    public ImageView imgNoticeNew;

    public NewsItemAppHolder(View view) {
        super(view);

        img = (ImageView) view.findViewById(R.id.img);
        tvTitle = (TextView) view.findViewById(com.dorlaria.huajiao.R.id.tv_title);
        tvTime = (TextView) view.findViewById(com.chinasie.vchatplus.project012.R.id.tv_time);
        imgNoticeNew = (ImageView) view.findViewById(com.chinasie.vchatplus.project012.R.id.img_notice_new);
    }

    /**
     * Returning false from both gesture hooks keeps this row fixed in place.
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
