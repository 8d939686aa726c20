/*
 * Connects the local user tables to the RTX service that RtxFactory returns. Instance methods on
 * the shared singleton read accounts, departments and profiles through the inherited doQuery, and
 * getUser builds an RtxUser that the static sync and update methods push to the service.
 * Notifications either go straight to the service or are queued on RtxSendServer. SQL errors
 * become false, except that sendNotify rethrows them and setRtxUserInfo lets them propagate.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.quavanex.db.DbBase;
import net.quavanex.db.DbMapUtil;

import org.json.JSONException;

/**
 * RTX 工具类
 */
public class RtxUtil extends DbBase{
	/**
	 * Created when the class loads; getUser and getAllUser are called on this shared instance.
	 */
	private static RtxUtil rtxUtil=new RtxUtil();
	public static RtxUtil getInstance(){
		return rtxUtil;
	}

	/**
	 * Makes one getUser lookup per active account whose mainid is above 1 and pushes each result
	 * with SetUserSimpleInfo. Users that getUser cannot find are skipped without a log line.
	 * Returns a text log that holds each user's JSON followed by the service reply.
	 */
	public static String setRtxUserInfo() throws SQLException, JSONException{
		StringBuilder retMsg=new StringBuilder();
		String sql="select  mainid  from puser where (disabled is null or disabled =0) and account is not null and mainid >1";
		DbBase dbBase=new DbBase();
		List<Map<String,Object>>tbls=dbBase.doQuery(sql);
		for (int i=0;i<tbls.size();i++) {
			int userid=DbMapUtil.getValue(tbls.get(i), "mainid", 0);
			RtxUser ru=RtxUtil.getInstance().getUser(userid);
			if(ru!=null){
				retMsg.append("同步用户信息：").append(ru.toJSONStr()).append("\r\n");
				RetMsg re=RtxFactory.getRtx().SetUserSimpleInfo(ru);
				retMsg.append(re.toJSONStr());
			}
		}
		return retMsg.toString();
	}
	/**
	 * The old login is deleted before the new record is checked, so a rename whose new user cannot
	 * be built still removes the old account and returns false. The returned flag is the outcome
	 * of SetUserSimpleInfo.
	 */
	public static boolean updateUser(String oldLoginName,int userId){
		try {
			RtxUser ru=RtxUtil.getInstance().getUser(userId);
			if(oldLoginName!=null && oldLoginName.length()>0 && RtxFactory.getRtx().isExitsUser(oldLoginName))
				RtxFactory.getRtx().deleteRtxUser(oldLoginName);
			if(ru==null){ 
				return false;
			}
			if(ru.getLoginName().trim().length()==0)  {
				return false;
			}
			RtxFactory.getRtx().addRtxUser(ru).isSuccess();
			return RtxFactory.getRtx().SetUserSimpleInfo(ru).isSuccess(); 
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Joins every non-blank account with commas, so {"a", null, " ", "b"} gives "a,b", with
	 * entries kept untrimmed. The message is sent at once rather than queued, and an SQL error
	 * yields false.
	 */
	public static boolean sendNotifyToALl(String title,String content){
		try{
			String[] users=RtxUtil.getInstance().getAllUser();
			String recivers="";
			for(int i=0;i<users.length;i++){
				if(users[i]==null || users[i].trim().length()<=0)continue;
				if(recivers.length()==0){
					recivers=users[i];
				}else{
					recivers=recivers+","+users[i];
				}
			}
			RtxMsg rtxMsg=new RtxMsg();
			rtxMsg.setReceivers(recivers);
			rtxMsg.setTitle(title);
			rtxMsg.setMsg(content);
			return RtxFactory.getRtx().sendRtxNotify(rtxMsg).isSuccess();
		}catch(SQLException sqle){
			sqle.printStackTrace();
			return false;
		}
	}

	/**
	 * Only queues the message, so true means queued, not delivered. A queue SQL error is rethrown
	 * unchecked with the original exception as its cause.
	 */
	public static boolean sendNotify(String account,String title,String content){
		RtxMsg rtxMsg=new RtxMsg();
		rtxMsg.setReceivers(account);
		rtxMsg.setTitle(title);
		rtxMsg.setMsg(content);
		try {
			RtxSendServer.getInstance().addSendQue(new RtxMsgTask( rtxMsg,0));
		} catch (SQLException e) {
			e.printStackTrace();
			RuntimeException runtimeException=new RuntimeException();
			runtimeException.initCause(e);
			throw runtimeException;
		}
		return true;
	}
	
	public static boolean sendNotifyImmediately(RtxMsg rtxMsg){
		if(rtxMsg==null ){
			return false;
		}
		// A null message, or blank receivers or body, returns false before the service is
		// contacted; the title is not checked.
		if(rtxMsg.getReceivers()==null || rtxMsg.getReceivers().trim().length()==0
			|| rtxMsg.getMsg()==null || rtxMsg.getMsg().trim().length()==0
		){
			return false;
		}
		return RtxFactory.getRtx().sendRtxNotify(rtxMsg).isSuccess();
		
	}

	/**
	 * rtx 发送短消息
	 * @param sender 		发送方
	 * @param receiver		接收方
	 * @param smsInfo 		消息内容
	 * @param autoCut 		是否截取
	 * @param noTitle 		是否不带抬头
	 * @return 	int  错误码
	 */
	public static int sendSms(String sender,String receiver, String smsInfo, int autoCut, int noTitle){
		return RtxFactory.getRtx().sendSms(sender, receiver, smsInfo, autoCut, noTitle);
	}

	public String[] getAllUser() throws SQLException{
		String sql="select puser.account  from puser where puser.account is not null and (puser.disabled = 0 or puser.disabled is null)";
		List<Map<String,Object>> users=doQuery(sql,new Object[0]);
		String[] user=new String[users.size()];
		for (int i = 0; i < users.size(); i++) {		
			// The value is read under the key "ACCOUNT", so the row maps must hold upper-case
			// names. A missing key leaves a null slot, which sendNotifyToALl skips.
			user[i]=(String) users.get(i).get("account".toUpperCase());
		}
		return user;
	}
	
	public List<Map<String, Object>> getAllUserWidthId() throws SQLException{
		String sql="select puser.account,puser.mainid  from puser where puser.account is not null and (puser.disabled = 0 or puser.disabled is null)";
		List<Map<String,Object>> users=doQuery(sql,new Object[0]);
		return users;
	}
	
	/**
	 * Returns the nodeptr of the nodetype 4 row whose mainid equals parentId, or 0 when no row
	 * matches.
	 */
	public int getDeptId(int parentId) throws SQLException{
		String sql="select vorgtree.nodeptr from vorgtree where mainid = ? and nodetype=4";
		Object[] args={parentId};
		List<Map<String,Object>> deptId=doQuery(sql, args);
		if(deptId.size()>0){
			Map<String, Object> row=deptId.get(0);
			int nodeptr=DbMapUtil.getValue(row, "nodeptr", 0);
			return nodeptr;
		}
		return 0;
	}
	
	public RtxUser getUser(int userId)throws SQLException{
		// Only the first joined row is used. An unmatched parent gives a deptId of "0" through
		// getDeptId, and no row at all returns null.
		String sql="select vorgtree.parentId,puser.username,puser.account,puser.email,puser.mobilephone,puser.officephone,puser.gender from vorgtree ,puser where puser.mainid = vorgtree.nodeptr  and vorgtree.nodeptr =  ? and nodetype = 6";
		Object[] args={userId};
		List<Map<String,Object>> users=doQuery(sql,args);
		if(users.size()>0){
			RtxUser ru=new RtxUser();
			Map<String,Object> row=users.get(0);	
			int parentid=DbMapUtil.getValue(row, "parentId",0);
			ru.setDeptId(String.valueOf(getDeptId(parentid)));
			String userName=DbMapUtil.getValue(row, "username", "");
			ru.setUserName(userName);
			String account=DbMapUtil.getValue(row, "account", "");
			ru.setLoginName(account);
			String email=DbMapUtil.getValue(row, "email", "");
			ru.setEmail(email);
			String mobilephone=DbMapUtil.getValue(row, "mobilephone", "");
			ru.setMobile(mobilephone);
			String officephone=DbMapUtil.getValue(row, "officephone", "");
			ru.setPhone(officephone);
			// Gender is inverted: 0 becomes "1" and any other value becomes "0". A missing value
			// defaults to 1 and so also becomes "0".
			int gender=DbMapUtil.getValue(row, "gender", 1);
			if(gender==0){
				gender=1;
			}else{
				gender=0;
			}
			ru.setGender(String.valueOf(gender));
			return ru;
		}
		return null;
	}
	
	public static void main(String[] args) {
		try {
			System.out.println(RtxUtil.setRtxUserInfo());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
