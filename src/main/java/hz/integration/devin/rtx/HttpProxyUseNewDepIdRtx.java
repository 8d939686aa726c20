/*
 * Forwards RTX user, department and messaging operations to a remote proxy by HTTP POST. Each
 * public method builds a parameter map with the operation name in "method", the argument's class
 * name in "paramClazz" and the bean as JSON in "rtxBean". It then hands the map to postToServer,
 * which reads the proxy address from the rtx.proxy.server property and parses the JSON reply into
 * a RetMsg. Before sending, department ids are translated through RtxDbOperator.getNewDeptId on a
 * copy of the bean. A parent id of "5" is treated as the top-level company node with id 0 unless
 * rtxsysc.companyname is "0". Lookup and JSON failures are recorded in the returned RetMsg, or
 * returned as 0 or -1 by the int methods.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import java.util.HashMap;
import java.util.Map;

import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.http.HttpPost;
import net.quavanex.util.http.HttpResponse;
import net.msq.file.dbo.C3p0Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every call builds its own request map and RetMsg.
 */
public class HttpProxyUseNewDepIdRtx implements Rtx {

	public RetMsg addRtxUser(RtxUser user) {
		RtxUser nuser = new RtxUser();
		RetMsg retMsg = new RetMsg();
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			// The caller's department id is mapped to the proxy-side id. A result of zero or below
			// stops the call with a failure message before anything is sent.
			int newDeptId = db.getNewDeptId(user.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			// Round-tripping through JSON gives a separate RtxUser, so the remapped department id
			// is set on the copy and the caller's object keeps its own id.
			nuser.parse(new JSONObject(user.toJSONStr()));
			nuser.setDeptId(String.valueOf(newDeptId));
			retMsg.setSuccess(false);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("method", "addRtxUser");
			// paramClazz carries the runtime class of the argument passed in, not of the copy.
			parameters.put("paramClazz", user.getClass().getName());
			parameters.put("rtxBean", nuser.toJSONStr());
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			retMsg.setException(e);
		}
		return retMsg;
	}

	/**
	 * Uses the same remap-and-copy steps as addRtxUser, but sends them under the SetUserSimpleInfo
	 * operation name.
	 */
	public RetMsg SetUserSimpleInfo(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		try {
			RtxUser nuser = new RtxUser();
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			RtxDbOperator db = RtxDbOperator.getInstance();
			int newDeptId = db.getNewDeptId(user.getDeptId());
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			nuser.parse(new JSONObject(user.toJSONStr()));
			nuser.setDeptId(String.valueOf(newDeptId));
			parameters.put("method", "SetUserSimpleInfo");
			parameters.put("paramClazz", user.getClass().getName());
			parameters.put("rtxBean", nuser.toJSONStr());
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			retMsg.setException(e);
		}
		return retMsg;
	}

	public RetMsg deleteRtxUser(String loginName) {
		RtxUser rtxUser = new RtxUser();
		rtxUser.setLoginName(loginName);
		// Only the login name is set on the new RtxUser before it is serialized and sent.
		return deleteRtxUser(rtxUser);
	}

