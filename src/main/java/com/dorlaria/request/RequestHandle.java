/*
 * Runs one queued request by reflection and turns every failure into an error report through
 * RequestUtils.
 */
package com.dorlaria.request;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 在线程池中执行一次请求：按编号找到处理类的静态方法 (int eventId, HashMap params) 并调用。
 * 找不到处理方法或处理时抛出异常，都发出 RequestErrorEvent，界面不会一直等待。
 */
public class RequestHandle implements Runnable {

    /**
     * Must be set through setCfg before run, otherwise run fails on the first access.
     */
    private DefaultRequestDispatcher.RequestCfg cfg;

    public void setCfg(Object cfg) {
        this.cfg = (DefaultRequestDispatcher.RequestCfg) cfg;
    }

    @Override
    public void run() {
        try {
            String[] handler = RequestCenter.getInstance().getHandler(cfg.key);
            if (handler == null) {
                throw new IllegalStateException("no request handler for key " + cfg.key);
            }
            // The handler must be a public static method taking exactly (int, HashMap); any other
            // signature throws NoSuchMethodException and is reported as an error.
            Class.forName(handler[0]).getMethod(handler[1], int.class, HashMap.class)
                    .invoke(null, cfg.key, cfg.params);
        } catch (InvocationTargetException e) {
            // Unwraps the handler's own exception so the error carries it; if the cause is an
            // Error, not an Exception, the wrapper is passed instead.
            Throwable t = e.getCause();
            RequestUtils.handleException4Request(cfg.key, cfg.params, t instanceof Exception ? (Exception) t : e);
        } catch (Exception e) {
            RequestUtils.handleException4Request(cfg.key, cfg.params, e);
        }
    }
}
