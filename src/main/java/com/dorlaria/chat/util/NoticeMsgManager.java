package com.dorlaria.chat.util;

/**
 * 通知消息管理（应用只创建它，暂无其他调用）
 */
public class NoticeMsgManager {
}
