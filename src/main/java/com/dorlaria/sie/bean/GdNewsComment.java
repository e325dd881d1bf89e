/*
 * Holds one article comment as public fields that callers read and write directly; getValue always
 * returns null and setValue changes nothing.
 */
package com.dorlaria.sie.bean;

import com.dorlaria.beans.IWPTBean;

/**
 * @Description 文章评论表
 */

public class GdNewsComment implements IWPTBean {

    public String commentBy; //评论者
    public long sourceId; //文章ID
    public String sourceCode; //文章类型
    public long commentId; //评论ID
    public String content; //评论内容
    public String commonDate; //评论时间
    public String status; //状态


    @Override
    public Object getValue(String attr) {
        return null;
    }

    @Override
    public void setValue(String attr, Object value) {

    }

}
