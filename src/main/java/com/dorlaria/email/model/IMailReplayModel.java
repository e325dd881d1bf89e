/*
 * Contract for replying, replying to all and forwarding the mail named by emailId, plus loading
 * that mail's detail. Each send carries the subject, body, recipient address lists and
 * attachments. All methods return void, so callers get no result from the call itself.
 */
package com.dorlaria.email.model;

import com.dorlaria.email.bean.AttachmentExchangeModel;

import java.util.List;

/**
 * 回复Model交互类
 */
public interface IMailReplayModel {
    void replyTextMail(String emailId, long userId, String subject, String body,
                       List<String> toRecipients, List<String> ccRecipients,
                       List<AttachmentExchangeModel> attachments);

    void replyAllTextMail(String emailId, long userId,
                          String subject, String body,
                          List<String> toRecipients, List<String> ccRecipients,
                          List<AttachmentExchangeModel> attachments);

    void forwardTextMail(String emailId, long userId,
                         String subject, String body,
                         List<String> toRecipients, List<String> ccRecipients,
                         List<AttachmentExchangeModel> attachments);

    void getMailDetail(String emailId, long userId);
}
