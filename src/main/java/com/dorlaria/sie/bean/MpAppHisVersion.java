/*
 * Maps one row of the MP_APP_HIS_VERSION table through ORMLite annotations, keyed by APP_HIS_ID,
 * with the owning app id and two timestamps. Besides direct field access and setters, the same
 * four fields are reachable by name through getValue and setValue.
 */
package com.dorlaria.sie.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "MP_APP_HIS_VERSION")
public class MpAppHisVersion implements IWPTBean {

    /**
     * id = true makes this column the table's primary key in ORMLite.
     */
    @DatabaseField(columnName = "APP_HIS_ID", id = true, canBeNull = false)
    public long appHisId;
    @DatabaseField(columnName = "APP_ID")
    public long appId;
    @DatabaseField(columnName = "LAST_UPDATE_DATE")
    public Date lastUpdateDate;
    @DatabaseField(columnName = "CREATION_DATE")
    public Date creationDate;


    public void setAppHisId(long appHisId) {
        this.appHisId = appHisId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Object getValue(String attr) {
        // Names match case-insensitively, so "APPID" returns appId boxed as a Long; an unknown
        // name gives null, and attr itself must not be null.
        if( attr.equalsIgnoreCase("lastUpdateDate") ){
            return lastUpdateDate;
        }
        if( attr.equalsIgnoreCase("creationDate") ){
            return creationDate;
        }
        if( attr.equalsIgnoreCase("appHisId") ){
            return appHisId;
        }
        if( attr.equalsIgnoreCase("appId") ){
            return appId;
        }
        return null;
    }

    @Override
    public void setValue(String attr, Object value) {
        // Dates accept null or a Date and ignore any other type; ids take any Number through
        // longValue, so an Integer 7 becomes 7L, while null or a String leaves the id as it was.
        if( attr.equalsIgnoreCase("lastUpdateDate") ){
            if (value == null || value instanceof Date) {
                this.lastUpdateDate = (Date) value;
            }
        }
        if( attr.equalsIgnoreCase("creationDate") ){
            if (value == null || value instanceof Date) {
                this.creationDate = (Date) value;
            }
        }
        if( attr.equalsIgnoreCase("appHisId") ){
            if (value instanceof Number) {
                this.appHisId = ((Number) value).longValue();
            }
        }
        if( attr.equalsIgnoreCase("appId") ){
            if (value instanceof Number) {
                this.appId = ((Number) value).longValue();
            }
        }
    }

}
