package com.dorlaria.utils;

/**
 * 应用公告弹窗管理（当前无调用方法）
 */
public class AppNoticeDialogManager {
}
