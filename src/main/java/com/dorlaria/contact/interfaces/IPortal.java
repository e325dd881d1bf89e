package com.dorlaria.contact.interfaces;

/**
 * 主页面（各 tab 的宿主）
 */
public interface IPortal {
}
