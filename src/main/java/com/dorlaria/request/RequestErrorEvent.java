/*
 * Carries a failed request's number, cause, message and original parameters to listeners.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * 请求失败事件：what 为请求编号，exception 为原因（无网络时为 NoConnectionError）
 */
public class RequestErrorEvent {
    public int what;
    public Exception exception;
    public String errMsg;
    public HashMap<String, Object> parameters;
}
