/*
 * Declares the presenter contract for composing a new text mail: binding the view, sending it, and
 * getting the send result. It also covers editing the recipient and copy tag groups, and taking
 * the contacts chosen for either one. The two groups have parallel methods for tag clicks, adding,
 * deleting and picker results.
 */
package com.dorlaria.email.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailWritePersenter {
    /*绑定页面对象，绑定数据对象*/
    void attachView(IMailWriteView view, Context context);

    /*发送文本邮件*/
    void sendTextEmail();

    /**
     * Gets the send request's result map on success, or its error event on failure.
     */
    void sendTextEmailSuccess(HashMap<String, Object> stringObjectHashMap);

    void sendTextEmailFail(RequestErrorEvent repErrorMes);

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

    /*抄送人删除标签*/
    void deleteCopyTag(EditText editText, View v, int keyCode, KeyEvent event);

    //删除收件人或抄送人标签
    void deleteSendOrCopyTag();

    /*选择收件人数据回调*/
    void onAddSendActivityResult(List<SelectedModel> activityResults);

    /*选择抄送人数据回调*/
    void onAddCopyActivityResult(List<SelectedModel> activityResults);
}
