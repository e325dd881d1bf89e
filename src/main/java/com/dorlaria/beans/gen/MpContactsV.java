/*
 * ORMLite mapping of one contact-view row keyed by contactId. It implements Serializable, so
 * instances can go through Java serialization.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @Description 联系人视图 (tagsName 为本地分组名)
 */
@DatabaseTable(tableName = "MP_CONTACTS_V")
public class MpContactsV implements Serializable {

    @DatabaseField(columnName = "CONTACT_ID", id = true, canBeNull = false)
    public long contactId;
    @DatabaseField(columnName = "CONTACT_SOURCE_ID")
    public long contactSourceId;
    @DatabaseField(columnName = "CONTACT_TYPE")
    public String contactType;
    @DatabaseField(columnName = "CONTACT_NAME")
    public String contactName;
    @DatabaseField(columnName = "CONTACT_AVATAR")
    public String contactAvatar;
    @DatabaseField(columnName = "OWNER_ID")
    public long ownerId;
    /**
     * The column name and field keep the spelling CONTAT_STATUS. Changing the column string would
     * point the field at a different column.
     */
    @DatabaseField(columnName = "CONTAT_STATUS")
    public String contatStatus;
    @DatabaseField(columnName = "TAGS_NAME")
    public String tagsName;

}
