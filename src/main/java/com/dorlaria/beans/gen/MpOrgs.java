package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @Description 组织表
 */
@DatabaseTable(tableName = "MP_ORGS")
public class MpOrgs implements Serializable {

    @DatabaseField(columnName = "ORG_ID", id = true, canBeNull = false)
    public long orgId;
    @DatabaseField(columnName = "ORG_NAME")
    public String orgName;
    @DatabaseField(columnName = "ORG_TYPE")
    public String orgType;

}
