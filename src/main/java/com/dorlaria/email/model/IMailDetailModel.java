/*
 * Contract for mail-detail actions (delete, load, mark read, mark unread), each taking the current
 * user id.
 */
package com.dorlaria.email.model;

import java.util.List;

/**
 * 邮件详情Model交互类
 */
public interface IMailDetailModel {
    void deleteDetailEmail(List<String> ids, long userId);
    void getMailDetail(String messageId, long userId);
    void signEmailIsRead(List<String> ids, long userId);
    void signEmailNotRead(List<String> ids, long userId);
}
