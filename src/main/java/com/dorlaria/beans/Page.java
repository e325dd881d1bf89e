/*
 * Paging request values: begin starts at 0, length at 20 and isCount at false until they are set.
 * Only begin can be read back.
 */
package com.dorlaria.beans;

/**
 * 分页参数, 字段名即请求/返回 JSON 中的键
 */
public class Page {

    private int begin;
    private int length = 20;
    private boolean isCount;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setCount(boolean isCount) {
        this.isCount = isCount;
    }

}
