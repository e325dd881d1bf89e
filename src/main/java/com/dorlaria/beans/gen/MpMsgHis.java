package com.dorlaria.beans.gen;

import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 单聊消息历史表
 */
@DatabaseTable(tableName = "MP_MSG_HIS")
public class MpMsgHis extends AbstractMsgHis {
}
