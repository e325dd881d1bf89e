/*
 * Mutable static addresses; both stay null until assigned at startup, and uploads build their URL
 * from MP_UPLOAD_URL.
 */
package com.dorlaria.request;

/**
 * 服务地址，由 VPApp 启动时设置
 */
public class UrlConstants {
    public static String MP_HOST;
    public static String MP_UPLOAD_URL;
}
