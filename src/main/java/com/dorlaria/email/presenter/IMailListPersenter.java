package com.dorlaria.email.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorlaria.beans.Page;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.view.IMailListView;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.ActionSheet;

import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the mail list screen. The view calls the actions, and the request callbacks below
 * deliver results back to it.
 */
public interface IMailListPersenter {


    /**
     * Binds the list view and context. Call this before any other method.
     */
    void attachView(IMailListView mMailListView, Context context);

    /*刷新数据*/
    void refreshData();

    /*下来刷新*/
    void DownPlushFresh();

    /*上拉加在更多*/
    void pullLoadMore();

    /*点击搜索框*/
    boolean onEditorAction(TextView view, int actionId, KeyEvent event, Page page);

    /*标记所有邮件为已读*/
    void signAllEmailReadyRead();

    /*标记所有星标邮件*/
    void signAllEmaiStar();

    /*标记当前邮件为星标*/
    void signStarEmail(int position);

    /*删除单一item*/
    void deleteOneItemEmail(EmailExchangeModel emailExchangeModel, int position);

    /*拿到所有邮件*/
    void getAllEmail(Page page);

    /*删除邮件*/
    void deleteEmail(List<EmailExchangeModel> mailModels, int position);

    /*拿到未读邮件总数*/
    void getUnReadEmailCount();

    /*标记选中的或全部邮件为已读*/
    void signAllEditeEmail(boolean isCheck);

    /*编辑邮件*/
    void editeEmail();

    /**
     * Opens further actions for the mail at this list position.
     */
    void moreDealEmail(int position);

    /*写邮件*/
    void writeEmail();

    /*加载更多*/
    void loadMore(Page page, String searchText);

    /************************* 请求成功*******************************/
    void queryUnReadEmailCountSuccess(HashMap<String, Object> resultMap);

    /*拿到所有邮件请求成功*/
    void queryEmailSuccess(HashMap<String, Object> resultMap);

    /*绑定邮件成功*/
    void bindEmailSuccess(HashMap<String, Object> resultMap, Page page);

    /******************************请求失败*********************************/

    /*拿到所有邮件请求失败*/
    void queryEmailFail(RequestErrorEvent repErrorMes);

    /*绑定邮件失败*/
    void bindEmailFail(RequestErrorEvent repErrorMes);

    /**
     * Handles a tap on the action sheet item at the given index.
     */
    void onOtherButtonClick(ActionSheet actionSheet, int index);

    /**
     * Reports whether the next result is a further page, appended to the list.
     */
    boolean getLoadMore();

    /**
     * Sets whether the next result is a further page (true) or replaces the list (false).
     */
    void setLoadMore(boolean isLoadMore);

    /**
     * Total mail count held by the presenter.
     */
    int getTotal();
}
