/*
 * Shared ORMLite column mapping for message-history tables. A subclass such as MpCircleMsgHis adds
 * only its table name and inherits these columns.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;

/**
 * @Description 消息历史公共字段 (单聊/群聊/服务号/圈子消息表共用)
 */
public abstract class AbstractMsgHis {

    /**
     * Rows are keyed by the client-side string id, which must be present. msgId is a separate,
     * ordinary column.
     */
    @DatabaseField(columnName = "CLIENT_ID", id = true, canBeNull = false)
    public String clientId;
    @DatabaseField(columnName = "MSG_ID")
    public long msgId;
    @DatabaseField(columnName = "MSG_STAMP")
    public long msgStamp;
    @DatabaseField(columnName = "MODULE_TYPE")
    public String moduleType;
    @DatabaseField(columnName = "MSG_TYPE")
    public String msgType;
    @DatabaseField(columnName = "FROM_ID")
    public long fromId;
    @DatabaseField(columnName = "FROM_TYPE")
    public String fromType;
    @DatabaseField(columnName = "TO_ID")
    public long toId;
    @DatabaseField(columnName = "MESSAGE_CONTENT")
    public String messageContent;
    @DatabaseField(columnName = "SEND_STATE")
    public String sendState;
    @DatabaseField(columnName = "SOURCE_ID")
    public String sourceId;

}
