/*
 * ORMLite mapping of one installed app version. Gson also fills it from server replies in the shop
 * screen and in SetupAppMgr.refresh.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 已安装应用视图
 */
@DatabaseTable(tableName = "MP_APP_HIS_V")
public class MpAppHisV {

    /**
     * Each version has its own key, which is why SetupAppMgr.addApp deletes by APP_ID before it
     * saves a newer version.
     */
    @DatabaseField(columnName = "APP_HIS_ID", id = true, canBeNull = false)
    public long appHisId;
    /**
     * The shop screen offers an upgrade when this value differs from appHisId on an installed app.
     */
    @DatabaseField(columnName = "LAST_HIS_ID")
    public long lastHisId;
    /**
     * Shared by every version of one app; SetupAppMgr matches, replaces and removes entries by
     * this value.
     */
    @DatabaseField(columnName = "APP_ID")
    public long appId;
    @DatabaseField(columnName = "APP_NAME")
    public String appName;
    @DatabaseField(columnName = "APP_LOGO")
    public String appLogo;
    @DatabaseField(columnName = "APP_URL")
    public String appUrl;
    @DatabaseField(columnName = "APP_TYPE")
    public String appType;
    @DatabaseField(columnName = "PACKAGE_NAME")
    public String packageName;
    @DatabaseField(columnName = "ALLOW_EXECUTE")
    public String allowExecute;
    @DatabaseField(columnName = "ALLOW_DELETE")
    public String allowDelete;
    @DatabaseField(columnName = "ALLOW_OFFLINE")
    public String allowOffline;
    @DatabaseField(columnName = "IS_DEFAULT")
    public String isDefault;
    /**
     * The shop treats only the value Y as installed.
     */
    @DatabaseField(columnName = "INSTALL_STATUS")
    public String installStatus;
    @DatabaseField(columnName = "SOURCE_CODE")
    public String sourceCode;
    @DatabaseField(columnName = "SOURCE_ID")
    public String sourceId;
    /**
     * Set from the 803 result in SetupAppMgr.onRequestComplete, and 0 when that reply lists no
     * count for the app.
     */
    @DatabaseField(columnName = "TODO_NUM")
    public int todoNum;

    public long getAppHisId() {
        return appHisId;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppType() {
        return appType;
    }

    public String getAllowOffline() {
        return allowOffline;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setInstallStatus(String installStatus) {
        this.installStatus = installStatus;
    }

}
