/*
 * Carries one queued message and its common_id. When run, it sends the message through RtxUtil and
 * then deletes its queue row, so the row is removed once sending returns, whatever the outcome. A
 * common_id of 0 marks a task not yet stored.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RtxMsg;

import java.sql.SQLException;

/**
 * 需要发送rtx 的消息
 *
 */
public class RtxMsgTask implements Runnable {
	
	private RtxMsg rtxMsg;
	private int commonId;
	
	public RtxMsgTask(RtxMsg rtxMsg,int commonId) {
		this.rtxMsg = rtxMsg;
		this.commonId = commonId;
	}
	
	public void setCommonId(int commonId) {
		this.commonId = commonId;
	}
	
	public int getCommonId() {
		return commonId;
	}
	
	public RtxMsg getRtxMsg() {
		return rtxMsg;
	}

	public void run() {
		RtxUtil.sendNotifyImmediately(rtxMsg);
		try {
			RtxDbOperator.getInstance().delDealMsg(commonId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
