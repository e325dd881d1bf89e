package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 已读语音/视频消息表
 */
@DatabaseTable(tableName = "MP_READ_MEDIA_MSG")
public class MpReadMediaMsg {

    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;

}
