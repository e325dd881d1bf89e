/*
 * Contract for a mail list screen. Because it extends View.OnClickListener, the implementing
 * screen also handles its own clicks. It groups list data methods (set, refresh, notify), per-item
 * actions that take the adapter position, edit-mode marking, and success or fail callbacks for the
 * query, unread count and bind requests. It also covers progress and toast display.
 */
package com.dorlaria.email.view;

import android.view.View;
import android.widget.ViewSwitcher;

import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailListView extends View.OnClickListener{

    /**
     * 获取搜索文本信息
     */
    String getSearchText();

    /**
     * Reports the current scroll or refresh direction so a request result can be handled
     * accordingly.
     */
    boolean isUpPlush();

    /**
     * 编辑邮件
     */
    void editeEmail();

    /**
     * 前端显示邮件的数量
     */
    void setEmailNoReadNum(String showUnReadCount);

    /**
     * Receives the full list for a refresh. The List is raw, so element types are not checked.
     */
    void refreshSetData(List mMpMailList);

    /**
     * Tells the adapter that the given list has changed.
     */
    void notifyAdapter(List mMpMailList);

    /**
     * Attaches a new adapter for the given list.
     */
    void setAdapter(List mMpMailList);

    void setSighReadTv();

    void changeEmail();

    void writeEmail();

    /**
     * The position identifies the item to drop from the displayed list after deletion.
     */
    void deleteOneItemEmail(EmailExchangeModel emailExchangeModel, int position);

    /**
     * 标记当前星标
     */
    void signStarEmail(int position);

    /**
     * Opens further actions for the item at the given position.
     */
    void moreDealEmail(int position);

    /**
     * 到邮件的详情
     */
    void toEmailDetail(EmailExchangeModel emailExchangeModel, int useThePosition);

    /**
     * 删除邮件
     */
    void deleteEmail(List<EmailExchangeModel> mCheckedDeleteList, int position);

    /**
     * 删除邮件成功
     */
    void deleteEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * 标记邮件
     */
    void markAsReadEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * 一封邮件的标记
     *
     * @param position
     */
    void signItemUnReadNotify(int position, boolean isRead);

    /**
     * 刷新数据
     */
    void refreshData();

    /**
     * 有数据与无数据视图的切换器
     */
    ViewSwitcher getSwitcher();

    // ///////////////// 网络请求

    /*
     * 刷新数据的请求
     */
    void queryEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Resets paging to the first page before a fresh query.
     */
    void initPageBegin();

    /**
     * Failure callback for the list query. The event carries the error.
     */
    void queryEmailFail(RequestErrorEvent requestErrorEvent);

    /**
     * 加载更多数据的请求
     */
    void loadMore();

    /**
     * 查询未读邮件数量的请求
     */
    void queryUnReadEmailCountSuccess(HashMap<String, Object> hashMap);

    /**
     * 绑定邮件的请求
     */
    void bindEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Failure counterpart of bindEmailSuccess.
     */
    void bindEmailFail(RequestErrorEvent requestErrorEvent);

    /**
     * 显示进度条
     */
    void showProgress(String title, String content);

    /**
     * 取消进度条
     */
    void hideProgress();

    /**
     * Shows a short message, such as an error text from a failed request.
     */
    void showToast(String errorMag);

    /**
     * 标记选中的或全部邮件为已读
     */
    void signAllEditeEmail(View view);

    /**
     * 取消编辑
     */
    void cancerEditeEmail();

    /**
     * 取消所有选中
     */
    void signAllItemIsNotCheckedNotify();

    /**
     * 标记所有已读
     */
    void signAllItemIsReadNotify();

    /**
     * Gives access to the list currently shown, which positions passed to the other methods index
     * into.
     */
    List<EmailExchangeModel> getMpMailList();

    /**
     * Removes the entry at the position and updates the adapter.
     */
    void deleteItemAndNotify(int position);

}
