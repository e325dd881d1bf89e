/*
 * One cookie. H5Activity writes it as name=value and uses an empty value when value is null.
 */
package com.dorlaria.appshop;

/**
 * 一个 cookie
 */
public class AppWebEvnItem {
    public String name;
    public String value;

    public AppWebEvnItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
