package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 用户行为记录 (离线时入库, behaviorId = -1)
 */
@DatabaseTable(tableName = "MP_USER_BEHAVIOR")
public class MpUserBehavior {

    @DatabaseField(columnName = "BEHAVIOR_ID")
    public long behaviorId;
    @DatabaseField(columnName = "PHONE_MODEL")
    public String phoneModel;
    @DatabaseField(columnName = "PHONE_VENDOR")
    public String phoneVendor;
    @DatabaseField(columnName = "OS_VERSION")
    public String osVersion;
    @DatabaseField(columnName = "WIDTH_RESOLUTION")
    public long widthResolution;
    @DatabaseField(columnName = "HEIGHT_RESOLUTION")
    public long heightResolution;

}
