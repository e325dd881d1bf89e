/*
 * Queues request calls instead of running them on the caller's thread: both sendRequest overloads
 * end in one RequestCfg pushed onto the shared queue, which the consumer thread started in the
 * constructor drains. Each instance owns its own queue and consumer thread, so dispatchers never
 * share work.
 */
package com.dorlaria.request;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 默认请求分发器：请求放入队列，由 RequestConsumer 取出后交给线程池中的 RequestHandle 执行
 */
public class DefaultRequestDispatcher implements IReuqestDispater {

    /**
     * Unbounded, so add never blocks or fails for lack of room.
     */
    BlockingQueue<RequestCfg> queue = new LinkedBlockingQueue<>();

    public DefaultRequestDispatcher() {
        RequestConsumer consumer = new RequestConsumer(this);
        // A daemon thread does not keep the JVM alive on its own.
        consumer.setDaemon(true);
        consumer.start();
    }

    @Override
    public void sendRequest(int key, Object... params) {
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            // Reads pairs; an odd trailing value is dropped, e.g. ("a", 1, "b") gives {a=1}; a
            // repeated key keeps its last value, and a null key throws on toString.
            for (int i = 0; i + 1 < params.length; i += 2) {
                map.put(params[i].toString(), params[i + 1]);
            }
        }
        sendRequest(key, map);
    }

    @Override
    public void sendRequest(int key, HashMap<String, Object> params) {
        // A null map becomes an empty one, so handlers always receive a non-null params map.
        queue.add(new RequestCfg(key, params == null ? new HashMap<String, Object>() : params));
    }

    /**
     * 队列中的一次请求
     */
    static class RequestCfg {
        final int key;
        final HashMap<String, Object> params;

        RequestCfg(int key, HashMap<String, Object> params) {
            this.key = key;
            this.params = params;
        }
    }
}
