package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 物理文件表 (上传/下载的本地文件)
 */
@DatabaseTable(tableName = "MP_PHYSICAL_FILES")
public class MpPhysicalFiles {

    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;
    @DatabaseField(columnName = "CREATED_BY")
    public long createdBy;
    @DatabaseField(columnName = "FILE_NAME")
    public String fileName;
    @DatabaseField(columnName = "FILE_SIZE")
    public long fileSize;
    @DatabaseField(columnName = "BLOCK_NO")
    public int blockNo;
    @DatabaseField(columnName = "LOCAL_PATH")
    public String localPath;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

}
