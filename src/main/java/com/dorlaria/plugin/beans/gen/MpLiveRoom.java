/*
 * ORMLite mapping of the MP_LIVE_ROOM table, one row per room keyed by the string ROOM_ID. Its
 * public fields are read and written directly, and the last four columns record who created and
 * last updated the row.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description 直播间表 (status "1" 直播中, "0" 已结束; roomId 为花椒直播 id)
 */
@DatabaseTable(tableName = "MP_LIVE_ROOM")
public class MpLiveRoom {

    /**
     * Primary key that may not be null, so it must be set before the row is created or updated.
     */
    @DatabaseField(columnName = "ROOM_ID", id = true, canBeNull = false)
    public String roomId;
    /**
     * Primitive long columns hold 0 when never assigned, never NULL.
     */
    @DatabaseField(columnName = "LIVE_ID")
    public long liveId;
    @DatabaseField(columnName = "HJ_ID")
    public String hjId;
    @DatabaseField(columnName = "ROOM_NAME")
    public String roomName;
    @DatabaseField(columnName = "ROOM_IMAGE")
    public String roomImage;
    @DatabaseField(columnName = "ROOM_USER_ID")
    public long roomUserId;
    @DatabaseField(columnName = "STATUS")
    public String status;
    @DatabaseField(columnName = "CREATE_BY")
    public long createBy;
    @DatabaseField(columnName = "CREATE_DATE")
    public Date createDate;
    @DatabaseField(columnName = "LAST_UPDATE_BY")
    public long lastUpdateBy;
    @DatabaseField(columnName = "LAST_UPDATE_DATE")
    public Date lastUpdateDate;

}
