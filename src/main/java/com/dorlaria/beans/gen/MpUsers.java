package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 用户表; password 及设备信息只随登录请求发送, 不入库
 */
@DatabaseTable(tableName = "MP_USERS")
public class MpUsers {

    @DatabaseField(columnName = "USER_ID", id = true, canBeNull = false)
    public long userId;
    @DatabaseField(columnName = "USER_CODE")
    public String userCode;
    @DatabaseField(columnName = "USER_NAME")
    public String userName;
    @DatabaseField(columnName = "AVATAR")
    public String avatar;
    @DatabaseField(columnName = "TEL_NO")
    public String telNo;
    @DatabaseField(columnName = "EMAIL")
    public String email;
    @DatabaseField(columnName = "ORG_ID")
    public long orgId;
    @DatabaseField(columnName = "SIGNATURE")
    public String signature;
    @DatabaseField(columnName = "GENDER")
    public String gender;

    public String password;
    public String uuid;
    public String phoneModel;
    public String phoneVendor;
    public String sysVersion;
    public String osVersion;
    public String osName;
    public String pushChannelId;

}
