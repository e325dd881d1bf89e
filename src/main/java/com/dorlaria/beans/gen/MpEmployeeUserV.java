package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @Description 员工-用户视图
 */
@DatabaseTable(tableName = "MP_EMPLOYEE_USER_V")
public class MpEmployeeUserV implements Serializable {

    @DatabaseField(columnName = "EMPLOYEE_ID", id = true, canBeNull = false)
    public long employeeId;
    @DatabaseField(columnName = "USER_ID")
    public long userId;
    @DatabaseField(columnName = "USER_NAME")
    public String userName;
    @DatabaseField(columnName = "AVATAR")
    public String avatar;
    @DatabaseField(columnName = "DEPT_NAME")
    public String deptName;

}
