/*
 * Click and long-click callbacks for list rows, passing the row view, its position and its item.
 */
package com.dorlaria.chat.interfaces;

import android.view.View;

/**
 * RecyclerView 条目点击
 */
public interface IRecycleItemClickListener {
    void onItemClick(View view, int position, Object obj);

    void onItemLongClick(View view, int position, Object obj);
}
