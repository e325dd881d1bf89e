/*
 * Implements IMailReplayModel with BaseApp.sendRequest. Reply, reply-all and forward send the same
 * keys: userId, uniqueId for the original mail, subject, body, both recipient lists and
 * attachments. They differ only in request code, so swapping a code sends a different action with
 * no other visible change.
 */
package com.dorlaria.email.model.impl;

import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.AttachmentExchangeModel;
import com.dorlaria.email.model.IMailReplayModel;

import java.util.List;

public class MailReplayModel implements IMailReplayModel {

    @Override
    public void replyTextMail(String emailId, long userId, String subject, String body,
                              List<String> toRecipients, List<String> ccRecipients,
                              List<AttachmentExchangeModel> attachments) {
        // Code 942 is used for a plain reply.
        BaseApp.sendRequest(942, "userId", userId,
                "uniqueId", emailId, "subject", subject, "body", body, "toRecipients", toRecipients, "ccRecipients", ccRecipients, "attachments", attachments);
    }

    @Override
    public void replyAllTextMail(String emailId, long userId,
                                 String subject, String body,
                                 List<String> toRecipients, List<String> ccRecipients,
                                 List<AttachmentExchangeModel> attachments) {
        // Code 943 is used for reply-all; the body is built the same way as the plain reply.
        BaseApp.sendRequest(943, "userId", userId,
                "uniqueId", emailId, "subject", subject, "body", body, "toRecipients", toRecipients, "ccRecipients", ccRecipients, "attachments", attachments);
    }

    @Override
    public void forwardTextMail(String emailId, long userId,
                                String subject, String body,
                                List<String> toRecipients, List<String> ccRecipients,
                                List<AttachmentExchangeModel> attachments) {
        // Code 941 is used for forwarding; the key set is the same as in the reply methods.
        BaseApp.sendRequest(941, "userId", userId,
                "uniqueId", emailId, "subject", subject, "body", body, "toRecipients", toRecipients, "ccRecipients", ccRecipients, "attachments", attachments);
    }

    @Override
    public void getMailDetail(String emailId, long userId) {
        // Code 947 with uniqueId matches MaiDetailModel.getMailDetail, so both load a detail with
        // the same request.
        BaseApp.sendRequest(947, "userId", userId, "uniqueId", emailId);
    }

}
