/*
 * An Rtx variant built on HttpProxyRtxWithPerson in which every department and user maintenance
 * call, including the existence checks, reports success without doing anything. Only
 * notifications, user state queries and SMS reach the parent class. The first two of these first
 * translate each account through dealAccount, which reads the puser table.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.quavanex.db.DbBase;
import net.quavanex.db.DbMapUtil;

public class RtxJX4Y extends HttpProxyRtxWithPerson
{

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

	@Override
	public RetMsg sendRtxNotify(RtxMsg rtxMsg) {
		// Each comma-separated receiver is replaced by its puser username, entries that come back
		// empty are dropped, and the rest are rejoined with commas. Example: "a,b", where a maps
		// to "x1" and b has no puser row, becomes "x1,b".
		String accounts = rtxMsg.getReceivers();
		String[] acs = accounts.split(",");
		if (acs != null && acs.length > 0) {
			StringBuilder tmpAccount = new StringBuilder();
			for (int i = 0; i < acs.length; i++) {
				String account = dealAccount(acs[i]);
				if (account != null && account.trim().length() > 0) {
					if (tmpAccount.length() > 0) {
						tmpAccount.append(",");
					}
					tmpAccount.append(account);
				}
			}
			rtxMsg.setReceivers(tmpAccount.toString());
		}
		return super.sendRtxNotify(rtxMsg);
	}

	@Override
	public RetMsg deleteRtxUser(String loginName) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(true);
		return retMsg;
	}

	@Override
	public RetMsg isExitsUser(RtxUser user) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(true);

		return retMsg;
	}

	@Override
	public RetMsg deptExist(RtxDept dept) {
		RetMsg retMsg = new RetMsg();
		retMsg.setSuccess(true);

		return retMsg;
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

	@Override
	public int QueryUserState(String userName) {
		// The parent class is queried with the translated name, not the account passed in.
		userName = dealAccount(userName);
		return super.QueryUserState(userName);
	}

	@Override
	public int sendSms(String sender, String receiver, String smsInfo,
			int autoCut, int noTitle) {
		return super.sendSms(sender, receiver, smsInfo, autoCut, noTitle);
	}

	// 处理帐号
	private String dealAccount(String account) {
		// Returns the username column of the first puser row whose account matches, or "" when
		// that column is absent. With no matching row, or on an SQLException, the account is
		// returned unchanged. A new DbBase is created on every call.
		String sql = "select * from puser where account = ?";
		Object[] args = new Object[] { account };
		DbBase dbBase = new DbBase();
		try {
			List<Map<String, Object>> tbls = dbBase.doQuery(sql, args);
			if (tbls.size() > 0) {
				return DbMapUtil.getValue(tbls.get(0), "username", "");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return account;
	}

}
