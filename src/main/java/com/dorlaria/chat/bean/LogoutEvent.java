package com.dorlaria.chat.bean;

/**
 * 退出登录事件 (EventBus)
 */
public class LogoutEvent {
}
