/*
 * Builds client-side ids of the form prefix_userId_millis_seq. For example, prefix 7 and user 42
 * give "7_42_<millis>_1". The counter keeps ids unique within one millisecond, and a missing
 * prefix becomes 0.
 */
package com.dorlaria.db;

import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 客户端记录 id：登录时服务端下发的前缀 + 用户 id + 时间 + 序号
 */
public class ClientIdGen {

    private static final AtomicLong seq = new AtomicLong();

    public static String genIdByUserAndPrefix(long userId) {
        return SharedPreferencesUtils.getLong("clientIdPrefix", 0L) + "_" + userId + "_"
                + System.currentTimeMillis() + "_" + seq.incrementAndGet();
    }
}
