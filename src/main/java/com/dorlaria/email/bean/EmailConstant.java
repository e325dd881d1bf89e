/*
 * Holds three binding-status strings that a server bindStatus value can be compared with.
 */
package com.dorlaria.email.bean;

/**
 * 邮件相关信息常量表
 */
public class EmailConstant {
    public static final String BINDSTATUS_OK = "OK";
    public static final String BINDSTATUS_ERROR_PWD = "ERROR_PWD";
    public static final String BINDSTATUS_UNBIND = "UNBIND";
}
