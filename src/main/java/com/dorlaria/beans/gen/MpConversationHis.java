/*
 * ORMLite mapping of one conversation list entry, storing the contact's name, type and avatar next
 * to the ids, plus a pin flag.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 会话列表, C_ID = moduleType + "_" + contactId
 */
@DatabaseTable(tableName = "MP_CONVERSATION_HIS")
public class MpConversationHis {

    /**
     * Because the key combines the module type and the contact id, the same contact in two modules
     * gives two rows.
     */
    @DatabaseField(columnName = "C_ID", id = true, canBeNull = false)
    public String cId;
    @DatabaseField(columnName = "MODULE_TYPE")
    public String moduleType;
    @DatabaseField(columnName = "CONTACT_ID")
    public long contactId;
    @DatabaseField(columnName = "GROUP_ID")
    public long groupId;
    @DatabaseField(columnName = "CONTACT_NAME")
    public String contactName;
    @DatabaseField(columnName = "CONTACT_TYPE")
    public String contactType;
    @DatabaseField(columnName = "CONTACT_AVATAR")
    public String contactAvatar;
    @DatabaseField(columnName = "IS_TOP")
    public String isTop; // Y/N

}