	public RetMsg deleteRtxUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "deleteRtxUser");
		parameters.put("paramClazz", user.getClass().getName());
		try {
			// If serialization fails, the method returns at once with the exception recorded and
			// success false, and nothing is posted.
			parameters.put("rtxBean", user.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		// No department id lookup happens for deletion; the bean goes to the proxy as given.
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();
			String parentId = dept.getParentDeptId();
			// The company-root rule below applies unless this setting reads "0".
			String rtxsyscCompanyName = HzConfig.getValue(null,
					"rtxsysc.companyname", "1");
			// 建立第一级根'公司'根节点，其部门id为0
			if (!rtxsyscCompanyName.equals("0") && parentId.equals("5")) {
				// Example: with the setting at "1" and a parent id of "5", both the parent id and
				// the department id on the caller's own dept become "0", so the parent maps to 0
				// without a lookup.
				parentId = "0";
				dept.setDeptId("0");
			}
			int newParentId = 0;
			// A parent of "0" is sent as 0. Any other parent is looked up through getParentDeptId,
			// which equals parentId whenever that branch runs.
			if ("0".equals(parentId))
				newParentId = 0;
			else
				newParentId = db.getNewDeptId(dept.getParentDeptId());
			int newDeptId = db.getNewDeptId(dept.getDeptId());
			// Only the department's own mapped id is checked for a non-positive result; the parent
			// mapping is sent whatever it returns.
			if (newDeptId <= 0) {
				retMsg.setSuccess(false);
				retMsg.setMsg("  orgnization 获取 rtxId 出错!");
				return retMsg;
			}
			RtxDept ndept = new RtxDept();
			ndept.parse(new JSONObject(dept.toJSONStr()));
			ndept.setDeptId(String.valueOf(newDeptId));
			ndept.setParentDeptId(String.valueOf(newParentId));
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("method", "addRtxDept");
			parameters.put("paramClazz", ndept.getClass().getName());
			parameters.put("rtxBean", ndept.toJSONStr());
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			retMsg.setException(e);
		}
		return retMsg;
	}

	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
		RetMsg retMsg = new RetMsg();
		// 建立第一级根'公司'根节点，其部门id为0
		String rtxsyscCompanyName = HzConfig.getValue(null,
				"rtxsysc.companyname", "1");
		// When the parent is "5" and the setting is not "0", the caller's dept id is overwritten
		// with "0". The lookup below is then skipped and 0 is sent.
		if (!rtxsyscCompanyName.equals("0") && dept != null
				&& dept.getParentDeptId() != null
				&& dept.getParentDeptId().equals("5")) {
			dept.setDeptId("0");
		}
		retMsg.setSuccess(false);
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();

			String deptId = dept.getDeptId();
			int newdeptId = 0;
			// Id "0" passes through as 0 and other ids go through the lookup. Unlike addRtxDept, a
			// non-positive lookup result is sent as is rather than rejected.
			if ("0".equals(deptId))
				newdeptId = 0;
			else
				newdeptId = db.getNewDeptId(deptId);

			RtxDept nrtxDept = new RtxDept();
			nrtxDept.parse(new JSONObject(dept.toJSONStr()));
			nrtxDept.setDeptId(String.valueOf(newdeptId));

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("method", "deleteRtxDept");
			parameters.put("paramClazz", dept.getClass().getName());
			parameters.put("rtxBean", nrtxDept.toJSONStr());
			// The child flag travels as the string "true" or "false".
			parameters.put("child", String.valueOf(child));
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			retMsg.setException(e);
		}
		return retMsg;
	}

	public RetMsg dropAllDeptAndUser() {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Only the operation name is sent; this call has no bean and no paramClazz.
		parameters.put("method", "dropAllDeptAndUser");
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "sendRtxNotify");
		parameters.put("paramClazz", rtxMsg.getClass().getName());
		// The message bean is sent without any id translation.
		try {

			parameters.put("rtxBean", rtxMsg.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg deptExist(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		try {
			RtxDbOperator db = RtxDbOperator.getInstance();

			String deptId = dept.getDeptId();

			// Follows the same id rule as deleteRtxDept: "0" stays 0 and anything else is looked
			// up. The caller's dept is left unchanged.
			int newdeptId = 0;
			if ("0".equals(deptId))
				newdeptId = 0;
			else
				newdeptId = db.getNewDeptId(deptId);

			RtxDept ndept = new RtxDept();
			ndept.parse(new JSONObject(dept.toJSONStr()));
			ndept.setDeptId(String.valueOf(newdeptId));

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("method", "deptExist");
			parameters.put("paramClazz", dept.getClass().getName());
			parameters.put("rtxBean", ndept.toJSONStr());
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			retMsg.setException(e);
		}
		return retMsg;
	}

	public RetMsg setDept(RtxDept rtxDept) {
		// 建立第一级根'公司'根节点，其部门id为0
		String rtxsyscCompanyName = HzConfig.getValue(null,
				"rtxsysc.companyname", "1");
		// Only the parent id on the caller's object is rewritten to "0" here; the department's own
		// id is kept, unlike in addRtxDept and deleteRtxDept.
		if (!rtxsyscCompanyName.equals("0")
				&& rtxDept.getParentDeptId().equals("5")) {
			rtxDept.setParentDeptId("0");
		}

		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		try {
			String depJson = rtxDept.toJSONStr();
			RtxDept cloneDept = new RtxDept();
			cloneDept.parse(new JSONObject(depJson));
			// The existence check runs on a JSON copy. If the proxy does not report success, the
			// department is created through addRtxDept with the already rewritten parent, so for
			// an original parent of "5" that call sees "0" and keeps the department's own id.
			if (!deptExist(cloneDept).isSuccess())
				return addRtxDept(rtxDept);

			RtxDbOperator db = RtxDbOperator.getInstance();

			String deptId = rtxDept.getDeptId();
			String parentId = rtxDept.getParentDeptId();
			int newdeptId = 0;
			int newparentId = 0;
			// The two ids follow the root rule independently. For example, for dept "12" under
			// parent "0", only "12" is looked up and the parent is sent as 0.
			if ("0".equals(deptId))
				newdeptId = 0;
			else
				newdeptId = db.getNewDeptId(deptId);

			// 建立第一级根'公司'根节点，其部门id为0

			if ("0".equals(parentId))
				newparentId = 0;
			else
				newparentId = db.getNewDeptId(parentId);

			RtxDept nrtxDept = new RtxDept();
			nrtxDept.parse(new JSONObject(rtxDept.toJSONStr()));
			nrtxDept.setDeptId(String.valueOf(newdeptId));
			nrtxDept.setParentDeptId(String.valueOf(newparentId));

			parameters.put("method", "setDept");
			parameters.put("paramClazz", rtxDept.getClass().getName());
			parameters.put("rtxBean", nrtxDept.toJSONStr());
			retMsg = postToServer(parameters);
		} catch (Exception e) {
			retMsg.setException(e);
		}
		return retMsg;
	}

	public RetMsg isExitsUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "isExitsUser");
		parameters.put("paramClazz", user.getClass().getName());
		try {
			parameters.put("rtxBean", user.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public boolean isExitsUser(String user) {
		RtxUser rtxUser = new RtxUser();
		rtxUser.setLoginName(user);
		// Existence is reduced to the success flag of the proxy's reply.
		return isExitsUser(rtxUser).isSuccess();
	}

	public int QueryUserState(String userName) {
		RtxUser user = new RtxUser();
		user.setLoginName(userName);
		return QueryUserState(user);
	}

	public int QueryUserState(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "QueryUserState");
		parameters.put("paramClazz", user.getClass().getName());
		try {
			parameters.put("rtxBean", user.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			// Returns 0 when the user cannot be serialized; otherwise the result is the status
			// field of the proxy's reply.
			return 0;
		}
		retMsg = postToServer(parameters);
		return retMsg.getStatue();
	}

	public int sendSms(String sender, String receiver, String smsInfo,
			int autoCut, int noTitle) {
		// Collects the separate arguments into an RtxShortMsg so both overloads share one request
		// path.
		RtxShortMsg shortMsg = new RtxShortMsg();
		shortMsg.setSender(sender);
		shortMsg.setNoTitle(noTitle);
		shortMsg.setAutoCut(autoCut);
		shortMsg.setSmsInfo(smsInfo);
		shortMsg.setReceiver(receiver);
		return sendSms(shortMsg);
	}

	public int sendSms(RtxShortMsg rtxShortMsg) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		parameters.put("method", "sendSms");
		parameters.put("paramClazz", rtxShortMsg.getClass().getName());
		try {
			parameters.put("rtxBean", rtxShortMsg.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			// Returns -1 when the message cannot be serialized; otherwise the proxy's status is
			// returned.
			return -1;
		}
		retMsg = postToServer(parameters);
		return retMsg.getStatue();
	}

	/**
	 * Sends the map as a POST to the configured proxy and turns the reply into a RetMsg. Without a
	 * server address it returns a failure with a message and posts nothing. When the HttpResponse
	 * reports a failed status, the status is only printed and a fresh, unparsed RetMsg is
	 * returned. A successful body is trimmed and parsed as a JSON object; if parsing fails, the
	 * RetMsg is marked failed and carries the parse error's message and exception.
	 */
	private RetMsg postToServer(Map<String, String> parameters) {

		String server = getProxyServer();
		RetMsg retMsg = new RetMsg();
		if (server == null) {
			retMsg.setSuccess(false);
			retMsg.setMsg("请设置配置路径!");
			System.out.println("请设置配置路径! rtx.proxy.server=http://ip:port/oa/zhbg/rtx/rtxProxy.jsp");
			return retMsg;
		} else {
			System.out.println("Rtx server:" + server);
		}
		// The parameter map, including the serialized bean, is written to standard output on every
		// call.
		System.out.println("parameters" + parameters);
		HttpPost post = new HttpPost();
		HttpResponse ret = post.send(server, parameters);
		if (ret.isStatus()) {
			try {
				System.out.println(ret.getBodyText().trim());
				JSONObject jsonObject = new JSONObject(ret.getBodyText().trim());
				retMsg.parse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				retMsg.setSuccess(false);
				retMsg.setMsg(e.getMessage());
				retMsg.setException(e);
			}
		} else {
			System.out.println(ret.getStatusText() + " " + ret.getStatusCode()
					+ " " + ret.getBodyText());
		}
		return retMsg;
	}

	/**
	 * Returns null for a missing or blank property, so postToServer needs only one null check. A
	 * non-blank value is returned untrimmed.
	 */
	private String getProxyServer() {
		String server = C3p0Config.getInstance().getProperty("rtx.proxy.server");
		if (server == null)
			return null;
		if (server.trim().length() == 0)
			return null;
		return server;
	}
	
	/**
	 * Sends a sample notification to one receiver with a delay of "0" and prints the resulting
	 * RetMsg.
	 */
	public static void main(String args[]){
		HttpProxyUseNewDepIdRtx rtx = new HttpProxyUseNewDepIdRtx();
		RtxMsg rtxMsg = new RtxMsg();
		rtxMsg.setDelayTime("0");
		rtxMsg.setReceivers("demo_user");
		rtxMsg.setTitle("你好！这是测试信息!");
		rtxMsg.setMsg("测试!");
		System.out.println(rtx.sendRtxNotify(rtxMsg));;
	}

}
