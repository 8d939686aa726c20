/*
 * Stands in for an RTX server so callers run unchanged when none is used. Every call that returns
 * a RetMsg reports success, except isExitsUser, which reports absence in both overloads.
 * QueryUserState gives -1 and sendSms gives 0. Under this class, updateUser never deletes an old
 * login and returns true for any user whose login is not blank.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

/**
 * 不使用rtx的情况下，调用本类
 */
public class WithOutRtx implements Rtx{

	@Override
	public int QueryUserState(String userName) {
		return -1;
	}

	@Override
	public RetMsg SetUserSimpleInfo(RtxUser user) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg addRtxUser(RtxUser user) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg deleteRtxUser(String loginName) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg deleteRtxUser(RtxUser user) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	/**
	 * Reports that a department exists, even though the user checks below report that no user
	 * exists.
	 */
	@Override
	public RetMsg deptExist(RtxDept dept) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg dropAllDeptAndUser() {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;	}

	@Override
	public RetMsg isExitsUser(RtxUser user) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(false);
		return retMsg;
	}

	@Override
	public boolean isExitsUser(String user) {
		return false;
	}

	@Override
	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg setDept(RtxDept rtxDept) {
		RetMsg retMsg=new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public int sendSms(String sender, String receiver, String smsInfo, int autoCut, int noTitle){
		return 0;
	}

	/**
	 * Unpacks the bean into the five-argument form, so it returns the same 0.
	 */
	@Override
	public int sendSms(RtxShortMsg rtxShortMsg){
		return sendSms(rtxShortMsg.getSender(), rtxShortMsg.getReceiver(),
				rtxShortMsg.getSmsInfo(), rtxShortMsg.getAutoCut(), rtxShortMsg.getNoTitle());
	}

	/**
	 * Delegates by login name and so returns the same -1.
	 */
	@Override
	public int QueryUserState(RtxUser user){
		return QueryUserState(user.getLoginName());
	}

}
