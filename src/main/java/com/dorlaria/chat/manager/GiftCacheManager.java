package com.dorlaria.chat.manager;

/**
 * 礼物缓存（仅钱包开启时由 BaseApp 创建，暂无其他调用）
 */
public class GiftCacheManager {
}
