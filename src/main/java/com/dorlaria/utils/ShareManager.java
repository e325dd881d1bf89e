package com.dorlaria.utils;

/**
 * 分享管理（当前无调用方法）
 */
public class ShareManager {
}
