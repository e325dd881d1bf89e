/*
 * One emoji: the text that stands for it in messages, and the drawable resource id drawn in its
 * place.
 */
package com.dorlaria.chat.bean;

/**
 * 表情: 表情文本 + 图标资源
 */
public class ITBEmojiBean {

    private String name;
    private int icon;

    public ITBEmojiBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

}
