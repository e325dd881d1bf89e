/*
 * Plain serializable bean for one selection result. Being Serializable is what lets a whole
 * instance be put into an Intent extra and read back on the receiving side. Fields are set one at
 * a time through setters with no checks, so any of them may still be null or zero.
 */
package com.dorlaria.contact.beans;

import java.io.Serializable;

/**
 * 选人结果 (以 "contact" 放入 Intent)
 */
public class SelectedModel implements Serializable {

    private long modelId;
    private long contactId;
    private String type;
    private String name;
    private String avatar;
    private String address;

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
