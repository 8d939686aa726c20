package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

public interface Rtx {
	/**
	 * 添加一个新的rtxUser
	 * 
	 * @param user
	 *            RtxUser对象
	 * @return 执行结果
	 */
	RetMsg addRtxUser(RtxUser user);

	/**
	 * 删除一个rtxUser
	 * 
	 * @param loginName
	 *            登陆rtx的用户名
	 * @return 执行结果
	 */
	RetMsg deleteRtxUser(String loginName);

	/**
	 * 设置rtxUser的简单信息
	 * 
	 * @param user
	 *            RtxUser对象
	 * @return 执行结果
	 */
	RetMsg SetUserSimpleInfo(RtxUser user);

	/**
	 * 删除一个rtxUser
	 * 
	 * @param user
	 *            RtxUser对象
	 * @return 执行结果
	 */
	RetMsg deleteRtxUser(RtxUser user);

	/**
	 * 添加部门
	 * 
	 * @param dept
	 *            要添加的部门
	 * @return 执行结果
	 */
	RetMsg addRtxDept(RtxDept dept);

	/**
	 * 
	 * 删除部门
	 * 
	 * @param dept
	 *            要删除的部门
	 * @param HaveChild
	 *            是否有子机构
	 * @return 执行结果
	 */
	RetMsg deleteRtxDept(RtxDept dept, boolean HaveChild);

	/**
	 * 删除服务器上所有的机构和用户
	 * 
	 * @return 执行结果
	 */
	RetMsg dropAllDeptAndUser();

	/**
	 * 发送Rtx消息到对方的终端,返回发送结果
	 * 
	 * @param rtxMsg
	 *            消息对象
	 * @return 执行结果
	 */

	RetMsg sendRtxNotify(RtxMsg rtxMsg);

	/**
	 * Success means the department exists. setDept adds the department when this is not
	 * successful.
	 */
	RetMsg deptExist(RtxDept dept);

	/**
	 * Updates the department if it exists, otherwise adds it.
	 */
	RetMsg setDept(RtxDept rtxDept);

	RetMsg isExitsUser(RtxUser user);

	/**
	 * True only when the user is found.
	 */
	boolean isExitsUser(String user);

	/**
	 * Returns the user's state code as reported by the server.
	 */
	int QueryUserState(String userName);

	int QueryUserState(RtxUser user);

	/**
	 * Returns the server's status for the short message.
	 */
	int sendSms(String sender, String receiver, String smsInfo, int autoCut,
			int noTitle);

	int sendSms(RtxShortMsg rtxShortMsg);

}
