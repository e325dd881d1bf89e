package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description 入群邀请表
 */
@DatabaseTable(tableName = "MP_GROUP_INVITATION")
public class MpGroupInvitation {

    @DatabaseField(columnName = "INVITATION_ID", id = true, canBeNull = false)
    public long invitationId;
    @DatabaseField(columnName = "INVITATION_DATE")
    public Date invitationDate;

}
