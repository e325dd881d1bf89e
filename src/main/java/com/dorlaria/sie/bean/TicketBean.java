/*
 * Holds the error code and ticket from a sign-on reply; both are read-only here.
 */
package com.dorlaria.sie.bean;

/**
 * @Description 单点登录票据返回
 */

public class TicketBean {

    private String errCode;
    private String ticket;

    public String getErrCode() {
        return errCode;
    }

    public String getTicket() {
        return ticket;
    }

}
