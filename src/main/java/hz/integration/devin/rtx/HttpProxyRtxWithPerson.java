/*
 * Overrides the parent proxy client so that user and department changes (add, delete by object or
 * by login name, set, set simple info, drop all) are each answered by a new RetMsg marked
 * successful, with nothing sent. Existence checks, notifications, state queries and SMS defer to
 * the inherited behaviour.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxUser;

// Write operations are no-ops that report success; queries and notifications go to the proxy.
public class HttpProxyRtxWithPerson extends HttpProxyUseNewDepIdRtx {

	/**
	 * Only calls super(), so any setup the parent performs is kept.
	 */
	public HttpProxyRtxWithPerson()
	{
		super();
	}


	/**
	 * No serialization happens here, so even a bean that could not be turned into JSON gets
	 * success.
	 */
	@Override
	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(true);

		return retMsg;
	}


	@Override
	public RetMsg addRtxUser(RtxUser user) {
			RetMsg retMsg = new RetMsg();

			retMsg.setSuccess(true);
			return retMsg;

	}

	@Override
	public RetMsg dropAllDeptAndUser() {
			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;
	}

	@Override
	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;
	}

	@Override
	public RetMsg deleteRtxUser(RtxUser user) {
			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;
	}

	//发送
	@Override
	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		return super.sendRtxNotify(rtxMsg);
	}

	/**
	 * This overload is overridden on its own, so it answers success directly rather than building
	 * an RtxUser.
	 */
	@Override
	public RetMsg deleteRtxUser(String loginName) {
			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;

	}

	@Override
	public RetMsg isExitsUser(RtxUser user) {

		return  super.isExitsUser(user);
	}

	@Override
	public RetMsg deptExist(RtxDept dept) {
		return super.deptExist(dept);
	}

	@Override
	public RetMsg setDept(RtxDept rtxDept) {

			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;
	}

	@Override
	public RetMsg SetUserSimpleInfo(RtxUser user) {
			RetMsg retMsg = new RetMsg();
			retMsg.setSuccess(true);
			return retMsg;
	}


	/**
	 * Only the String overloads of QueryUserState and sendSms are overridden; the RtxUser and
	 * RtxShortMsg overloads are inherited unchanged.
	 */
	@Override
	public int QueryUserState(String userName) {
		return super.QueryUserState(userName);
	}



	@Override
	public int sendSms(String sender,
			String  receiver,
			String  smsInfo,
			int autoCut,
			int noTitle)
	{
		return super.sendSms(sender,receiver,smsInfo,autoCut,noTitle);
	}



}
