/*
 * Implements Rtx by forwarding each department, user, notification, SMS and state operation to a
 * new RTXSvrApi session. Every method that talks to the server follows one pattern. It constructs
 * RTXSvrApi, calls Init(), makes its single API call only when Init() returns true, and calls
 * UnInit() in finally, so the session is closed after success, failure or an exception. Most
 * RetMsg-returning methods treat a return code of 0 as success. Exceptions are printed, and their
 * message is copied into the RetMsg. No state is kept between calls, so the methods need no
 * particular call order.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import net.quavanex.util.login.VerifyUtil;

import rtx.RTXSvrApi;

public class Rtx2009 implements Rtx {
	/**
	 * 增加RTX部门
	 */
	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		int iRet = -1;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			// When Init() returns false, no server call is made and retMsg is returned as
			// constructed; neither success nor message is set here.
			if (RtxsvrapiObj.Init()) {
				iRet = RtxsvrapiObj.addDept(dept.getDeptId(), dept.getDetpInfo(), dept.getDeptName(), dept.getParentDeptId());
				// Success is exactly iRet == 0, and any other code counts as failure. Both
				// branches build a message with the same id, name and parent id.
				retMsg.setSuccess(iRet == 0);
				if (iRet == 0)
					retMsg.setMsg(new StringBuilder("添加部门成功 部门 id").append(dept.getDeptId()).append(" 部门名称：")
							.append(dept.getDeptName()).append(" 父部门id：").append(dept.getParentDeptId()).toString());
				else {
					retMsg.setMsg(new StringBuilder("添加部门失败 部门 id").append(dept.getDeptId()).append(" 部门名称：")
							.append(dept.getDeptName()).append(" 父部门id：").append(dept.getParentDeptId()).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			// UnInit sits in finally, so it runs after a normal finish and after a caught
			// exception alike.
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 新增RTX用户
	 */
	public RetMsg addRtxUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		int iRet = -1;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				// The user is created with its login name, department id, display name and
				// password, in that order.
				iRet = RtxsvrapiObj.addUser(user.getLoginName(), user.getDeptId(), user.getUserName(), user.getPassWord());
				retMsg.setSuccess(iRet == 0);
				if (iRet == 0)
					retMsg.setMsg(new StringBuilder("添加用户成功 登陆名：").append(user.getLoginName())
							.append(" 姓名：").append(user.getUserName()).append(" 部门id：").append(user.getDeptId()).toString());
				else {
					retMsg.setMsg(new StringBuilder("添加用户失败 登陆名：").append(user.getLoginName())
							.append(" 姓名：").append(user.getUserName()).append(" 部门id：").append(user.getDeptId())
							.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 删除所有的部门和人员(慎用)
	 */
	public RetMsg dropAllDeptAndUser() {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				// The method goes on only when deptIsExist("0") returns -5. Any other code returns
				// a fresh RetMsg at once, and the finally block still calls UnInit.
				if (RtxsvrapiObj.deptIsExist("0") != -5) {
					return new RetMsg();
				}
				// Only the direct children of "0" are fetched. Each is deleted with type "1",
				// which deleteRtxDept marks as recursive, so whole subtrees go with them.
				String[] childDepts = RtxsvrapiObj.getChildDepts("0");
				if (childDepts != null) {
					retMsg.setSuccess(true);
					// Success starts true and is cleared by any failed deletion, but the loop
					// still tries every department. The message keeps only the last failure: if
					// "3" and "7" both fail, it ends as "删除部门失败 deptId: 7".
					for (int i = 0; i < childDepts.length; ++i) {
						if (RtxsvrapiObj.deleteDept(childDepts[i], "1") != 0) {
							retMsg.setSuccess(false);
							retMsg.setMsg(new StringBuilder("删除部门失败 deptId: ").append(childDepts[i]).toString());
						}
					}
				} else {
					// A null child list leaves success as constructed and sets only this message.
					retMsg.setMsg("没有找到部门");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 删除部门(慎用)
	 */
	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		RetMsg retMsg = new RetMsg();
		try {
			String type = "0";// 1为递归删除 0为只删除此部门
			// The boolean picks the string type code that deleteDept expects.
			if (child) {
				type = "1";
			}
			if (RtxsvrapiObj.Init()) {
				int iRet = RtxsvrapiObj.deleteDept(dept.getDeptId(), type);
				if (iRet == 0) {
					retMsg.setSuccess(true);
					retMsg.setMsg(new StringBuilder("删除部门成功 deptId: ").append(dept.getDeptId())
							.append(" 部门名称：").append(dept.getDeptName()).toString());
				} else {
					retMsg.setSuccess(false);
					retMsg.setMsg(new StringBuilder("删除部门失败 deptId: ").append(dept.getDeptId())
							.append(" 部门名称：").append(dept.getDeptName()).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 删除RTX用户
	 */
	public RetMsg deleteRtxUser(RtxUser user) {
		// Only the login name is sent to the server. The user name appears just in the message,
		// and it is null when called through the String overload.
		String userName = user.getLoginName();
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			int iRet = -1;
			if (RtxsvrapiObj.Init()) {
				iRet = RtxsvrapiObj.deleteUser(userName);
				if (iRet == 0) {
					retMsg.setSuccess(true);
					retMsg.setMsg(new StringBuilder("删除用户成功 登陆名：").append(user.getLoginName())
							.append(" 用户 : ").append(user.getUserName()).toString());
				} else {
					retMsg.setMsg(new StringBuilder("删除用户失败 登陆名：").append(user.getLoginName())
							.append(" 用户 : ").append(user.getUserName()).toString());
					retMsg.setSuccess(false);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 发送RTX通知消息，接收者开头的逗号会被去掉
	 */
	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {

			if (RtxsvrapiObj.Init()) {
				String receivers = rtxMsg.getReceivers();
				// Only one leading comma is removed, and the change is written back into the
				// caller's RtxMsg: ",a,b" becomes "a,b", but ",,a" becomes ",a". A null receivers
				// value throws NullPointerException, which the catch below turns into a failed
				// RetMsg.
				if (receivers.startsWith(",")) {
					rtxMsg.setReceivers(receivers.substring(1, receivers.length()));
				}
				int iRet = RtxsvrapiObj.sendNotify(rtxMsg.getReceivers(),rtxMsg.getTitle() , rtxMsg.getMsg(),rtxMsg.getType(),rtxMsg.getDelayTime());
				if (iRet == 0) {
					retMsg.setSuccess(true);
					retMsg.setMsg(new StringBuilder("消息发送成功 接收者：").append(rtxMsg.getReceivers()).append(" 消息 : ")
							.append(rtxMsg.getMsg()).toString());
				} else {
					retMsg.setMsg(new StringBuilder("消息发送失败 接收者：").append(rtxMsg.getReceivers()).append(" 消息 : ")
							.append(rtxMsg.getMsg()).toString());
					retMsg.setSuccess(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	/**
	 * 删除RTX用户
	 */
	public RetMsg deleteRtxUser(String loginName) {
		// Wraps the bare login name so the RtxUser overload can be reused. The resulting messages
		// will show a null user name.
		RtxUser ru = new RtxUser();
		ru.setLoginName(loginName);
		return deleteRtxUser(ru);
	}

	public RetMsg isExitsUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				// Success is true only when userIsExist returns 0, and msg is left unset on both
				// outcomes.
				retMsg.setSuccess(RtxsvrapiObj.userIsExist(user.getLoginName()) == 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	public boolean isExitsUser(String user) {
		// The account is first passed through VerifyUtil.dealAccount, and its result is what the
		// server is asked about. An Init failure or an exception yields false.
		user = VerifyUtil.dealAccount(user);
		boolean isExist = false;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				isExist = RtxsvrapiObj.userIsExist(user) == 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return isExist;
	}

	public static void main(String[] args) {
		// Manual entry point that sends one SMS through the object RtxFactory.getRtx() returns,
		// with autoCut and noTitle both 1.
		RtxFactory.getRtx().sendSms("sa", "13800000000", "测试", 1, 1);
	}

	public RetMsg deptExist(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				// Here, unlike isExitsUser, success means deptIsExist returned -5. That is the
				// same code dropAllDeptAndUser requires for the root "0".
				retMsg.setSuccess(RtxsvrapiObj.deptIsExist(dept.getDeptId()) == -5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	public RetMsg setDept(RtxDept rtxDept) {
		// A null or blank parent id, for example "  ", which trims to length 0, skips the server
		// entirely and returns a fresh RetMsg.
		if (rtxDept.getParentDeptId() == null || rtxDept.getParentDeptId().trim().length() == 0) {
			return new RetMsg();
		}
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				retMsg.setSuccess(RtxsvrapiObj.setDept(rtxDept.getDeptId(), rtxDept.getDetpInfo(),
						rtxDept.getDeptName(), rtxDept.getParentDeptId()) == 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	public RetMsg SetUserSimpleInfo(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				// Logs every field sent to the server except the password.
				System.out.println(new StringBuilder("SetUserSimpleInfo ").append(user.getLoginName()).append(" ")
						.append(user.getUserName()).append(" ").append(user.getEmail()).append(" ")
						.append(user.getGender()).append(" ").append(user.getMobile()).append(" ")
						.append(user.getPhone()).toString());
				int retInncode = RtxsvrapiObj.SetUserSimpleInfo(user.getLoginName(), user.getUserName(),
						user.getEmail(), user.getGender(), user.getMobile(), user.getPhone(), user.getPassWord());
				// Only the return code decides success, and no message is set on either branch.
				if (retInncode == 0) {
					retMsg.setSuccess(true);
				} else {
					retMsg.setSuccess(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setMsg(e.getMessage());
			retMsg.setSuccess(false);
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return retMsg;
	}

	public int QueryUserState(String userName) {
		userName = VerifyUtil.dealAccount(userName);
		// State 0 is returned when Init fails and when an exception occurs. A caller cannot tell
		// either case from a server result of 0.
		int state = 0;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				state = RtxsvrapiObj.QueryUserState(userName);
			}
		} catch (Exception e) {
			state = 0;
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return state;
	}

	public int sendSms(String sender, String receiver, String smsInfo, int autoCut, int noTitle) {
		sender = VerifyUtil.dealAccount(sender);
		// The log line is printed after dealAccount, so it shows the processed sender rather than
		// the raw argument.
		System.out.println(new StringBuilder("发送RTX短信：").append(sender).append(" 接收人:").append(receiver)
				.append(" 短信内容：").append(smsInfo).toString());
		// Returns -1 when Init fails or the call throws; otherwise it passes on the server's raw
		// sendSms code.
		int state = -1;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				state = RtxsvrapiObj.sendSms(sender, receiver, smsInfo, autoCut, noTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return state;
	}

	public int sendSms(RtxShortMsg rtxShortMsg) {
		// Unpacks the bean, so the sender goes through dealAccount in the overload above.
		return sendSms(rtxShortMsg.getSender(), rtxShortMsg.getReceiver(), rtxShortMsg.getSmsInfo(),
				rtxShortMsg.getAutoCut(), rtxShortMsg.getNoTitle());
	}

	public int QueryUserState(RtxUser user) {
		// Delegates so that the login name also goes through dealAccount before the state query.
		return QueryUserState(user.getLoginName());
	}

}
