/*
 * Process-wide observable that tells the list and home screens an article was read.
 */
package com.dorlaria.sie.utils;

import java.util.Observable;

/**
 * 公告、新闻已读通知：详情页打开后发布该文章，列表与首页据此标记为已读
 */
public class NoticeObservable extends Observable {
    private static final NoticeObservable instance = new NoticeObservable();

    public static NoticeObservable getInstance() {
        return instance;
    }

    public void notifyDataChanged(Object data) {
        // Observable ignores notifyObservers unless the changed flag is set, so this call must
        // come first.
        setChanged();
        notifyObservers(data);
    }
}
