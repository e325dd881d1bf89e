/*
 * Serializable holder of a message id, its new-message count and a postion value.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;

public class MsgNotReadBean implements Serializable {
    public long msgId;
    public long newmsgCount;
    public int postion;
}
