/*
 * Contract for a reply or forward screen. Recipients and copies are edited as tags: setChoice* and
 * set*Tags fill them, get*SelectedTags and the insert-text getters read them back. emailContent
 * and emailSubject give the text to send. Separate callbacks report the reply, reply-all and
 * forward requests. Getters expose the static views that show the quoted original mail.
 */
package com.dorlaria.email.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public interface IMailReplyView extends View.OnClickListener {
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
     * @param sendPersonText
     */
    void setSendPersonText(String sendPersonText);

    /**
     * 获取发送人和抄送人的工具
     *
     * @return
     */

    List<String> getSendSelectedTags();

    /**
     * Copy-to tags that are selected, the counterpart of getSendSelectedTags.
     */
    List<String> getCopySelectedTags();

    /**
     * Text still being typed into the recipient field, not yet turned into a tag.
     */
    String getInsertEditText();

    /**
     * Text still being typed into the copy-to field.
     */
    String getCoypInsertEidtext();

    /**
     * Text view that shows the recipient names and addresses.
     */
    TextView getSendPersonTv();

    /**
     * Input field for recipients.
     */
    EditText getSendEditText();

    /**
     * Input field for copy-to addresses.
     */
    EditText getCopyEditText();

    /**
     * Text view that shows the copy-to names and addresses.
     */
    TextView getCopyPersonTv();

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
     * @param copyPersonText
     */
    void setCopyPersonText(String copyPersonText);

    /**
     * 获取邮件正文
     */
    String emailContent();

    /**
     * 获取邮件主题
     */
    String emailSubject();

    /*
        网络请求
     */

    void replyTextEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Success callback for forwarding a mail.
     */
    void forwardTextMailSuccess(HashMap<String, Object> hashMap);

    /**
     * Success callback for reply to all.
     */
    void replyAllTextEmailSuccess(HashMap<String, Object> hashMap);

    /**
     * Sets the subject shown for the reply.
     */
    void setEmailSubejct(String emailSubejct);
    /**
     * Receives the detail of the original mail, which the reply shows and quotes.
     */
    void queryEmailDetailSuccess(HashMap<String, Object> hashMap);

    /**
     * Failure callback for a single reply.
     */
    void replyTextEmailFail(RequestErrorEvent requestErrorEvent);

    /**
     * Failure callback for reply to all.
     */
    void replyAllTextEmailFail(RequestErrorEvent requestErrorEvent);

    /**
     * 提示信息
     *
     * @param showMsg
     */
    void showToastView(String showMsg);

    /**
     * 获得上个页面传递过来的邮件类型
     *
     * @return
     */
    String getFromFlage();

    /**
     * Returns the original mail that this reply answers.
     */
    EmailExchangeModel getEmailReplyExchangeInfo();

    /**
     * Stores the original mail model on the screen.
     */
    void setEmailModes(EmailExchangeModel emailExchangeModels);

    /**
     * Id of the mail being answered.
     */
    String getReplyEmailId();

    /**
     * Container for the attachment views.
     */
    LinearLayout getFileContainerLL();

    /**
     * WebView that shows the quoted original content.
     */
    WebView getReplyWebView();

    /**
     * Static label for the original subject.
     */
    TextView getReplyStaticSubjectTv();

    /**
     * Static label for the original date.
     */
    TextView getReplyStaticDateTv();
    /**
     * Static label for the original recipients.
     */
    TextView getReplyStaticToTv();
    /**
     * Label for the original copy-to list.
     */
    TextView getReplyCopyPersonTv();

    /**
     * Label for the original sender.
     */
    TextView getReplySendPersonTv();

    /**
     * Root view of the quoted original mail block.
     */
    View getReplyStaticView();

    /**
     * Layout for the copy-to row of the quoted block.
     */
    RelativeLayout getCCStaticView();

    /**
     * Linear layout that holds the quoted block.
     */
    LinearLayout getReplyStaticLLView();
}
