/*
 * Drives the mail detail screen: it asks a MaiDetailModel for one mail, and when the result map
 * arrives it fills the view with sender, recipients, subject, time, body and attachment rows. The
 * last loaded mail is kept in emailModes, so reply, reply-all and forward can pass it to
 * MaiReplyActivity. Previous/next walks the view's mail list by position, requests that mail and
 * updates the view's position, id and arrow state. attachView must be called first, since the
 * other methods use the view, context and model it sets, and the context must be a BaseActivity
 * for the result callbacks.
 */
package com.dorlaria.email.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.AttachmentExchangeModel;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.model.IMailDetailModel;
import com.dorlaria.email.model.impl.MaiDetailModel;
import com.dorlaria.email.presenter.IMailDetailPersenter;
import com.dorlaria.email.view.IMailDetailView;
import com.dorlaria.email.view.ui.MaiReplyActivity;
import com.dorlaria.email.view.ui.MailDownloadActivity;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailDetailPersenter implements IMailDetailPersenter {
    private IMailDetailView detailView;
    private IMailDetailModel detailModel;
    private Context context;
    /**
     * Whether the recipient/copy panel is shown; it starts false, so the first toggle shows it.
     */
    private boolean isVisible = false;
    /**
     * Mail from the last successful detail query; null until one arrives, and it is what the reply
     * screen receives.
     */
    private EmailExchangeModel emailModes;
    private ContactsExchangeModel sender;

    /**
     * Creates a fresh model on each call, so attaching again replaces the previous model instance.
     */
    public void attachView(IMailDetailView view, Context context) {
        this.detailView = view;
        this.context = context;
        this.detailModel = new MaiDetailModel();
    }

    public void hideAndVisibeRecycleCopyView() {
        if (!isVisible) {
            detailView.getRecycleAndCopyView().setVisibility(View.VISIBLE);
            detailView.setSendRightTv(context.getString(R.string.email_detail_hide_txt));

        } else {
            detailView.getRecycleAndCopyView().setVisibility(View.GONE);
            detailView.setSendRightTv(context.getString(R.string.email_detail_txt));
        }
        // Flipped only after the view change, so the branch above reads the old state: the first
        // call shows the panel with the hide label, and the second hides it again.
        isVisible = isVisible ? false : true;
    }

    /**
     * Wraps the single id in a one-item list because the model takes a batch; the label is set
     * right after handing over the request, without waiting for a result.
     */
    public void signEmailNotRead(String uniqueId, long userId) {
        List<String> uniqueIds = new ArrayList<>();
        uniqueIds.add(uniqueId);
        detailModel.signEmailNotRead(uniqueIds, userId);
        detailView.setSinUnReadOrNotTvText(context.getString(R.string.email_sigh_not_ready_read_txt));
    }

    public void signEmailIsRead(String uniqueId, long userId) {
        List<String> uniqueIds = new ArrayList<>();
        uniqueIds.add(uniqueId);
        detailModel.signEmailIsRead(uniqueIds, userId);
        detailView.setSinUnReadOrNotTvText(context.getString(R.string.email_sigh_ready_read_txt));
    }

    @Override
    public void replyEmail(String uniqueId) {
        toReplyActivity("one", uniqueId);
    }

    @Override
    public void replyAllEmail(String uniqueId) {
        toReplyActivity("all", uniqueId);
    }

    /**
     * flage is one, all or other for reply, reply-all and forward; isList false and the stored
     * mail go along as extras. Before any detail has loaded, the email extra is null.
     */
    private void toReplyActivity(String flage, String uniqueId) {
        Intent it = new Intent(context, MaiReplyActivity.class);
        it.putExtra("uniqueId", uniqueId);
        it.putExtra("flage", flage);
        it.putExtra("isList", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("email", emailModes);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    @Override
    public void replyToOther(String uniqueId) {
        toReplyActivity("other", uniqueId);
    }

    /**
     * Uses the app's current user id rather than one passed in by the caller.
     */
    public void deleteTheEmail(String uniqueId) {
        List<String> uniqueIds = new ArrayList<>();
        uniqueIds.add(uniqueId);
        detailModel.deleteDetailEmail(uniqueIds, BaseApp.getUserId());
    }

    public void getEmailDetail(String uniqueId, long userId) {
        detailModel.getMailDetail(uniqueId, userId);
    }

    @Override
    public void getPreEmail(String uniqueId, int position) {
        // Example: position 3 loads index 2; position 0 gives -1, and nothing happens.
        int positon = position - 1;
        if (positon >= 0) {
            EmailExchangeModel emailExchangeModel = detailView.getMpMailList().get(positon);
            if (emailExchangeModel != null) {
                detailModel.getMailDetail(emailExchangeModel.id, BaseApp.getUserId());
                setCureentState(emailExchangeModel.id, positon);
            }
        }
    }

    @Override
    public void getNextEmail(String uniqueId, int position) {
        int positon = position + 1;
        // With a list of 5 mails, position 3 loads index 4, while position 4 gives 5, past the
        // last index, so nothing happens.
        if (positon <= detailView.getMpMailList().size() - 1) {
            EmailExchangeModel emailExchangeModel = detailView.getMpMailList().get(positon);
            // A null entry in the list is skipped, and the screen stays on the current mail.
            if (emailExchangeModel != null) {
                detailModel.getMailDetail(emailExchangeModel.id, BaseApp.getUserId());
                setCureentState(emailExchangeModel.id, positon);
            }
        }
    }

    /**
     * Called right after the detail request, so the view's arrows, position and id already point
     * at the requested mail.
     */
    private void setCureentState(String uniqueId, int positon) {
        detailView.setCurentPreAndNextImgState(positon);
        detailView.setCurrentPosition(positon);
        detailView.setCurrentUniqueId(uniqueId);
    }

    @Override
    public void queryEmailDetailSuccess(HashMap<String, Object> mailDetailMap) {
        ((BaseActivity) context).hideMask();
        // The mask is hidden first, so it also goes away for a null or empty map. The map must
        // hold a non-null mail under the mail key; the attachments come from their own key and are
        // copied onto it.
        if (mailDetailMap != null && mailDetailMap.size() > 0) {
            String bindStatus = (String) mailDetailMap.get("bindStatus");
            emailModes = (EmailExchangeModel) mailDetailMap.get("mail");
            List<AttachmentExchangeModel> attachments = (List<AttachmentExchangeModel>) mailDetailMap.get("attachments");
            emailModes.attachments = attachments;
            // Old attachment rows are removed first; without this, moving to another mail would
            // stack its rows under the previous ones.
            detailView.getFileContainerLL().removeAllViews();
            sendAllText(emailModes);
            setFileText(attachments);
        }
    }

    @Override
    public void queryEmailDetailFail(RequestErrorEvent repErrorMes) {
        ((BaseActivity) context).hideMask();
        // A NoConnectionError replaces the message with the no-network text; a message that is
        // still empty then falls back to the generic request error before it is toasted.
        if (repErrorMes != null && repErrorMes.exception != null && repErrorMes.exception instanceof NoConnectionError) {
            repErrorMes.errMsg = context.getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(repErrorMes.errMsg))
            repErrorMes.errMsg = context.getString(R.string.request_error);
        ((BaseActivity) context).toast(repErrorMes.errMsg);


    }

    private void setFileText(final List<AttachmentExchangeModel> attachments) {
        // INVISIBLE rather than GONE, so the container keeps its space when there are no
        // attachments.
        if (attachments == null || attachments.size() == 0) {
            detailView.getFileContainerLL().setVisibility(View.INVISIBLE);
        } else {
            detailView.getFileContainerLL().setVisibility(View.VISIBLE);
            for (int i = 0; i < attachments.size(); i++) {
                // Each row captures its own final model, so a click opens the download for that
                // attachment only.
                final AttachmentExchangeModel model = attachments.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.email_file_tv_layout, null);
                ImageView img_pic = (ImageView) view.findViewById(R.id.img_attachment_pic);
                TextView tv = (TextView) view.findViewById(R.id.text_attachment_name);
                img_pic.setImageDrawable(context.getResources().getDrawable(DownloadActivity.getFileType(model.name)));
                tv.setText(model.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent();
                        it.setClass(context, MailDownloadActivity.class);
                        // The download path is the host plus the attachment's relative url; the
                        // name and id are added only when the name is non-empty.
                        it.putExtra("path", UrlConstants.MP_HOST + model.url);
                        if (!StringUtils.isNullOrEmpty(model.name)) {
                            it.putExtra("file_name", model.name);
                            it.putExtra("file_id", model.id);
                        }
                        context.startActivity(it);
                    }
                });
                detailView.getFileContainerLL().addView(view);
            }
        }
    }

    //显示邮件内容
    private void sendAllText(EmailExchangeModel emailModes) {
        if (emailModes != null) {
            // The sender is also kept in a field; its name and address are read without a null
            // check, so the mail must carry a sender.
            sender = emailModes.sender;
            detailView.setSendPersonTv(sender.name);
            detailView.setRecycleEmailTimeTv(emailModes.dateTimeSent);
            detailView.setSendTitleTv(emailModes.subject);
            detailView.setSendPersonInfo(sender.name + " < " + sender.address + " >  ");
            // The address is passed on its own only when non-empty, though the info line above
            // always includes it.
            if (!TextUtils.isEmpty(sender.address)) {
                detailView.setSendEmail(sender.address);
            }
            List<ContactsExchangeModel> toRecipients = emailModes.toRecipients;
            String toRecipientStr = "";
            // Each recipient adds name < address > and two spaces, so two recipients give "n1 < a1
            // >  n2 < a2 >  ". Both lists must be non-null.
            for (int i = 0; i < toRecipients.size(); i++) {
                ContactsExchangeModel model = toRecipients.get(i);
                toRecipientStr = toRecipientStr + model.name + " < " + model.address + " >  ";
            }
            detailView.getRecycleAndCopyView().sendRecyclePerson(toRecipientStr);
            List<ContactsExchangeModel> ccRecipients = emailModes.ccRecipients;
            String ccRecipientsStr = "";
            for (int i = 0; i < ccRecipients.size(); i++) {
                ContactsExchangeModel model = ccRecipients.get(i);
                // Copy entries also end with a semicolon after the two spaces, unlike the
                // recipient line.
                ccRecipientsStr = ccRecipientsStr + model.name + " < " + model.address + " >  ;";
            }
            detailView.getRecycleAndCopyView().sendCopyPerson(ccRecipientsStr);
            // Without a bodyUrl, the web view is cleared of the previous mail's body.
            if (!TextUtils.isEmpty(emailModes.bodyUrl)) {
                // Clears the back/forward list before loading, so going back in the web view does
                // not reach an earlier mail's body.
                detailView.getContentWebView().clearHistory();
                detailView.getContentWebView().loadUrl(UrlConstants.MP_HOST + emailModes.bodyUrl);
            } else {
                detailView.getContentWebView().loadUrl("about:blank");
            }
        }
    }
}
