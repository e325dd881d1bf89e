/*
 * Carries the request number and its result to whoever listens for completion.
 */
package com.dorlaria.request;

/**
 * 请求完成事件：what 为请求编号，response 为结果（一般是 HashMap&lt;String,Object&gt;）
 */
public class RequestCompleteEvent {
    public int what;
    public Object response;
}
