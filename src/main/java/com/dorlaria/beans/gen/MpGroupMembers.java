package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @Description 群成员表 (sourceCode USER/DEPT, attribute1 为邮件地址)
 */
@DatabaseTable(tableName = "MP_GROUP_MEMBERS")
public class MpGroupMembers implements Serializable {

    @DatabaseField(columnName = "MEMBER_ID", id = true, canBeNull = false)
    public long memberId;
    @DatabaseField(columnName = "MEMBER_NAME")
    public String memberName;
    @DatabaseField(columnName = "MEMBER_AVATAR")
    public String memberAvatar;
    @DatabaseField(columnName = "SOURCE_CODE")
    public String sourceCode;
    @DatabaseField(columnName = "SOURCE_ID")
    public String sourceId;
    @DatabaseField(columnName = "INCLUDE_CHILD")
    public String includeChild;
    @DatabaseField(columnName = "ATTRIBUTE1")
    public String attribute1;

}
