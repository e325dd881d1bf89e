/*
 * Lets callers fire a numbered request with either alternating key/value arguments or a ready map.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * 请求分发接口：按请求编号把参数交给对应的处理方法
 */
public interface IReuqestDispater {

    /**
     * params 为 key/value 交替排列，如 ("userId", 1L, "name", "Tom")
     */
    void sendRequest(int key, Object... params);

    void sendRequest(int key, HashMap<String, Object> params);
}
