package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 服务号菜单表
 */
@DatabaseTable(tableName = "MP_SERVICE_MENUS")
public class MpServiceMenus {

    @DatabaseField(columnName = "MENU_ID", id = true, canBeNull = false)
    public long menuId;
    @DatabaseField(columnName = "SERVICE_ID")
    public long serviceId;

}
