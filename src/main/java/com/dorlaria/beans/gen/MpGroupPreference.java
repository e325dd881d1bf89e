package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 群个人设置表
 */
@DatabaseTable(tableName = "MP_GROUP_PREFERENCE")
public class MpGroupPreference {

    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;
    @DatabaseField(columnName = "GROUP_ID")
    public long groupId;
    @DatabaseField(columnName = "PREFERENCE_ITEM")
    public String preferenceItem;
    @DatabaseField(columnName = "OWNER_USER_ID")
    public long ownerUserId;

}
