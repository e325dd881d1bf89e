/*
 * A process-wide singleton that remembers the SDK id together with the app user id that was
 * current when the SDK id was set.
 */
package com.dorlaria.huajiao.Util;

import com.dorlaria.app.BaseApp;

/**
 * 当前登录用户的花椒 id; 换了登录用户即作废
 */
public class HJManager {

    private static HJManager instance;

    private String hjId;
    /**
     * getHjId returns null once BaseApp.getUserId() no longer equals this, e.g. an id set under
     * user 7 and read under user 9.
     */
    private long userId;

    public static synchronized HJManager getInstance() {
        if (instance == null) {
            instance = new HJManager();
        }
        return instance;
    }

    public void setHjId(String hjId) {
        this.hjId = hjId;
        this.userId = BaseApp.getUserId();
    }

    public String getHjId() {
        return userId == BaseApp.getUserId() ? hjId : null;
    }
}
