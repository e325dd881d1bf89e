package com.dorlaria.beans.gen;

import java.io.Serializable;

/**
 * @Description 员工职位视图 (attribute4 短号, attribute14 / attribute15 见个人信息页)
 */
public class MpEmployeePositionV implements Serializable {

    public String employeeNo;
    public String deptName;
    public String positionName;
    public String attribute4;
    public String attribute14;
    public String attribute15;

}
