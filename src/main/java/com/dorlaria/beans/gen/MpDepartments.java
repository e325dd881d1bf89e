/*
 * ORMLite mapping of a department: its id as the primary key and its name. It implements
 * Serializable for Java serialization.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @Description 部门表
 */
@DatabaseTable(tableName = "MP_DEPARTMENTS")
public class MpDepartments implements Serializable {

    @DatabaseField(columnName = "DEPT_ID", id = true, canBeNull = false)
    public long deptId;
    @DatabaseField(columnName = "DEPT_NAME")
    public String deptName;

}
