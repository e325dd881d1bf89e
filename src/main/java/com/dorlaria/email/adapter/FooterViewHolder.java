/*
 * Holds the views of the list's trailing load-more row, looked up once when the holder is created,
 * so the adapter can switch the row's text and visibility on each bind without searching the views
 * again.
 */
package com.dorlaria.email.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * @ClassName: FooterViewHolder
 * @Description: 底部加载更多
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public TextView mTvLoadText;
    public LinearLayout mLoadLayout;
    public ProgressBar mPbLoad;

    public FooterViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
        mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
    }
}
