/*
 * Plain public-field holder for a mail's id, title, content and related values.
 */
package com.dorlaria.email.bean;

public class MpMailBean {

    public String emailId;

    public String emailTitle;

    public String emailContent;

    public String recyleName;

    public String recyleTime;

    public boolean isEdite;

}
