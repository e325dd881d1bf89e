/*
 * Compose screen for reply, reply-all or forward, built on MailEditActivity and driven by
 * MailReplyPresenter. The activity mostly forwards clicks, tag edits and request results to the
 * presenter, and exposes its views through IMailReplyView getters. The "flage" extra chooses the
 * title and the send method. When the intent carries no original email, the email is fetched first
 * behind a mask. Request results come back through the codes registered in registerRequestHandler,
 * each mapped to the name of one handler method below.
 */
package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.presenter.IMailReplyPersenter;
import com.dorlaria.email.presenter.impl.MailReplyPresenter;
import com.dorlaria.email.view.IMailReplyView;
import com.dorlaria.email.view.IMailWriteView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 回复 / 回复全部 / 转发
 * extras: uniqueId, flage (one 回复, all 回复全部, other 转发), isList, email
 */
public class MaiReplyActivity extends MailEditActivity implements IMailReplyView {
    /**
     * Created in onCreate, and every callback below assumes it is already set.
     */
    private IMailReplyPersenter replyPresenter;
    private String uniqueId;
    private String flage;
    /**
     * The original email. It stays null until it arrives as the "email" extra or the presenter
     * supplies it through setEmailModes.
     */
    private EmailExchangeModel emailModes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_reply_layout);
        uniqueId = getIntent().getStringExtra("uniqueId");
        flage = getIntent().getStringExtra("flage");
        emailModes = (EmailExchangeModel) getIntent().getSerializableExtra("email");
        // "other" gets the forward title and "all" gets the reply-all title. Any other value,
        // including null, gets the plain reply title.
        createCenterTitle(getString("other".equals(flage) ? R.string.email_repay_to_other_txt
                : "all".equals(flage) ? R.string.email_repay_all_txt : R.string.email_repay_txt));
        initEditView();
        replyPresenter = new MailReplyPresenter();
        replyPresenter.attachView(this, this);
        if (emailModes != null) {
            // With the original email already present, the presenter fills in the recipients right
            // away.
            replyPresenter.setReplyPersonTag();
        } else {
            // 没有带入原邮件时先查询
            showMask(getString(R.string.email_title_name_txt), getString(R.string.email_ing_request_txt));
            // The detail result returns under request code 947 to queryEmailDetailSuccess, or to
            // replyTextEmailFail on error.
            replyPresenter.getEmailDetail(uniqueId, BaseApp.getUserId());
        }
    }

    @Override
    protected void onTagClick(boolean isSend, String tag) {
        // true means the To field and false means the CC field; the same split is used in
        // addInputTag and deleteTag.
        if (isSend) {
            replyPresenter.onSendTagClick(tag);
        } else {
            replyPresenter.onCopyTagClick(tag);
        }
    }

    @Override
    protected boolean addInputTag(boolean isSend) {
        return isSend ? replyPresenter.setSendEditextTagGroup() : replyPresenter.setCopyEditextTagGroup();
    }

    @Override
    protected void deleteTag(boolean isSend, EditText editText, View v, int keyCode, KeyEvent event) {
        if (isSend) {
            replyPresenter.deleteSendTag(editText, v, keyCode, event);
        } else {
            replyPresenter.deleteCopyTag(editText, v, keyCode, event);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Each value names a method declared on this class. 947 loads the original email, and 942,
        // 943 and 941 are reply, reply-all and forward.
        requestCompleteListener.put(947, "queryEmailDetailSuccess");//原邮件
        // Failures of the detail load, reply and forward all go to replyTextEmailFail. Only
        // reply-all has its own failure handler.
        requestErrorListener.put(947, "replyTextEmailFail");
        requestCompleteListener.put(942, "replyTextEmailSuccess");//回复
        requestErrorListener.put(942, "replyTextEmailFail");
        requestCompleteListener.put(943, "replyAllTextEmailSuccess");//回复全部
        requestErrorListener.put(943, "replyAllTextEmailFail");
        requestCompleteListener.put(941, "forwardTextMailSuccess");//转发
        requestErrorListener.put(941, "replyTextEmailFail");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_write_send_add) {
            // Separate request codes let onActivityResult tell a To pick from a CC pick.
            replyPresenter.addSendMemeber(IMailWriteView.ADD_SEND_MEMBER_CODE);
        } else if (id == R.id.email_write_copy_add) {
            replyPresenter.addCopyMemeber(IMailWriteView.ADD_COPYTO_MEMBER_CODE);
        } else if (id == R.id.email_write_tag_delete_tv) {
            replyPresenter.deleteSendOrCopyTag();
        } else if (id == R.id.email_write_send_bt) {
            // A true result from addInputTags stops the send before any request is made.
            if (addInputTags()) {
                return;
            }
            // "one" replies and "all" replies to all. Any other value, including null, forwards.
            if ("one".equals(flage)) {
                replyPresenter.replyTextMail();
            } else if ("all".equals(flage)) {
                replyPresenter.replyAllTextMail();
            } else {
                replyPresenter.forwardTextMail();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results that carry a "contact" serializable extra reach the presenter.
        // Cancelled picks and results without contacts stop here.
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("contact") != null) {
            replyPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void queryEmailDetailSuccess(HashMap<String, Object> hashMap) {
        replyPresenter.queryEmailDetailSuccess(hashMap);
    }

    @Override
    public void replyTextEmailSuccess(HashMap<String, Object> hashMap) {
        // The mask is hidden before the presenter handles the result.
        hideMask();
        replyPresenter.replyTextEmailSuccess(hashMap);
    }

    @Override
    public void forwardTextMailSuccess(HashMap<String, Object> hashMap) {
        // A successful forward is handled the same way as a successful reply, including hiding the
        // mask.
        replyTextEmailSuccess(hashMap);
    }

    @Override
    public void replyAllTextEmailSuccess(HashMap<String, Object> hashMap) {
        hideMask();
        replyPresenter.replyAllTextEmailSuccess(hashMap);
    }

    @Override
    public void replyTextEmailFail(RequestErrorEvent event) {
        replyPresenter.replyTextEmailFail(event);
    }

    @Override
    public void replyAllTextEmailFail(RequestErrorEvent event) {
        replyPresenter.replyAllTextEmailFail(event);
    }

    @Override
    public void setSendPersonText(String sendPersonText) {
        sendTv.setText(sendPersonText);
    }

    @Override
    public TextView getSendPersonTv() {
        return sendTv;
    }

    @Override
    public TextView getCopyPersonTv() {
        return copyTv;
    }

    @Override
    public void setCopyPersonText(String copyPersonText) {
        copyTv.setText(copyPersonText);
    }

    @Override
    public String emailContent() {
        return bodyEd.getText().toString();
    }

    @Override
    public String emailSubject() {
        return subjectEd.getText().toString();
    }

    @Override
    public void setEmailSubejct(String emailSubejct) {
        subjectEd.setText(emailSubejct);
    }

    @Override
    public void showToastView(String showMsg) {
        toast(showMsg);
    }

    @Override
    public String getFromFlage() {
        // The raw extra, which is null when the intent did not set it.
        return flage;
    }

    @Override
    public EmailExchangeModel getEmailReplyExchangeInfo() {
        return emailModes;
    }

    @Override
    public void setEmailModes(EmailExchangeModel emailModes) {
        this.emailModes = emailModes;
    }

    @Override
    public String getReplyEmailId() {
        // Null when the launching intent carried no uniqueId.
        return uniqueId;
    }

    @Override
    public LinearLayout getFileContainerLL() {
        // Each of these getters calls findViewById every time, and the ids must exist in
        // email_reply_layout or the result is null.
        return (LinearLayout) findViewById(R.id.email_reply_file_ll);
    }

    @Override
    public WebView getReplyWebView() {
        return (WebView) findViewById(R.id.email_reply_webview);
    }

    @Override
    public TextView getReplyStaticSubjectTv() {
        return (TextView) findViewById(R.id.email_reply_subject_tv);
    }

    @Override
    public TextView getReplyStaticDateTv() {
        return (TextView) findViewById(R.id.email_reply_date_tv);
    }

    @Override
    public TextView getReplyStaticToTv() {
        return (TextView) findViewById(R.id.email_reply_to_tv);
    }

    @Override
    public TextView getReplyCopyPersonTv() {
        return (TextView) findViewById(R.id.email_reply_cc_tv);
    }

    @Override
    public TextView getReplySendPersonTv() {
        return (TextView) findViewById(R.id.email_reply_send_person_tv);
    }

    @Override
    public View getReplyStaticView() {
        return findViewById(R.id.email_reply_static_ll);
    }

    @Override
    public RelativeLayout getCCStaticView() {
        return (RelativeLayout) findViewById(R.id.email_reply_cc_rl);
    }

    @Override
    public LinearLayout getReplyStaticLLView() {
        // Same view as getReplyStaticView, cast to LinearLayout.
        return (LinearLayout) findViewById(R.id.email_reply_static_ll);
    }
}
