package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 群组表
 */
@DatabaseTable(tableName = "MP_GROUPS")
public class MpGroups implements Serializable {

    @DatabaseField(columnName = "GROUP_ID", id = true, canBeNull = false)
    public long groupId;
    @DatabaseField(columnName = "GROUP_NAME")
    public String groupName;
    @DatabaseField(columnName = "GROUP_TYPE")
    public String groupType; // ORG/PERSONAL/DEPT
    @DatabaseField(columnName = "GROUP_MASTER")
    public long groupMaster;
    @DatabaseField(columnName = "GROUP_STATUS")
    public String groupStatus;
    @DatabaseField(columnName = "NEED_CONFIRM")
    public String needConfirm;
    @DatabaseField(columnName = "MEMBER_POLICY")
    public String memberPolicy; // ALL/MASTER
    @DatabaseField(columnName = "ORG_ID")
    public long orgId;
    @DatabaseField(columnName = "CREATION_DATE")
    public Date creationDate;

}
