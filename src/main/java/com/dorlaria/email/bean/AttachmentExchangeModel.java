/*
 * Serializable holder for one email attachment; EmailExchangeModel lists these, and the reply
 * model sends them as attachments.
 */
package com.dorlaria.email.bean;

import java.io.Serializable;

public class AttachmentExchangeModel implements Serializable {
    public long userId;
    public String id;
    public String name;
    public String contentId;
    public String emailMessageId;
    public Byte content;
    public String contentType;
    public String url;
    public int size;

}
