/*
 * Writes immediately on the calling thread by passing to saveEntity with the arguments swapped.
 */
package com.dorlaria.db;

/**
 * 在当前线程写库，mode 同 DAOUtils.saveEntity
 */
public class DBSyncHandler {

    public static void push(int mode, Object obj) {
        DAOUtils.saveEntity(obj, mode);
    }
}
