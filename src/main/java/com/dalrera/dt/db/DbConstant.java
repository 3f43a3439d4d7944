/*
 * Message table name used by DbMsgService; DbHelper's SQL repeats it literally.
 */
package com.dalrera.dt.db;

public class DbConstant {

    /** 消息信息表*/
    public static final String TABLE_NAME_MSG_INFO = "msg_info";
}
