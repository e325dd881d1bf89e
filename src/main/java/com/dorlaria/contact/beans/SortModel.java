/*
 * Read-only list row; it has no setters, so Gson fills id and name by field name, as
 * ContactFragment.showContacts does.
 */
package com.dorlaria.contact.beans;

/**
 * 通讯录列表项
 */
public class SortModel {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
