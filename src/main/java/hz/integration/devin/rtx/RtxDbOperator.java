/*
 * Keeps RTX department ids in an extra rtxid column of the orgnization table, and manages the
 * common_rtx_msg_que table that holds outgoing messages until they are sent. A single shared
 * instance comes from getInstance. Its constructor adds the rtxid column when it is missing and
 * reads the database type once, which later picks the SQL dialect. getNewDeptId maps an
 * organization mainid to an RTX id, assigning the next free one through getMaxDeptId and
 * updateMaxID. initRtxMsgQue must run before the queue methods, which insert, list and delete rows
 * keyed by common_id.
 */
package hz.integration.devin.rtx;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import net.quavanex.db.DbBase;
import net.quavanex.db.DbMapUtil;

public class RtxDbOperator {
  private DbBase dbBase = new DbBase();
  private String dbType;

  /**
   * Single shared instance; it is volatile so the double-checked null test in getInstance sees a
   * fully built object.
   */
  private static volatile RtxDbOperator rtxDbOperator = null;
  private static Object lock = new Object();

  private boolean checkRtxIdColumns() throws SQLException {
    return dbBase.colExist("orgnization", "rtxid");
  }

  private void createColumn() throws SQLException {
    String sql = "alter table orgnization add rtxid int";
    dbBase.doUpData(sql);
  }

  /**
   * Private, so instances come only from getInstance. The first call may alter the orgnization
   * table, and if that fails the SQLException propagates and no instance is stored.
   */
  private RtxDbOperator() throws SQLException {
    if (!checkRtxIdColumns()) {
      createColumn();
    }
    dbType = dbBase.getDbType();
  }

  public static RtxDbOperator getInstance() throws SQLException {
    if (rtxDbOperator == null) {
      synchronized (lock) {
        if (rtxDbOperator == null) {
        	rtxDbOperator = new RtxDbOperator();
        }
      }
    }
    return rtxDbOperator;
  }

  /**
   * Returns 0 for null, blank or "0" input and when no orgnization row has this mainid. Returns
   * the stored rtxid when it is nonzero, otherwise a newly assigned one, and -1 on any exception,
   * including a non-numeric id. Synchronized so two callers cannot read the same maximum and hand
   * out one id twice. Example: "17" with rtxid 0 and a current maximum of 12 stores and returns
   * 13.
   */
  public synchronized int getNewDeptId(String deptId) {
    if ((deptId == null) || (deptId.trim().length() == 0)) {
      return 0;
    }

    if (deptId.equals("0")) {
      return 0;
    }

    int newDeptId = 0;
    int did;
    try {
      did = Integer.parseInt(deptId);
      String sql = "select rtxid from orgnization where mainid = ?";
      Object[] args = { did };

      List<Map<String, Object>> tbls = dbBase.doQuery(sql, args);
      if (tbls.size() > 0) {
        Map<String, Object> deptInfo = tbls.get(0);
        int rtxid = DbMapUtil.getValue(deptInfo, "rtxid", 0);
        if (rtxid == 0) {
          int maxId = getMaxDeptId();
          if (maxId > 0) {
            updateMaxID(did, maxId);
            newDeptId = maxId;
          }
        } else {
          newDeptId = rtxid;
        }
      } else {
        System.out
          .println("奇怪，部门ID怎么没有获取到! " + deptId + " " + sql);
      }
    } catch (Exception e) {
      e.printStackTrace();
      newDeptId = -1;
    }
    return newDeptId;
  }

  /**
   * Returns one more than the largest rtxid, or 5 when the maximum reads as 0 because no ids are
   * assigned yet. The MSSQL branch differs only in using "as" for the column alias.
   */
  private int getMaxDeptId() throws SQLException
  {
    String sql = null;

    if ("MSSQL".equals(dbType))
      sql = "select max(rtxid) as rtxid from orgnization";
    else {
      sql = "select max(rtxid)  rtxid from orgnization";
    }

    List<Map<String, Object>> tbls = dbBase.doQuery(sql);
    if (tbls.size() == 0) {
      throw new SQLException("查找最大id RTXid 出错，范围结果为0 不应该");
    }
    int maxId = DbMapUtil.getValue(tbls.get(0), "rtxid", 0);
    if (maxId == 0) {
      return 5;
    }
    maxId++;

    return maxId;
  }

