/*
 * Serializable value for one mail contact: user id, display name, address and avatar.
 */
package com.dorlaria.plugin.beans.gen;

import java.io.Serializable;

/**
 * 邮件联系人 (收发件人); 放在可序列化的 EmailExchangeModel 中, 故须 Serializable
 */
public class ContactsExchangeModel implements Serializable {

    public long userId;
    public String name;
    public String address;
    public String avatar;

}
