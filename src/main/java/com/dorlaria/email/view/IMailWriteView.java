/*
 * Contract for a compose screen. Recipients and copy-to addresses are edited as tags, the subject
 * and body are read back for sending, and the send request reports through a success and a fail
 * callback. The two request codes tell apart results of picking recipients and picking copy-to
 * members.
 */
package com.dorlaria.email.view;

import android.view.View;
import android.widget.EditText;

import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailWriteView extends View.OnClickListener {
    // 添加收件人
    int ADD_SEND_MEMBER_CODE = 1001;

    /**
     * Request code for picking copy-to members. It must differ from ADD_SEND_MEMBER_CODE so the
     * two results can be told apart.
     */
    int ADD_COPYTO_MEMBER_CODE = 1002;

    /**
     * 设置选中标签的邮箱地址
     *
     * @param email
     */
    void setChoiceEmail(String email);

    /**
     * 设置选中标签的名字
     *
     * @param userName
     */
    void setChoiceName(String userName);

    /**
     * 清空输入的文本
     */
    void clearInsertText();

    /**
     * 清空输入的抄送文本
     */
    void clearCopyInsertText();

    /**
     * 设置发送人的列表
     */
    void setSendTags(List<String> list);

    /**
     * 清楚选中的标签
     */
    void clearSendTagSelect();

    /**
     * 设置编辑框显示或者隐藏
     *
     * @param isVisible
     */
    void setEditRlBtVisible(boolean isVisible);

    /**
     * 设置收件人名字和地址
     *
     * @param sendText
     */
    void setSendText(String sendText);

    /**
     * 清空主题和正文
     */
    void clearSubjectAndBody();

    /**
     * 获取发送人和抄送人的工具
     *
     * @return
     */

    List<String> getSendSelectedTags();

    /**
     * Copy-to tags that are selected.
     */
    List<String> getCopySelectedTags();

    /**
     * Text still being typed into the recipient field.
     */
    String getInsertEditText();

    /**
     * Text still being typed into the copy-to field.
     */
    String getCoypInsertEidtext();

    /**
     * Input field for recipients.
     */
    EditText getSendEditText();

    /**
     * Input field for copy-to addresses.
     */
    EditText getCopyEditText();

    /**
     * 清空临时抄送的标签
     */

    void clearCopyTagSelect();

    /**
     * 设置抄送列表
     *
     * @param list
     */
    void setCopyTags(List<String> list);

    /**
     * 设置抄送人名字和地址
     *
     * @param copyText
     */
    void setCopyText(String copyText);

    /**
     * 设置输入框文字并全部选中
     * @param view
     * @param source
     */
    void setContentSelectPosition(EditText view, String source);

    /**
     * 等到主题
     *
     * @return
     */
    String getEmailTitle();

    /**
     * 获取邮件正文
     *
     * @return
     */
    String getEmailBoy();

    /*
        网络请求
     */
    void sendTextEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Failure callback for sending. The event carries the error.
     */
    void sendTextEmailFail(RequestErrorEvent requestErrorEvent);

    /**
     * Shows a short message to the user.
     */
    void showToast(String showMsg);
}
