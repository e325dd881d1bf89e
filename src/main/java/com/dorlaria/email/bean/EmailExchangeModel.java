/*
 * Serializable email record that IphoneMailSendHttps.SearchOutEmails builds with Gson from each
 * element of the response's list array. Gson matches JSON keys to these public field names, so
 * renaming a field silently drops that value when parsing.
 */
package com.dorlaria.email.bean;

import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;

import java.io.Serializable;
import java.util.List;

public class EmailExchangeModel implements Serializable {
    public String id;						//邮件参数
    public boolean isRead;						//邮件参数
    public String subject;						//邮件主题
    public ContactsExchangeModel sender;							//邮件发信人
    public List<ContactsExchangeModel> toRecipients;				//邮件收件人列表
    public List<ContactsExchangeModel> ccRecipients;				//邮件抄送人列表
    public String dateTimeSent;						    //邮件发信时间
    public String body;							//邮件的消息体
    public String bodyUrl;							//邮件的消息体URL
    public List<AttachmentExchangeModel> attachments;		//邮件的附件集合
    public boolean isChecked;
    public boolean isEdite;

}
