/*
 * One stored configuration per app, keyed by appId. SetupAppMgr.saveConfigs writes it with
 * create-or-update, so a later config replaces the earlier one.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 应用配置表 (APP_CONFIG 为 JSON 文本)
 */
@DatabaseTable(tableName = "MP_APP_CONFIG")
public class MpAppConfig {

    @DatabaseField(columnName = "APP_ID", id = true, canBeNull = false)
    public long appId;
    @DatabaseField(columnName = "APP_CONFIG")
    public String appConfig;

    public String getAppConfig() {
        return appConfig;
    }

}
