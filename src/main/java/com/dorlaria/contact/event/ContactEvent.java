/*
 * Carries an integer code, posted on EventBus, that tells subscribers what kind of contact change
 * happened.
 */
package com.dorlaria.contact.event;

/**
 * 联系人变化事件 (EventBus), what 如 4661 = 本地分组已修改
 */
public class ContactEvent {

    public int what;

    public ContactEvent(int what) {
        this.what = what;
    }

}
