/*
 * Runs writes on a single daemon background thread in the order they were submitted. The calling
 * thread is never blocked, and the daemon thread does not keep the process alive.
 */
package com.dorlaria.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台单线程顺序写库，mode 同 DAOUtils.saveEntity
 */
public class DBHandlerQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "db-handler-queue");
        t.setDaemon(true);
        return t;
    });

    public void push(final int mode, final Object obj) {
        // Returns at once. Any error inside the write is only logged by saveEntity.
        executor.execute(() -> DBSyncHandler.push(mode, obj));
    }
}
