/*
 * Header row that holds the cover. It refuses both drag and swipe, so
 * SimpleItemTouchHelperCallback gives it no movement and it stays in place.
 */
package com.dorlaria.appshop;

import android.view.View;

import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

/**
 * 应用首页顶部的封面行
 */
public class ShopCoverHolder extends GestureViewHolder {

    public ShopCoverHolder(View itemView) {
        super(itemView);
    }

    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    public boolean canDrag() {
        return false;
    }
}
