/*
 * Holds one like or comment record for an article as public fields: who made it, the source and
 * its code, type, status and a related item; its accessors do nothing.
 */
package com.dorlaria.sie.bean;

import com.dorlaria.beans.IWPTBean;

/**
 * @Description 文章点赞评论记录表
 */

public class GdNewsPariseRecord implements IWPTBean {

    public long   recordId;
    public String recordBy;
    public long   sourceId;
    public String sourceCode;
    public String status;
    public String recordType;
    public long   relId;
    public String relType;


    @Override
    public Object getValue(String attr) {
        return null;
    }

    @Override
    public void setValue(String attr, Object value) {

    }

}
