/*
 * One key and value pair from the parameter list of H5AppConfig.
 */
package com.dorlaria.appshop;

/**
 * 应用配置参数
 */
public class H5AppParameter {
    public String key;
    public String value;
}
