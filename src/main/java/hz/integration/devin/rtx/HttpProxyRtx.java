/*
 * Client-side Rtx implementation that turns every operation into an HTTP form POST to a proxy
 * whose URL is read from the "rtx.proxy.server" property of C3p0Config. Most public methods fill a
 * parameter map with "method" (the operation name), "paramClazz" (the bean's runtime class name)
 * and "rtxBean" (the bean as JSON), and then hand it to postToServer. postToServer sends the map
 * and parses the JSON reply into a RetMsg. If a bean cannot be serialized, the method returns at
 * once without contacting the proxy. The int-returning methods pass back the reply's status value,
 * or a fixed fallback when serialization fails.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import java.util.HashMap;
import java.util.Map;

import net.quavanex.util.http.HttpPost;
import net.quavanex.util.http.HttpResponse;
import net.msq.file.dbo.C3p0Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxyRtx implements Rtx{

	/**
	 * retMsg starts out unsuccessful so that a JSON serialization failure returns success=false
	 * with the exception attached and sends nothing; on the normal path the object is replaced by
	 * postToServer's result.
	 */
	public RetMsg addRtxUser(RtxUser user){
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "addRtxUser");
		// getClass() gives the runtime class, so a subclass instance is reported by its own name
		// rather than as RtxUser.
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
	
	public RetMsg SetUserSimpleInfo(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "SetUserSimpleInfo");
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
	
	
	/**
	 * Wraps the login name in a fresh RtxUser with only the login name set, so the delete goes
	 * through the same request path as the RtxUser overload.
	 */
	public RetMsg deleteRtxUser(String loginName) {
		RtxUser rtxUser = new RtxUser();
		rtxUser.setLoginName(loginName);
		return deleteRtxUser(rtxUser);
	}

	public RetMsg deleteRtxUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "deleteRtxUser");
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

	public RetMsg addRtxDept(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "addRtxDept");
		parameters.put("paramClazz", dept.getClass().getName());
		try {
			parameters.put("rtxBean", dept.toJSONStr());
		} catch (JSONException e) {
			e.printStackTrace();
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg deleteRtxDept(RtxDept dept, boolean child) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "deleteRtxDept");
		parameters.put("paramClazz", dept.getClass().getName());
		try {
			parameters.put("rtxBean", dept.toJSONStr());
			// The flag travels as the string "true" or "false", because every parameter value is a
			// String.
			parameters.put("child", String.valueOf(child));
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}

	/**
	 * Only the "method" key is sent here, with no paramClazz or rtxBean, because there is no bean
	 * to describe.
	 */
	public RetMsg dropAllDeptAndUser() {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "dropAllDeptAndUser");
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "sendRtxNotify");
		parameters.put("paramClazz", rtxMsg.getClass().getName());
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
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "deptExist");
		parameters.put("paramClazz", dept.getClass().getName());
		try {
			parameters.put("rtxBean", dept.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}

	public RetMsg setDept(RtxDept rtxDept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("method", "setDept");
		parameters.put("paramClazz", rtxDept.getClass().getName());
		try {
			parameters.put("rtxBean", rtxDept.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return retMsg;
		}
		retMsg = postToServer(parameters);
		return retMsg;
	}
	
	public RetMsg  isExitsUser(RtxUser user)
	{
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String,String> parameters = new HashMap<String, String>();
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

	/**
	 * Reduces the reply to its success flag, so a missing proxy setting or a serialization failure
	 * also comes back as false, the same as a user who does not exist.
	 */
	public boolean  isExitsUser(String user)
	{
		RtxUser rtxUser=new RtxUser();
		rtxUser.setLoginName(user);
		return isExitsUser(rtxUser).isSuccess();
	}
	public int QueryUserState(String userName)
	{
		RtxUser user = new RtxUser();
		user.setLoginName(userName);
		return QueryUserState(user);
	}
	/**
	 * Returns the reply's status value, or 0 when the user cannot be serialized, in which case no
	 * request is made.
	 */
	public int QueryUserState(RtxUser user)
	{
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "QueryUserState");
		parameters.put("paramClazz", user.getClass().getName());
		try {
			parameters.put("rtxBean", user.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return 0;
		}
		retMsg = postToServer(parameters);
		return retMsg.getStatue();
	}

	public int sendSms(String sender,
			String  receiver,
			String  smsInfo,
			int autoCut,
			int noTitle)
	{
		RtxShortMsg shortMsg =new RtxShortMsg();
		shortMsg.setSender(sender);
		shortMsg.setNoTitle(noTitle);
		shortMsg.setAutoCut(autoCut);
		shortMsg.setSmsInfo(smsInfo);
		shortMsg.setReceiver(receiver);
		return sendSms(shortMsg);
	}

	/**
	 * The serialization-failure fallback here is -1, unlike the 0 that QueryUserState uses;
	 * otherwise the reply's status value is returned.
	 */
	public int sendSms(RtxShortMsg rtxShortMsg)
	{
		HashMap<String,String> parameters = new HashMap<String, String>();
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(false);
		parameters.put("method", "sendSms");
		parameters.put("paramClazz", rtxShortMsg.getClass().getName());
		try {
			parameters.put("rtxBean", rtxShortMsg.toJSONStr());
		} catch (JSONException e) {
			retMsg.setException(e);
			return -1;
		}
		retMsg = postToServer(parameters);
		return retMsg.getStatue();
	}

	/**
	 * When no server is configured, this returns a failed RetMsg with a message, prints a hint to
	 * stdout and throws nothing. Otherwise it posts the parameters with HttpPost. Only when the
	 * response status is true is the body parsed into retMsg through RetMsg.parse. A malformed
	 * body sets success=false and stores both the exception's message and the exception itself.
	 */
	private  RetMsg postToServer(Map<String,String> parameters)
	{
		String server = getProxyServer();
		RetMsg retMsg = new RetMsg();
		if(server == null)
		{
			retMsg.setSuccess(false);
			retMsg.setMsg("请设置配置路径!");
			System.out.println("请设置配置路径! rtx.proxy.server=http://ip:port/oa/zhbg/rtx/rtxProxy.jsp");
		}else{
			HttpPost post = new HttpPost();
			HttpResponse ret = post.send(server, parameters);
			if(ret.isStatus()){
				try {
					// trim removes whitespace such as newlines around the body before JSONObject
					// parses it.
					JSONObject jsonObject = new JSONObject(ret.getBodyText().trim());
					retMsg.parse(jsonObject);
				} catch (JSONException e) {
					retMsg.setSuccess(false);
					retMsg.setMsg(e.getMessage());
					retMsg.setException(e);
				}
			}
		}
		return retMsg;
	}

	/**
	 * Looked up on every request instead of being kept in a field. Both null and a blank value
	 * such as "  " become null, so postToServer treats them as not configured. A non-blank value
	 * is returned untrimmed.
	 */
	private String getProxyServer() {
		String server =  C3p0Config.getInstance().getProperty("rtx.proxy.server");
		if(server == null){
			return null;
		}else if(server.trim().length() == 0){
			return null;
		}else{
			return server;
		}
	}

	/**
	 * Manual check that adds department "2" under parent "4"; without the proxy property set, it
	 * prints the failed RetMsg.
	 */
	public static void main(String[] args){
		HttpProxyRtx rtx = new HttpProxyRtx();
		RtxDept rtxDept = new RtxDept();
		rtxDept.setDeptId("2");
		rtxDept.setDeptName("测试");
		rtxDept.setParentDeptId("4");
		System.out.println(rtx.addRtxDept(rtxDept));
	}

}
