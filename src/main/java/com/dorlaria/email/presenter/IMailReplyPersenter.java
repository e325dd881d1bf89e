/*
 * Declares the presenter contract for the reply screen: binding the view, sending a reply,
 * reply-all or forward of a text mail, and taking their success and failure results. It also
 * covers editing the recipient and copy tag groups, picker results, and loading the original mail
 * shown under the reply.
 */
package com.dorlaria.email.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.email.view.IMailReplyView;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailReplyPersenter {
    /*绑定页面对象，绑定数据对象*/
    void attachView(IMailReplyView view, Context context);

    /*回复文本邮件*/
    void replyTextMail();

    /*回复所有文本邮件*/
    void replyAllTextMail();

    /*转发文本邮件*/
    void forwardTextMail();

    /**
     * Success callbacks take the request's result map and failure callbacks its error event; reply
     * and reply-all each have their own pair.
     */
    void replyTextEmailSuccess(HashMap<String, Object> stringObjectHashMap);

    void replyTextEmailFail(RequestErrorEvent repErrorMes);

    void replyAllTextEmailSuccess(HashMap<String, Object> stringObjectHashMap);

    void replyAllTextEmailFail(RequestErrorEvent repErrorMes);

    /**
     * Takes the same three arguments as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /*收件人标签点击事件*/
    void onSendTagClick(String tag);

    /*抄送人标签点击事件*/
    void onCopyTagClick(String tag);

    /*抄送人名方法*/
    boolean setCopyEditextTagGroup();

    /*收件人名方法*/
    boolean setSendEditextTagGroup();

    /*点击添加收件人*/
    void addSendMemeber(int requestCode);

    /*点击添加抄送人*/
    void addCopyMemeber(int requestCode);

    /*收件人删除标签*/
    void deleteSendTag(EditText editText, View v, int keyCode, KeyEvent event);

    //删除收件人或抄送人标签
    void deleteSendOrCopyTag();

    /*抄送人删除标签*/
    void deleteCopyTag(EditText editText, View v, int keyCode, KeyEvent event);

    void queryEmailDetailSuccess(HashMap<String, Object> stringObjectHashMap);

    void getEmailDetail(String uniqueId, long userId);

    /**
     * Takes the original mail's body URL, sender, both recipient lists, send time and subject, to
     * fill the read-only part of the reply screen.
     */
    void setReplyStaticView(String bodyUrl, ContactsExchangeModel sender, List<ContactsExchangeModel> toRecipients, List<ContactsExchangeModel> ccRecipients, String dateTimeSent, String subject);

    void setReplyPersonTag();
}
