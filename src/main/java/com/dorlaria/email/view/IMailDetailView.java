/*
 * Contract for a mail detail screen. Setters fill the header texts, getters hand out the WebView,
 * image views, attachment container and mail list so another class can fill them, and action
 * methods take the uniqueId of the mail to act on. The query and mark-read methods receive request
 * results as maps or error events.
 */
package com.dorlaria.email.view;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.widget.RecycleAndCopyView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailDetailView {
    /**
     * 设置邮件的主题
     *
     * @param sendTitleMsg
     */
    void setSendTitleTv(String sendTitleMsg);

    /**
     * 设置标记已读或未读按钮的文字
     */
    void setSinUnReadOrNotTvText(String text);

    /**
     * 发送人的手机号
     */
    void setSendPhone(String phone);

    /**
     * 设置详情的内容
     */
    void setSendPersonInfo(String info);

    /**
     * 侧边栏的邮件网址
     */
    void setEmailWebsite(String website);

    /**
     * 获取右边的navigationImageView
     *
     * @return
     */
    ImageView getRightImageView();

    /**
     * 获取侧边栏的邮件侧边导航栏
     *
     * @return
     */
    ImageView getLeftImageView();

    /**
     * 获取邮件的内容
     *
     * @return
     */
    WebView getContentWebView();

    /**
     * 设置邮件的发送人名称
     */
    void setSendPersonTv(String fromName);

    /**
     * 设置显示或隐藏收件人、抄送人的按钮文字
     */
    void setSendRightTv(String text);

    /**
     * 设置邮件发送人的邮箱
     */
    void setSendEmail(String fromEmail);

    /**
     * 设置邮件的发送时间
     *
     * @param createDate
     */
    void setRecycleEmailTimeTv(String createDate);

    /**
     * 删除邮件，做操作之前先的对delete的uniqueId进行赋值
     */
    void deleteTheEmail(String mDeleteUniqueId);

    /**
     * 对邮件的uniqueId下面处理,做操作之前先的对replay的uniqueId进行赋值
     */
    void replyEmail(String mReplyUniqueId);

    /**
     * Takes the uniqueId of the mail to act on, in the same way replyEmail does.
     */
    void replyAllEmail(String mReplyAllUniqueId);

    /**
     * Takes the uniqueId of the mail this action applies to.
     */
    void replyToOther(String uniqueId);

    /**
     * 设置当前邮件的uniqueId
     */
    void setCurrentUniqueId(String currentUniqueId);

    /**
     * 设置当前邮件的内容
     */
    void setEmailContent(String emailContent);

    /**
     * 获取内容附件的容器
     */
    LinearLayout getFileContainerLL();

    /**
     * 设置当前邮件的位置
     */
    void setCurrentPosition(int currentPosition);

    /**
     * 获取当前上一个和下一个邮件
     */
    List<EmailExchangeModel> getMpMailList();

    /**
     * 设置当前上一个和下一封邮件的消息显示
     */
    void setCurentPreAndNextImgState(int position);

    /**
     * 更新数据因为未读和已读的问题
     *
     * @param hashMap
     */
    void markAsReadEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Receives a successful detail query as a map of result values.
     */
    void queryEmailDetailSuccess(HashMap<String, Object> hashMap);

    /**
     * Failure counterpart of queryEmailDetailSuccess. The event carries the request error.
     */
    void queryEmailDetailFail(RequestErrorEvent requestErrorEvent);

    /**
     * Exposes the RecycleAndCopyView widget so the caller can fill it.
     */
    RecycleAndCopyView getRecycleAndCopyView();
}
