/*
 * Carries the same comment fields as GdNewsComment plus the commenter's code, name and avatar, the
 * pariseCount and isParise values, a show flag, one reply's id, name, date and content, and a
 * display number; its attribute accessors return null and store nothing.
 */
package com.dorlaria.sie.bean;

import com.dorlaria.beans.IWPTBean;

/**
 * @Description 文章评论表
 */

public class GdNewsCommentV implements IWPTBean {

    public String commentBy;
    public long sourceId;
    public String sourceCode;
    public long commentId;
    public String content;
    public String commonDate;
    public String status;

    public String userCode;
    public String userName;
    public String avatar;
    public String pariseCount;
    public String isParise;
    public String isShow = "";

    public String replayId;
    public String replayName;
    public String replayDate;
    public String replayContent;
    public int    display;

    @Override
    public Object getValue(String attr) {
        return null;
    }

    @Override
    public void setValue(String attr, Object value) {

    }

}
