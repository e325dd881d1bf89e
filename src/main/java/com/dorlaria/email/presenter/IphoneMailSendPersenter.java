package com.dorlaria.email.presenter;

import android.content.Context;

import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.view.IPhoneSendView;

import java.util.List;

/**
 * 已发送的邮箱功能接口
 */

public interface IphoneMailSendPersenter {
    /*绑定页面对象，绑定数据对象*/
    void attachView(IPhoneSendView mPhoneSendView, Context context);

    /*加载更多*/
    void loadMore();

    /*设置token*/
    void setToken(String token);

    /*搜索邮件*/
    void searchEmails();

    /*删除多个邮件*/
    void deleteEmail(List<EmailExchangeModel> mailList, int position);

    /*删除单个邮件*/
    void deleteOneItemEmail(EmailExchangeModel emailExchangeModel, int position);

    /**********************************getter*setter*************************************************/

    void setIsRead(String mIsRead);

    /**
     * Read filter value set by setIsRead.
     */
    String getIsRead();

    /**
     * Sets the attachment filter value.
     */
    void setIsAttachments(String mIsAttachments);

    /**
     * Attachment filter value set by setIsAttachments.
     */
    String getIsAttachments();

    /**
     * Sets the page to load from.
     */
    void setBeginPage(int mBeginPage);

    /**
     * Resets the page to load from.
     */
    void setBeginPageZore(int mBeginPage);

    /**
     * Current page to load from.
     */
    int getBeginPage();

    /**
     * Reports whether the next result is a further page, appended to the list.
     */
    boolean getLoadMore();

    /**
     * Sets whether the next result is a further page (true) or replaces the list (false).
     */
    void setLoadMore(boolean mLoadMore);

    /**
     * Total mail count held by the presenter.
     */
    int getTotal();
}
