/*
 * Implements IMailWriteModel by sending request code 901 with subject, body and recipient lists.
 * Unlike the reply methods, it sends no uniqueId or attachments.
 */
package com.dorlaria.email.model.impl;

import com.dorlaria.app.BaseApp;
import com.dorlaria.email.model.IMailWriteModel;

import java.util.List;

public class MailWriteModel implements IMailWriteModel {

    @Override
    public void sendMail(long userId, String subject, String body,
                         List<String> toRecipients, List<String> ccRecipients) {
        BaseApp.sendRequest(901, "userId", userId,
                "subject", subject, "body", body, "toRecipients", toRecipients, "ccRecipients", ccRecipients);
    }

}
