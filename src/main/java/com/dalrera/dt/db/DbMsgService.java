/*
 * Reads and writes the message table through the shared DBManager. It inserts rows and looks them
 * up by user, date, type or content, and it updates the read, remark and date columns.
 * receive_date is text, so ordering and >= compare strings and follow time order only for
 * fixed-width, year-first values. Queries that filter on "remark is null" hide any row once update
 * or updateMsg gives it a non-null remark.
 */
package com.dalrera.dt.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;
import java.util.Map;

public class DbMsgService {

    private DBManager dbManager;
    public DbMsgService(Context context) {
        dbManager = DBManager.getInstance(context);
    }

    /**
     * 添加消息
     * @param uid
     * @param content
     * @param type
     * @param receiveDate
     */
    public void addMsg(String uid, String content, String type, String receiveDate){
        // read and remark are left unset, so a new message starts with both null and appears in
        // queryMsgList and selectMsgtype.
        ContentValues values = new ContentValues();
        values.put("userid", uid);
        values.put("resultContent", content);
        values.put("type", type);
        values.put("receive_date", receiveDate);
        dbManager.add(DbConstant.TABLE_NAME_MSG_INFO, values);
    }
    /**
     * 根据id删除某条消息
     * 
     * @param id
     */
    public void delMsg(int id) {
        // The table name fills %1$s, and the id is bound to the ? placeholder.
        String sql = "delete from %1$s where _id=?";
        dbManager.delete(String.format(sql, DbConstant.TABLE_NAME_MSG_INFO), new Object[] { id });
    }

    /**
     * 查询所有数据
     */
    public List<Map<String, String>> queryMsg() {
        // This returns every user's messages, not just one user's.
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " order by receive_date desc";
        return dbManager.queryData(sql);
    }

    /**
     * 根据用户查询数据
     */
    public List<Map<String, String>> queryMsg(String uid) {
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where userid=? order by receive_date desc";
        return dbManager.query(sql, new String[] { uid });
    }
    /**
     * 查询消息
     */
    public List<Map<String, String>> queryMsgList(String uid) {
        // Only rows with no remark yet are returned for this user.
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where userid=? and remark is null order by receive_date desc";
        return dbManager.query(sql, new String[] { uid });
    }
    /**
     * 根据时间查询消息表
     */
    public List<Map<String, String>> selectMsg(String receiveDate) {
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where receive_date=? order by receive_date desc";
        return dbManager.query(sql, new String[] { receiveDate });
    }
    
    /**
     * 根据时间查询消息表
     */
    public List<Map<String, String>> selectMsgTime(String receiveDate) {
        // This is a string comparison, so values without zero padding misorder: "9" counts as
        // later than "10".
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where receive_date>=? order by receive_date desc";
        return dbManager.query(sql, new String[] { receiveDate });
    }
    /**
     * 查询消息类型
     */
    public List<Map<String, String>> selectMsgtype(String type) {
        // There is no user condition, so matching rows from every user come back.
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where type=? and remark is null order by receive_date desc";
        return dbManager.query(sql, new String[] { type });
    }
    /**
     * 根据消息查询消息表
     */
    public List<Map<String, String>> selectMsgInfo(String info) {
        // The whole content must match exactly, and only rows without a remark qualify.
        String sql = "select * from " + DbConstant.TABLE_NAME_MSG_INFO + " where resultContent=? and remark is null ";
        return dbManager.query(sql, new String[] { info });
    }

    /**
     * 根据时间来修改数据
     */
    public void update(String read,String remark,String receiveDate) {
        ContentValues content = new ContentValues();
        String[] args = new String[] { receiveDate };
        content.put("read", read);
        content.put("remark", remark);
        // Every row with exactly this receive_date changes, so messages sharing a timestamp are
        // updated together.
        dbManager.update(DbConstant.TABLE_NAME_MSG_INFO, content, "receive_date=?",args);
    }

    /**
     * 根据id来修改信息
     */
    public void updateMsg(String id,String read,String remark) {
        ContentValues content = new ContentValues();
        String[] args = new String[] { id };
        content.put("read", read);
        content.put("remark", remark);
        // The id arrives as text and is bound through the ? placeholder against _id.
        dbManager.update(DbConstant.TABLE_NAME_MSG_INFO, content, "_id=?",args);
    }
    /**
     * 批量更新
     * 
     */
    public void updateAll(){
        // There is no where clause, so every row of every user is marked 'Y'; updateInfo sets the
        // flag back to 'N'.
        String sql="update msg_info set read='Y' ";
        dbManager.update(sql, new Object[0]);
    }
    /**
     * 根据消息来修改信息(更改时间)
     */
    public void updateInfo(String info, String receiveDate) {
        ContentValues content = new ContentValues();
        String[] args = new String[] { info };
        content.put("receive_date", receiveDate);
        content.put("read", "N");
        // Each un-remarked row with this exact content gets the new date and becomes unread,
        // moving it to the top of date-ordered queries.
        dbManager.update(DbConstant.TABLE_NAME_MSG_INFO, content, "resultContent=? and remark is null",args);
    }
}
