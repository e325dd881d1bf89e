/*
 * A RecyclerViewDivider fixed to vertical orientation, so callers only supply the context.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.dorlaria.meeting.view.RecyclerViewDivider;

/**
 * 列表行之间的1px分割线
 */
public class DividerGridItemDecoration extends RecyclerViewDivider {

    public DividerGridItemDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