  /**
   * The args follow the placeholder order: rtxId for the set clause, then orgid for the where
   * clause.
   */
  private void updateMaxID(int orgid, int rtxId) throws SQLException {
    String sql = "update orgnization set rtxid = ? where mainid = ?";
    Object[] args = { rtxId, orgid };
    dbBase.doUpData(sql, args);
  }
  
  
	/**
	 * 初始化 发送队列(漏发重发)
	 * 
	 * @throws SQLException 
	 */
	public void initRtxMsgQue() throws SQLException {
		// Does nothing when the table exists. Otherwise it creates the table, then the primary key
		// on common_id, then the index on state, in that order because both later statements need
		// the table.
		if(!dbBase.tableExist("common_rtx_msg_que")){
			// 创建表
			StringBuilder sql = new StringBuilder();
			// Only the exact type string "ORCLE" selects the varchar2 columns; every other type
			// gets varchar columns and a not null common_id.
			if(dbBase.getDbType().equals("ORCLE")){
			sql.append("create table common_rtx_msg_que ");
	        sql.append("( ");
	        sql.append("  common_id int, ");
	        sql.append("receivers varchar2(4000), ");
			sql.append("  title     varchar2(4000), ");
			sql.append("  msg       varchar2(4000), ");
			sql.append("  state     int, ");
			sql.append("  type      int, ");
			sql.append("  delaytime int ");
                       sql.append(") ");
			}else {
			sql.append("create table common_rtx_msg_que ");
	        sql.append("( ");
	        sql.append("  common_id int not null, ");
	        sql.append("receivers varchar(4000), ");
			sql.append("  title     varchar(4000), ");
			sql.append("  msg       varchar(4000), ");
			sql.append("  state     int, ");
			sql.append("  type      int, ");
			sql.append("  delaytime int ");
                       sql.append(") ");
			}
			dbBase.doUpData(sql.toString());
                        StringBuilder sqlPk = new StringBuilder();
                        sqlPk.append("alter table common_rtx_msg_que ");
                        sqlPk.append("  add constraint common_rtx_msg_pk primary key (COMMON_ID) ");             
                        dbBase.doUpData(sqlPk.toString());
                        String sqlIndex = "create index common_rtx_state_index on common_rtx_msg_que(state)";
                        dbBase.doUpData(sqlIndex);
		}
	}
	
	/**
	 * type and delayTime are parsed with Integer.parseInt, so a null or non-numeric value throws
	 * NumberFormatException before anything is written. Every row starts with state 0. The new
	 * common_id is stored back on the task so that its run can delete this row.
	 */
	public void insertRtxMsgQue(RtxMsgTask rtxMsgTask) throws SQLException {
		String receivers = rtxMsgTask.getRtxMsg().getReceivers();
		String title = rtxMsgTask.getRtxMsg().getTitle();
		String msg = rtxMsgTask.getRtxMsg().getMsg();
		int state = 0;
		int type = Integer.parseInt(rtxMsgTask.getRtxMsg().getType());
		int delaytime = Integer.parseInt(rtxMsgTask.getRtxMsg().getDelayTime());
		int commonId = dbBase.getUniqueId("rtx_msg_que");
		String sql = "insert into common_rtx_msg_que(common_id,receivers,title,msg,state,type,delaytime)values(?,?,?,?,?,?,?)";
		Object[] args = {commonId,receivers, title, msg, state, type, delaytime };
		int[] types = {Types.INTEGER,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.INTEGER,Types.INTEGER,Types.INTEGER};
		dbBase.doUpData(sql, args,types);
		rtxMsgTask.setCommonId(commonId);
	}
	/**
	 * 删除处理了的消息
	 * @param commonId
	 * @throws SQLException 
	 */
	public void delDealMsg(int commonId) throws SQLException{
		String sql ="delete from common_rtx_msg_que where common_id =?";
		Object[]args={commonId};
		dbBase.doUpData(sql, args);
	}
	
/**
 * 获取需要重发的消息取表
 * @return
 * @throws SQLException
 */
	public List<Map<String, Object>> getRtxQueMsg()throws SQLException{
		// Returns every queued row, with no filter on state.
		String sql ="select * from common_rtx_msg_que";
		
		return dbBase.doQuery(sql);
	}

}
