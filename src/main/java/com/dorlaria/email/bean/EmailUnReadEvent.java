/*
 * Event describing a change to one mail at a list position, identified by its message id, with
 * delete and unread flags.
 */
package com.dorlaria.email.bean;

public class EmailUnReadEvent {
    public boolean isDelete;
    public boolean isUnRead;
    public int position;
    public String uniqueId;
    /**
     * Stays false when the four-argument constructor is used; only the five-argument constructor
     * sets it.
     */
    public boolean isSend = false;

    public EmailUnReadEvent(int position, String msgId,  boolean delete, boolean unRead) {
        this.position = position;
        uniqueId = msgId;
        isDelete = delete;
        isUnRead = unRead;
    }
    public EmailUnReadEvent(int position, String msgId,  boolean delete, boolean unRead, boolean send) {
        this.position = position;
        uniqueId = msgId;
        isDelete = delete;
        isUnRead = unRead;
        isSend = send;
    }
}
