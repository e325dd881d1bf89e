/*
 * ORMLite mapping of one download task: its source, server URL, local location, size, progress,
 * status, error count and start and end times.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description 下载任务表 (taskStatus PENDING/ACTIVE/FINISH/ERROR)
 */
@DatabaseTable(tableName = "MP_DOWNLOAD_TASKS")
public class MpDownloadTasks {

    /**
     * The key is a string that callers must supply, since it is marked id rather than a generated
     * id.
     */
    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;
    @DatabaseField(columnName = "SOURCE_CODE")
    public String sourceCode;
    @DatabaseField(columnName = "SOURCE_ID")
    public long sourceId;
    @DatabaseField(columnName = "ATTRIBUTE1")
    public String attribute1;
    @DatabaseField(columnName = "SERVER_URL")
    public String serverUrl;
    @DatabaseField(columnName = "LOCAL_PATH")
    public String localPath;
    @DatabaseField(columnName = "LOCAL_FILE")
    public String localFile;
    @DatabaseField(columnName = "FILE_TITLE")
    public String fileTitle;
    @DatabaseField(columnName = "FILE_SIZE")
    public long fileSize;
    @DatabaseField(columnName = "DOWNLOAD_PROGRESS")
    public float downloadProgress;
    /**
     * Holds one of the status values listed for this table, stored as text.
     */
    @DatabaseField(columnName = "TASK_STATUS")
    public String taskStatus;
    @DatabaseField(columnName = "ERROR_COUNT")
    public long errorCount;
    @DatabaseField(columnName = "SHOW_NOTIFICATION")
    public String showNotification;
    /**
     * Start and end times use ORMLite's default Date column mapping.
     */
    @DatabaseField(columnName = "START_DATE")
    public Date startDate;
    @DatabaseField(columnName = "END_DATE")
    public Date endDate;

}
