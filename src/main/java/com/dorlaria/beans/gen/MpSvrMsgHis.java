package com.dorlaria.beans.gen;

import com.j256.ormlite.table.DatabaseTable;

/**
 * @Description 服务号消息历史表
 */
@DatabaseTable(tableName = "MP_SVR_MSG_HIS")
public class MpSvrMsgHis extends AbstractMsgHis {
}
