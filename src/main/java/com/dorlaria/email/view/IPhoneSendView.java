/*
 * Extends the mail list contract with getters for the concrete widgets one list screen uses: the
 * unread title, the state view, the switcher, the RecyclerView and the pull-to-refresh layout.
 */
package com.dorlaria.email.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.email.widget.IphoneEmailStateView;

/**
 * Inherits all list actions and request callbacks from IMailListView.
 */
public interface IPhoneSendView extends IMailListView {
    /**
     * 获取邮件的标题未读数量显示的
     *
     * @return
     */
    TextView getEmailTitleNoReadTv();


    /**
     * 提示信息
     *
     * @return
     */
    IphoneEmailStateView getIphoneEmailStateView();

    /**
     * 切换
     */
    ViewSwitcher getViewSwitcher();

    /**
     * 获取recyclerView
     */
    RecyclerView getRecyclerView();

    /**
     * 获取下拉刷新
     */
    SwipeRefreshLayout getSwipeRefreshLayout();

}
