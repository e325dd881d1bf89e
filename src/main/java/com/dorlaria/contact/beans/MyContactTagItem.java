/*
 * One row of the local group list; TagLocalGroupFragment matches contacts against tagName and
 * shows these items as the first level.
 */
package com.dorlaria.contact.beans;

/**
 * 本地分组: 分组名 + 人数
 */
public class MyContactTagItem {

    public String tagName;
    public int num;

}
