/*
 * Contract for mail-list actions: paged fetch, account binding, deletion, unread count and marking
 * read. MailListModel implements each method as one numbered BaseApp request.
 */
package com.dorlaria.email.model;

import com.dorlaria.beans.Page;

import java.util.List;

/**
 * 邮件列表 Model交互类
 */
public interface IMailListModel  {
    void getAllEmail(long userId, String folderType, String token, String begin, String end, Page mPage);
    void bindEmail(String userName, String password, long userId, String mailAddress);
    void deleteItem(List<String> ids, long userId);
    void getUnReadEmailCount(long userId, String folderType, String token, String begin, String end);
    void signEmailIsRead(List<String> ids, long userId);
}
