/*
 * Base row holder whose subclasses declare whether they may be dragged or swiped;
 * SimpleItemTouchHelperCallback reads these answers.
 */
package com.dorlaria.appshop.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 可拖动、可滑动删除的行；由 SimpleItemTouchHelperCallback 询问
 */
public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canSwipe();

    public abstract boolean canDrag();
}
