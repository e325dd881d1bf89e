/*
 * ORMLite row for MP_PATCH_USER_HIS recording one patch installation by a user on a device. The
 * class has only setters and no getters, so its values leave the object only through
 * reflection-based tools such as ORMLite and Gson. PatchRequest builds one with Gson from a
 * reply's userHis object.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description 用户补丁升级记录
 */
@DatabaseTable(tableName = "MP_PATCH_USER_HIS")
public class MpPatchUserHis {

    /**
     * Primary key with no setter, so a record built in code keeps 0 unless ORMLite or Gson fills
     * it.
     */
    @DatabaseField(columnName = "HIS_ID", id = true, canBeNull = false)
    private long hisId;
    @DatabaseField(columnName = "PATCH_ID")
    private long patchId;
    @DatabaseField(columnName = "VERSION_NAME")
    private String versionName;
    /**
     * Primitive long columns default to 0 rather than NULL when left unset.
     */
    @DatabaseField(columnName = "USER_ID")
    private long userId;
    @DatabaseField(columnName = "DEVICE_ID")
    private String deviceId;
    @DatabaseField(columnName = "SYSTEM_MODEL")
    private String systemModel;
    @DatabaseField(columnName = "PHONE_MODEL")
    private String phoneModel;
    @DatabaseField(columnName = "SYS_NAME")
    private String sysName;
    @DatabaseField(columnName = "SYS_VERSION_DESC")
    private String sysVersionDesc;
    @DatabaseField(columnName = "STATUS")
    private String status;
    @DatabaseField(columnName = "REMARK")
    private String remark;
    @DatabaseField(columnName = "UPGRADE_TIME")
    private Date upgradeTime;
    /**
     * Audit columns; nothing in this class fills them automatically, so callers must set them
     * through the setters.
     */
    @DatabaseField(columnName = "CREATED_BY")
    private long createdBy;
    @DatabaseField(columnName = "CREATION_DATE")
    private Date creationDate;
    @DatabaseField(columnName = "LAST_UPDATED_BY")
    private long lastUpdatedBy;
    @DatabaseField(columnName = "LAST_UPDATE_DATE")
    private Date lastUpdateDate;

    /**
     * Setters store values as given, with no checks; a null String is kept as null.
     */
    public void setPatchId(long patchId) {
        this.patchId = patchId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public void setSysVersionDesc(String sysVersionDesc) {
        this.sysVersionDesc = sysVersionDesc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUpgradeTime(Date upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLastUpdatedBy(long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

}
