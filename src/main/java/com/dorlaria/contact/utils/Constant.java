/*
 * Constants for the contact module: a mutable switch for the SMS verification interface, and the
 * fully qualified class names of the selection page's tab fragments, kept as strings so they can
 * be passed by name.
 */
package com.dorlaria.contact.utils;

/**
 * 通讯录相关常量
 */
public class Constant {

    /**
     * 短信验证码接口开关
     */
    public static boolean SMS_INTERFACE = true;

    /**
     * 选人界面各页签的 Fragment 类名
     */
    public static final String TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagLocalGroupFragment";
    public static final String TAG_CONTACT_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagContactFragment";
    public static final String TAG_ORG_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagOrgFragment";
}
