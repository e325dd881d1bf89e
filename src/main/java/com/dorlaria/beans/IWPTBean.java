/*
 * Contract for entities whose fields are read and written by attribute name.
 */
package com.dorlaria.beans;

/**
 * 按属性名读写字段的实体接口
 */
public interface IWPTBean {

    Object getValue(String attr);

    void setValue(String attr, Object value);

}
