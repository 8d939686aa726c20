/*
 * Keeps an RTX server's departments and users in step with the application's organisation data,
 * and sends notifications, SMS and presence queries through RTXSvrApi. Each server operation
 * builds its own RTXSvrApi, calls Init, makes one or two server calls and calls UnInit in a
 * finally block, so no connection state is shared between calls. Application department ids are
 * translated to server ids through the RtxDbOperator singleton's getNewDeptId before any server
 * call that needs them. Server return code 0 is read as success and wrapped in a RetMsg. If Init
 * returns false, the RetMsg goes back as freshly constructed.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import java.sql.SQLException;

import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.login.VerifyUtil;

import rtx.RTXSvrApi;

/**
 * Has no fields; the only shared state it touches is the RtxDbOperator singleton and the HzConfig
 * value read per call.
 */
public class Rtx2009UseNewDepId implements Rtx {
	/**
	 * Translates both the department id and its parent id, then calls addDept with the server ids.
	 * Only SQLException is caught at this level, so other runtime failures from the config or id
	 * lookup propagate to the caller.
	 */
	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			String parentId = dept.getParentDeptId();
			
			int newParentId = 0;
			// The default "1" means the rewrite below applies unless the setting is explicitly
			// "0"; e.g. with the setting unset and parent "5", both parentId and the caller's
			// deptId become "0".
			String rtxsyscCompanyName = HzConfig.getValue(null, "rtxsysc.companyname", "1");
			if(!rtxsyscCompanyName.equals("0") && "5".equals(parentId)){
				parentId = "0";//最顶级部门
				dept.setDeptId("0");
			}
			// A parent of "0" is top level and is passed as 0 without a database lookup; any other
			// parent is translated.
			if("0".equals(parentId)){
				newParentId = 0;//最顶级部门
			}else{
				newParentId = db.getNewDeptId(dept.getParentDeptId());
			}
			// A translated id of 0 or below counts as a missing mapping and returns before any
			// server connection is opened.
			int newDeptId = db.getNewDeptId(dept.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("  orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			int iRet = -1;
			RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
			try {
				// When Init fails, iRet stays -1 but is never read, and retMsg keeps its
				// constructed state.
				if (RtxsvrapiObj.Init()) {
					iRet = RtxsvrapiObj.addDept(String.valueOf(newDeptId), dept.getDetpInfo(), dept.getDeptName(),
							String.valueOf(newParentId));
					retMsg.setSuccess(iRet == 0);
					if (iRet == 0) {
						// The message reports the application ids, not the translated server ids
						// that were sent.
						retMsg.setMsg("添加部门成功 部门 id" + dept.getDeptId() + " 部门名称：" + dept.getDeptName() + " 父部门id："
								+ dept.getParentDeptId());
					} else {
						retMsg.setMsg("添加部门失败 部门 id" + dept.getDeptId() + " 部门名称：" + dept.getDeptName() + " 父部门id："
								+ dept.getParentDeptId());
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
		} catch (SQLException e1) {
			e1.printStackTrace();
			retMsg.setException(e1);
			retMsg.setSuccess(false);
			retMsg.setMsg("初始化数据库出错，可能是 orgnization 中rtxid 未添加成功!");
			return retMsg;
		}
	}

	/**
	 * Translates only the user's department id; login name, user name and password go to addUser
	 * as given. Unlike addRtxDept, the outer catch takes any Exception.
	 */
	public RetMsg addRtxUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			int newDeptId = db.getNewDeptId(user.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			int iRet = -1;
			RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
			try {
				if (RtxsvrapiObj.Init()) {
					iRet = RtxsvrapiObj.addUser(user.getLoginName(), String.valueOf(newDeptId), user.getUserName(),
							user.getPassWord());
					retMsg.setSuccess(iRet == 0);
					if (iRet == 0) {
						retMsg.setMsg("添加用户成功 登陆名：" + user.getLoginName() + " 姓名：" + user.getUserName() + " 部门id："
								+ user.getDeptId());
					} else {
						retMsg.setMsg("添加用户失败 登陆名：" + user.getLoginName() + " 姓名：" + user.getUserName() + " 部门id："
								+ user.getDeptId());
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
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setException(e);
			retMsg.setSuccess(false);
			retMsg.setMsg("初始化数据库出错，可能是 orgnization 中rtxid 未添加成功!");
			return retMsg;
		}
	}

	/**
	 * Clears the server by deleting every child of root department "0" with type "1", which per
	 * the comment in deleteRtxDept also removes sub-departments. Work proceeds only when
	 * deptIsExist("0") returns -5; any other value returns a new RetMsg.
	 */
	public RetMsg dropAllDeptAndUser() {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				if (RtxsvrapiObj.deptIsExist("0") != -5) {

					return new RetMsg();
				} else {
					String childDepts[] = RtxsvrapiObj.getChildDepts("0");
					if (childDepts != null) {
						// Success is set before the loop and cleared by any non-zero deleteDept;
						// the loop keeps going after a failure, so the message names only the last
						// failed id.
						retMsg.setSuccess(true);
						for (int i = 0; i < childDepts.length; i++) {
							if (RtxsvrapiObj.deleteDept(childDepts[i], "1") != 0) {
								retMsg.setSuccess(false);
								retMsg.setMsg("删除部门失败 deptId: " + childDepts[i]);
							}
						}
					} else {
						// A null child list leaves success as constructed and only sets this
						// message.
						retMsg.setMsg("没有找到部门");
					}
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
	 * Applies the same parent-"5" rule as addRtxDept, but rewrites only the department id, and
	 * this changes the caller's RtxDept object.
	 */
	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
		RetMsg retMsg = new RetMsg();
		String rtxsyscCompanyName = HzConfig.getValue(null, "rtxsysc.companyname", "1");
		if(!rtxsyscCompanyName.equals("0") && "5".equals(dept.getParentDeptId())){
			dept.setDeptId("0");
		}
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			int newDeptId = db.getNewDeptId(dept.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("  orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
			try {
				String type = child ? "1" : "0";
				//参数：DEPTID, STYPE  STYPE为部门类型：0-删除单个部门，只删除本部门，1-删除部门及子部门
				if (RtxsvrapiObj.Init()) {
					int iRet = RtxsvrapiObj.deleteDept(String.valueOf(newDeptId), type);
					if (iRet == 0) {
						retMsg.setSuccess(true);
						retMsg.setMsg("删除部门成功 deptId: " + dept.getDeptId() + " 部门名称：" + dept.getDeptName());
					} else {
						retMsg.setSuccess(false);
						retMsg.setMsg("删除部门失败 deptId: " + dept.getDeptId() + " 部门名称：" + dept.getDeptName());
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
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setException(e);
			retMsg.setSuccess(false);
			retMsg.setMsg("初始化数据库出错，可能是 orgnization 中rtxid 未添加成功!");
			return retMsg;
		}
	}

	/**
	 * Sends the login name straight to deleteUser with no id translation or account normalisation.
	 */
	public RetMsg deleteRtxUser(RtxUser user) {
		String userName = user.getLoginName();
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {

			int iRet = -1;
			// 参数 STR_ACCOUNT
			if (RtxsvrapiObj.Init()) {
				iRet = RtxsvrapiObj.deleteUser(userName);
				if (iRet == 0) {
					retMsg.setSuccess(true);
					retMsg.setMsg("删除用户成功 登陆名：" + user.getLoginName() + " 用户 : " + user.getUserName());
				} else {
					retMsg.setMsg("删除用户失败 登陆名：" + user.getLoginName() + " 用户 : " + user.getUserName());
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
	 * The receivers string is passed unchanged, so the multi-receiver and department forms
	 * described below depend on the caller formatting it; the delay time goes in the last
	 * argument.
	 */
	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				//rcpt: 接收者LoginName，多个接收者可使用分号";"分隔,可指定部门，如"john@MC.sysc"表示发给这个部门下的所有用户，"MC.sysc"表示发给这个部门
				//title; msg; type; nFor;
				int iRet = RtxsvrapiObj.sendNotify(rtxMsg.getReceivers(), rtxMsg.getTitle(), rtxMsg.getMsg(), rtxMsg.getType(), rtxMsg.getDelayTime());
				if (iRet == 0) {
					retMsg.setSuccess(true);
					retMsg.setMsg("消息发送成功 接收者：" + rtxMsg.getReceivers() + " 消息 : " + rtxMsg.getMsg());
				} else {
					retMsg.setMsg("消息发送失败 接收者：" + rtxMsg.getReceivers() + " 消息 : " + rtxMsg.getMsg());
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
	 * Wraps a bare login name in an RtxUser so the object overload can build its messages from it.
	 */
	public RetMsg deleteRtxUser(String loginName) {
		RtxUser ru = new RtxUser();
		ru.setLoginName(loginName);
		return deleteRtxUser(ru);
	}

	/**
	 * Here userIsExist returning 0 counts as present, unlike the -5 used for departments in
	 * deptExist.
	 */
	public RetMsg isExitsUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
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
	/**
	 * The account is normalised with VerifyUtil.dealAccount first; failed Init or any exception
	 * yields false.
	 */
	public boolean isExitsUser(String user) {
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

	/**
	 * Sends a sample notification with only receiver, type and body set.
	 */
	public static void main(String[] args) {
		Rtx2009UseNewDepId rtx = new Rtx2009UseNewDepId();
		RtxMsg rtxMsg = new RtxMsg();
		rtxMsg.setReceivers("demo_user");
		rtxMsg.setType("1");
		rtxMsg.setMsg("http://www.baidu.com");
		rtx.sendRtxNotify(rtxMsg);

	}

	/**
	 * Success is set only when deptIsExist on the translated id returns -5; a failed mapping or
	 * exception also gives false, which setDept reads as "not present".
	 */
	public RetMsg deptExist(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			int newDeptId = db.getNewDeptId(dept.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("  orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
			try {
				if (RtxsvrapiObj.Init()) {
					System.out.println(RtxsvrapiObj.deptIsExist(dept.getDeptId()));
					retMsg.setSuccess(RtxsvrapiObj.deptIsExist(String.valueOf(newDeptId)) == -5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				retMsg.setMsg(e.getMessage());
				retMsg.setSuccess(false);
			} finally {
				RtxsvrapiObj.UnInit();
			}

			return retMsg;
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setException(e);
			retMsg.setSuccess(false);
			retMsg.setMsg("初始化数据库出错，可能是 orgnization 中rtxid 未添加成功!");
			return retMsg;
		}
	}

	/**
	 * Adds the department if deptExist reports it absent, otherwise updates it. Rewriting a parent
	 * of "5" to "0" here means addRtxDept's own parent-"5" check no longer matches, so the
	 * department keeps its own id.
	 */
	@Override
	public RetMsg setDept(RtxDept rtxDept) {
		RetMsg retMsg = new RetMsg();
		try {
			String rtxsyscCompanyName = HzConfig.getValue(null, "rtxsysc.companyname", "1");
			if(!rtxsyscCompanyName.equals("0") && "5".equals(rtxDept.getParentDeptId())){
				rtxDept.setParentDeptId("0");
			}
			System.out.println(deptExist(rtxDept).isSuccess());
			if (!deptExist(rtxDept).isSuccess()) {
				return addRtxDept(rtxDept);
			} else {
				// A null or blank parent ends the update path with a new RetMsg and no server
				// call.
				if (rtxDept.getParentDeptId() == null || rtxDept.getParentDeptId().trim().length() == 0) {
					return new RetMsg();
				}
				RtxDbOperator db = RtxDbOperator.getInstance();
				// Unlike addRtxDept, parent "0" also goes through the database lookup; only a
				// negative result aborts, so a translated parent of 0 is accepted.
				int parentDeptId = db.getNewDeptId(rtxDept.getParentDeptId());
				int newDeptId = db.getNewDeptId(rtxDept.getDeptId());
				if (parentDeptId < 0) {
					retMsg.setSuccess(false);
					retMsg.setMsg("  orgnization 获取 rtxId 出错!");
					return retMsg;
				}
				RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
				try {
					if (RtxsvrapiObj.Init()) {
						// When deptIsExist returns 0, the department is added first so the
						// following setDept has something to update; addDept's return code is
						// ignored and success comes only from setDept.
						if(RtxsvrapiObj.deptIsExist(String.valueOf(newDeptId)) == 0)
							RtxsvrapiObj.addDept(String.valueOf(newDeptId), rtxDept.getDetpInfo(), rtxDept.getDeptName(), String.valueOf(parentDeptId));
						retMsg.setSuccess(RtxsvrapiObj.setDept(String.valueOf(newDeptId), rtxDept.getDetpInfo(), rtxDept.getDeptName(), String.valueOf(parentDeptId)) == 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					retMsg.setMsg(e.getMessage());
					retMsg.setSuccess(false);
				} finally {
					RtxsvrapiObj.UnInit();
				}
			}
			return retMsg;
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setException(e);
			retMsg.setSuccess(false);
			retMsg.setMsg("初始化数据库出错，可能是 orgnization 中rtxid 未添加成功!");
			return retMsg;
		}
	}

	/* (non-Javadoc)
	 * @see hz.integration.devin.rtx.Rtx#SetUserSimpleInfo(hz.integration.devin.rtx.bean.RtxUser)
	 */
	@Override
	public RetMsg SetUserSimpleInfo(RtxUser user) {
		// Sends login name, name, email, gender, mobile, phone and password in that order; only
		// the success flag is set from the return code, with no message on either outcome.
		RetMsg retMsg = new RetMsg();
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				int retInncode = RtxsvrapiObj.SetUserSimpleInfo(user.getLoginName(),
						user.getUserName(), 
						user.getEmail(), 
						user.getGender(),
						user.getMobile(), 
						user.getPhone(), 
						user.getPassWord());
				if(retInncode == 0){
					retMsg.setSuccess(true);
				}else{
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
	 * Returns 0 when Init fails or an exception is thrown, so a caller cannot tell those cases
	 * from a server state of 0.
	 */
	public int QueryUserState(String userName){
		userName = VerifyUtil.dealAccount(userName);
		int state = 0;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				state = RtxsvrapiObj.QueryUserState(userName);
			}
		}catch(Exception e) {
			return 0;
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return state;
	}
	public int QueryUserState(RtxUser user) {
		return QueryUserState(user.getLoginName());
	}
	
	/**
	 * Only the sender is normalised; the receiver goes through unchanged. The result is -1 if Init
	 * fails or an exception occurs, otherwise the server's own code.
	 */
	public int sendSms(String sender, String receiver, String smsInfo, int autoCut, int noTitle) {
		sender = VerifyUtil.dealAccount(sender);
		int state = -1;
		RTXSvrApi RtxsvrapiObj = new RTXSvrApi();
		try {
			if (RtxsvrapiObj.Init()) {
				state = RtxsvrapiObj.sendSms(sender,receiver,smsInfo,autoCut,noTitle);
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			RtxsvrapiObj.UnInit();
		}
		return state;
	}
	/**
	 * Unpacks the RtxShortMsg fields into the positional overload, which normalises the sender.
	 */
	public int sendSms(RtxShortMsg rtxShortMsg) {
		return sendSms(rtxShortMsg.getSender(),rtxShortMsg.getReceiver(),rtxShortMsg.getSmsInfo(),rtxShortMsg.getAutoCut(),rtxShortMsg.getNoTitle());
	}

}
