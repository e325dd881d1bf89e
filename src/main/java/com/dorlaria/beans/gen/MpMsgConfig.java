package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 消息设置表, CLIENT_ID = moduleType + "_" + contactId
 */
@DatabaseTable(tableName = "MP_MSG_CONFIG")
public class MpMsgConfig {

    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;

}
