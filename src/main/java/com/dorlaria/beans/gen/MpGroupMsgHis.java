package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 群聊消息历史表
 */
@DatabaseTable(tableName = "MP_GROUP_MSG_HIS")
public class MpGroupMsgHis extends AbstractMsgHis {

    @DatabaseField(columnName = "GROUP_ID")
    public long groupId;
    @DatabaseField(columnName = "IS_READ")
    public String isRead;
    @DatabaseField(columnName = "SPECIAL_FLAG")
    public int specialFlag; // 1/3/5 含@

}
