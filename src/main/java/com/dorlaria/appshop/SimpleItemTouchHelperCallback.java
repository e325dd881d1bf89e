/*
 * Tells ItemTouchHelper which rows may move and forwards each move to a SetupAppAdapter. Movement
 * flags come from each GestureViewHolder's canDrag and canSwipe; any other holder gets none.
 */
package com.dorlaria.appshop;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

/**
 * 应用格子的拖动排序；只有 GestureViewHolder 允许的行可拖动
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives moves; while it is unset, onMove always returns false.
     */
    private SetupAppAdapter listener;
    /**
     * Starts true, so a long press begins a drag unless this is turned off.
     */
    private boolean longPressDragEnabled = true;

    public void setMoveAndSwipeListener(SetupAppAdapter listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean drag = viewHolder instanceof GestureViewHolder && ((GestureViewHolder) viewHolder).canDrag();
        boolean swipe = viewHolder instanceof GestureViewHolder && ((GestureViewHolder) viewHolder).canSwipe();
        // Draggable cells may move in all four directions, as a grid needs; swipes are horizontal
        // only.
        int dragFlags = drag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // The adapter's answer decides whether ItemTouchHelper treats the move as done.
        return listener != null && listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    /**
     * A completed swipe changes nothing here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
