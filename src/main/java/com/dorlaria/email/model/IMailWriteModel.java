/*
 * Contract for sending a new mail with subject, body and recipient lists.
 */
package com.dorlaria.email.model;

import java.util.List;

/**
 * 邮件编写Model交互类
 */
public interface IMailWriteModel {
    void sendMail(long userId, String subject, String body,
                  List<String> toRecipients, List<String> ccRecipients);
}
