/*
 * Read model for the MP_LIVE_ROOM_V view: the room columns of MpLiveRoom plus ROOM_USER_NAME,
 * without STATUS or the last-update columns. LiveRequest.queryLiveRooms fills a list of these from
 * JSON with Gson.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description 直播间视图 (带主播姓名)
 */
@DatabaseTable(tableName = "MP_LIVE_ROOM_V")
public class MpLiveRoomV {

    /**
     * Declared as id, so ORMLite can look rows up by room.
     */
    @DatabaseField(columnName = "ROOM_ID", id = true, canBeNull = false)
    public String roomId;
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
    @DatabaseField(columnName = "ROOM_USER_NAME")
    public String roomUserName;
    @DatabaseField(columnName = "CREATE_BY")
    public long createBy;
    /**
     * Gson parses this with the "yyyy-MM-dd HH:mm:ss" format that LiveRequest configures.
     */
    @DatabaseField(columnName = "CREATE_DATE")
    public Date createDate;

}
