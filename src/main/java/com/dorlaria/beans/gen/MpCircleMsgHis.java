package com.dorlaria.beans.gen;

import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 圈子消息历史表
 */
@DatabaseTable(tableName = "MP_CIRCLE_MSG_HIS")
public class MpCircleMsgHis extends AbstractMsgHis {
}
