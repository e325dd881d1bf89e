/*
 * ORMLite mapping of the MP_PLATFORM_PATCH_V view. Getters expose the id, name and file path,
 * while versionName and status are stored but have no accessor. PatchRequest builds one from a
 * reply's patch object with Gson.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 平台补丁视图 (status "A" 为有效)
 */
@DatabaseTable(tableName = "MP_PLATFORM_PATCH_V")
public class MpPlatformPatchV {

    @DatabaseField(columnName = "PATCH_ID", id = true, canBeNull = false)
    private long patchId;
    @DatabaseField(columnName = "PATCH_NAME")
    private String patchName;
    @DatabaseField(columnName = "FILE_PATH")
    private String filePath;
    @DatabaseField(columnName = "VERSION_NAME")
    private String versionName;
    @DatabaseField(columnName = "STATUS")
    private String status;

    public long getPatchId() {
        return patchId;
    }

    public String getPatchName() {
        return patchName;
    }

    public String getFilePath() {
        return filePath;
    }

}
