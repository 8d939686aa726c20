/*
 * Queues messages for sending on one background thread, storing each in common_rtx_msg_que first
 * so that rows still present at startup are sent again. The single instance comes from
 * getInstance, whose constructor ensures the table exists and resubmits every stored row.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RtxMsg;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quavanex.db.DbMapUtil;

/**
 * Rtx 消息发送 服务器
 * 
 * 异步发送 消息,保存未发送成功的记录,程序启动后进行漏发的处理
 * 
 *
 */
public class RtxSendServer {
	private static volatile RtxSendServer rss;
	private static Object lock = new Object();
	private RtxDbOperator dbOperator;
	private ExecutorService executors;
	private RtxSendServer() throws SQLException{
		dbOperator = RtxDbOperator.getInstance();
		// One thread, so tasks run one at a time in the order they were submitted.
		executors  = Executors.newFixedThreadPool(1);
		init();
	}
	
	private void init() throws SQLException {
		dbOperator.initRtxMsgQue();
		List<Map<String,Object>> tbls = dbOperator.getRtxQueMsg();
		for(int i = 0;i < tbls.size();i ++){
			Map<String,Object>row = tbls.get(i);
			int common_id = DbMapUtil.getValue(row, "common_id", 0);
			String receivers = DbMapUtil.getValue(row,"receivers","");
			String title = DbMapUtil.getValue(row, "title", "");
			String msg = DbMapUtil.getValue(row, "msg", "");
			int type = DbMapUtil.getValue(row, "type", 0);
			int delaytime = DbMapUtil.getValue(row, "delaytime", 0);
			RtxMsg rtxMsg = new RtxMsg();
			rtxMsg.setReceivers(receivers);
			rtxMsg.setTitle(title);
			rtxMsg.setMsg(msg);
			rtxMsg.setType(String.valueOf(type));
			rtxMsg.setDelayTime(String.valueOf(delaytime));
			// The task keeps its stored common_id, so addSendQue does not insert it a second time.
			RtxMsgTask rtxTask = new RtxMsgTask(rtxMsg, common_id);
			addSendQue(rtxTask);
		}
	}
	/**
	 * 加入到待发送队列中
	 * @param rtxMsgTask
	 * @throws SQLException 
	 */
	public void addSendQue(RtxMsgTask rtxMsgTask) throws SQLException{
		// The row is inserted before the task goes to the executor, so the task already holds its
		// new common_id when it runs and deletes that row. A null task is ignored.
		if(rtxMsgTask!=null){
			//落地......
			if(rtxMsgTask.getCommonId() == 0){
				dbOperator.insertRtxMsgQue(rtxMsgTask);
			}
			
			executors.execute(rtxMsgTask);
		}
		
	}
	
	public static RtxSendServer getInstance() throws SQLException{
		if(rss == null){
			synchronized(lock){
				if(rss == null){
					rss = new RtxSendServer();
				}
			}
		}
		return rss;
	}
}
