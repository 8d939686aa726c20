package hz.integration.devin.rtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hz.integration.devin.rtx.bean.RtxMsg;
import hz.integration.devin.rtx.bean.RtxShortMsg;

import java.io.File;
import java.util.List;

import net.quavanex.TestEnv;
import net.quavanex.db.DbBase;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import rtx.RTXSvrApi;

/**
 * rtx 直连模式(useRtx 1、2、3 及不使用)下的各项工作,rtx 为 RTXSvrApi 替身
 */
public class RtxDirectTest {
	private File store;
	private DbBase db = new DbBase();

	@Before
	public void setUp() throws Exception {
		store = TestEnv.loadSample();
		TestEnv.setting("rtxsysc.companyname", "1");
		TestEnv.useRtx("1");
		TestEnv.captureOut();
	}

	/**
	 * A missing file reads as empty depts and users, so absence checks work before any sync;
	 * RtxProxyTest reuses this.
	 */
	static JSONObject rtxStore(File store) throws Exception {
		return store.exists() ? new JSONObject(FileUtils.readFileToString(store, "UTF-8"))
				: new JSONObject("{depts:{},users:{}}");
	}

	private JSONObject user(String login) throws Exception {
		// Gives null when the login is not in the store.
		return rtxStore(store).getJSONObject("users").optJSONObject(login);
	}

	@Test
	public void fullSyncEmptiesRtxThenAddsTreeAndSystemUser() throws Exception {
		// A stale department 9 and user old are placed in RTX first, to check that a full sync
		// removes them.
		RTXSvrApi api = new RTXSvrApi();
		api.Init();
		api.addDept("9", null, "旧部门", "0");
		api.addUser("old", "9", "旧用户", null);
		api.UnInit();
		List<String> msgs = new RtxSys().RtxSysInfo();
		assertEquals(msgs.toString(), 5, msgs.size());
		JSONObject depts = rtxStore(store).getJSONObject("depts");
		// With companyname 1, organisation node 2 becomes a top department (parent 0) and node 3
		// sits under it.
		assertEquals("0", depts.getJSONObject("2").getString("parent"));
		assertEquals("2", depts.getJSONObject("3").getString("parent"));
		assertFalse(depts.has("9"));
		assertEquals("3", user("lisi").getString("dept"));
		assertEquals("李四", user("lisi").getString("name"));
		assertEquals("系统用户,勿删!", user("sa").getString("name"));
		// Neither wangwu nor the stale user is carried into RTX.
		assertEquals(null, user("wangwu"));
		assertEquals(null, user("old"));
		// 第二次同步结果相同
		assertEquals(msgs, new RtxSys().RtxSysInfo());
		assertTrue(new Rtx2009().dropAllDeptAndUser().isSuccess());
		assertEquals(0, rtxStore(store).getJSONObject("depts").length());
		// A corrupt store makes both Rtx implementations report a message in the result rather
		// than throw.
		FileUtils.writeStringToFile(store, "损坏", "UTF-8");
		for (Rtx rtx : new Rtx[] { new Rtx2009(), new Rtx2009UseNewDepId() }) {
			assertTrue(rtx.dropAllDeptAndUser().getMsg() != null);
		}
	}

	@Test
	public void syncFromNodeTwoWhenCompanyNameIsZero() throws Exception {
		// Setting companyname to 0 moves the top one level up: node 1 is attached to 0 and node 2
		// to 1.
		TestEnv.setting("rtxsysc.companyname", "0");
		new RtxSys().RtxSysInfo();
		JSONObject depts = rtxStore(store).getJSONObject("depts");
		assertEquals("0", depts.getJSONObject("1").getString("parent"));
		assertEquals("1", depts.getJSONObject("2").getString("parent"));
	}

	@Test
	public void syncReportsRefusedDepartmentAndUser() throws Exception {
		RTXSvrApi api = new RTXSvrApi();
		api.Init();
		// lisi already exists in RTX and an invalid organisation row is added, so the sync must
		// report both refusals and still add u2138.
		api.addUser("lisi", "0", "李四", null);
		api.UnInit();
		db.doUpData("insert into vorgtree values (12, 4, 4, '无效部门', 0, 9)");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertTrue(msgs, msgs.contains("添加用户失败 登陆名：lisi"));
		assertTrue(msgs, msgs.contains("添加部门失败 部门 id0"));
		assertTrue(msgs, msgs.contains("添加用户成功 登陆名：u2138"));
	}

	@Test
	public void addOneDepartmentUnderItsParent() throws Exception {
		assertTrue(new RtxSys().addDept(10, 0));
		assertTrue(new RtxSys().addDept(11, 2));
		JSONObject depts = rtxStore(store).getJSONObject("depts");
		assertEquals("0", depts.getJSONObject("2").getString("parent"));
		assertEquals("2", depts.getJSONObject("3").getString("parent"));
		// An id pair the sample does not contain makes addDept return false.
		assertFalse(new RtxSys().addDept(99, 10));
	}

	@Test
	public void userInfoSyncAndUpdateUser() throws Exception {
		new RtxSys().RtxSysInfo();
		// The database gender 1 for u2138 is expected to appear as "0" in RTX, and the new email
		// is copied as is.
		db.doUpData("update puser set email = 'new@example.com', gender = 1 where mainid = 2");
		String report = RtxUtil.setRtxUserInfo();
		assertTrue(report, report.contains("同步用户信息：") && report.contains("\"loginName\":\"u2138\""));
		assertTrue(report, report.contains("\"success\":true"));
		assertEquals("new@example.com", user("u2138").getString("email"));
		assertEquals("0", user("u2138").getString("gender"));

		// After the account is renamed, updateUser replaces login u2138 with zhangsan in
		// department 2; a call with 99 returns false and leaves zhangsan out of RTX.
		db.doUpData("update puser set account = 'zhangsan' where mainid = 2");
		assertTrue(RtxUtil.updateUser("u2138", 2));
		assertEquals(null, user("u2138"));
		assertEquals("2", user("zhangsan").getString("dept"));
		assertFalse(RtxUtil.updateUser("zhangsan", 99));
		assertEquals(null, user("zhangsan"));
	}

	@Test
	public void noticesSmsAndState() throws Exception {
		// Before any sync the users are not in RTX, so a notice to all fails.
		assertFalse("用户不在 rtx 中", RtxUtil.sendNotifyToALl("通知", "全体"));
		new RtxSys().RtxSysInfo();
		// mainid 3 is enabled, yet the notice reaches sa, u2138 and lisi but never wangwu.
		db.doUpData("update puser set disabled = null where mainid = 3");
		assertTrue(RtxUtil.sendNotifyToALl("通知", "全体"));
		for (String login : new String[] { "sa", "u2138", "lisi" }) {
			assertTrue(TestEnv.out().contains("RTX 通知 -> " + login + " [通知] 全体"));
		}
		assertFalse(TestEnv.out().contains("wangwu"));

		RtxMsg msg = new RtxMsg();
		msg.setReceivers("lisi;u2138");
		msg.setTitle("标题");
		// A title without a body is refused. Receivers split on ';' or ','; one unknown receiver
		// or a blank list fails the send.
		assertFalse("空消息", RtxUtil.sendNotifyImmediately(msg));
		msg.setMsg("内容");
		assertTrue(RtxUtil.sendNotifyImmediately(msg));
		msg.setReceivers("lisi,nobody");
		assertFalse("未知接收者", RtxUtil.sendNotifyImmediately(msg));
		msg.setReceivers(" ");
		assertFalse("空接收者", RtxUtil.sendNotifyImmediately(msg));

		Rtx2009.main(new String[0]);
		assertTrue(TestEnv.out().contains("RTX 短信 sa -> 13800000000 测试"));
		// sendSms returns 0 on success, and the printed text is prefixed with the sender's name
		// 张三.
		assertEquals(0, RtxUtil.sendSms("u2138", "13800000001", "你好", 0, 0));
		assertTrue(TestEnv.out().contains("RTX 短信 u2138 -> 13800000001 张三:你好"));
		RtxShortMsg sms = new RtxShortMsg();
		sms.setSender("nobody");
		sms.setSmsInfo("x");
		assertEquals(-1, RtxFactory.getRtx().sendSms(sms));

		// The login is trimmed before lookup; an unknown user gives -1.
		assertEquals(0, RtxFactory.getRtx().QueryUserState(" u2138 "));
		assertEquals(-1, RtxFactory.getRtx().QueryUserState("nobody"));
	}

	@Test
	public void queuedNoticeIsSavedSentAndDeleted() throws Exception {
		new RtxSys().RtxSysInfo();
		// The queue table is dropped so that the check below proves the send server recreates it
		// on first use.
		db.doUpData("drop table if exists common_rtx_msg_que");
		// Clearing the rss singleton makes the next call start a fresh send server.
		TestEnv.reset(RtxSendServer.class, "rss");
		hz.integration.devin.rtx.Test.main(new String[0]);
		assertTrue(TestEnv.waitOut("RTX 通知 -> u2138 [欢迎语] 欢迎使用星河信息系统"));
		assertTrue(db.tableExist("common_rtx_msg_que"));
		waitQueueEmpty();

		// 上次未发送的消息在发送服务启动时发送
		db.doUpData("insert into common_rtx_msg_que values (9999, 'lisi', '遗留', '未发送', 0, 0, 0)");
		TestEnv.reset(RtxSendServer.class, "rss");
		RtxSendServer.getInstance();
		assertTrue(TestEnv.waitOut("RTX 通知 -> lisi [遗留] 未发送"));
		waitQueueEmpty();
	}

	private void waitQueueEmpty() throws Exception {
		// Polls up to 50 times at 100 ms, about five seconds, before the final assertion.
		for (int i = 0; i < 50 && db.doQuery("select * from common_rtx_msg_que").size() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, db.doQuery("select * from common_rtx_msg_que").size());
	}

	@Test
	public void newDepartmentIdsInModeThree() throws Exception {
		// Mode 3 must add the rtxid column again, and clearing rtxDbOperator drops any cached
		// state. Nodes 2 and 3 get RTX ids 5 and 6, which key the store.
		db.doUpData("alter table orgnization drop column if exists rtxid");
		TestEnv.reset(RtxDbOperator.class, "rtxDbOperator");
		TestEnv.useRtx("3");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertFalse(msgs, msgs.contains("失败"));
		assertEquals(5, db.doQuery("select rtxid from orgnization where mainid = 2").get(0).get("RTXID"));
		assertEquals(6, db.doQuery("select rtxid from orgnization where mainid = 3").get(0).get("RTXID"));
		JSONObject depts = rtxStore(store).getJSONObject("depts");
		assertEquals("0", depts.getJSONObject("5").getString("parent"));
		assertEquals("5", depts.getJSONObject("6").getString("parent"));
		assertEquals("6", user("lisi").getString("dept"));
		assertEquals("5", user("sa").getString("dept"));
		Rtx rtx = RtxFactory.getRtx();
		hz.integration.devin.rtx.bean.RtxDept dept = new hz.integration.devin.rtx.bean.RtxDept();
		dept.setDeptId("3");
		dept.setParentDeptId("2");
		dept.setDeptName("测试二组");
		// deptExist takes an organisation id and looks up its RTX id; node 1 has none in this
		// mode.
		assertTrue(rtx.deptExist(dept).isSuccess());
		dept.setDeptId("1");
		assertFalse(rtx.deptExist(dept).isSuccess());
		dept.setDeptId("3");
		assertTrue(rtx.setDept(dept).isSuccess());
		assertEquals("测试二组", rtxStore(store).getJSONObject("depts").getJSONObject("6").getString("name"));
		hz.integration.devin.rtx.bean.RtxUser user = new hz.integration.devin.rtx.bean.RtxUser();
		user.setLoginName("lisi");
		assertTrue(rtx.isExitsUser(user).isSuccess());
		// 查不到父部门的 rtxId 时报错,不把部门移到最顶级
		dept.setParentDeptId("二");
		assertFalse(rtx.setDept(dept).isSuccess());
		// The failed move leaves RTX department 6 under 5.
		assertEquals("5", rtxStore(store).getJSONObject("depts").getJSONObject("6").getString("parent"));
		dept.setParentDeptId(null);
		// A null parent must not end in an exception.
		assertEquals(null, rtx.setDept(dept).getException());
		assertTrue(rtx.deleteRtxDept(dept, true).isSuccess());
		assertTrue(rtx.dropAllDeptAndUser().isSuccess());
	}

	@Test
	public void modeTwoAndWithoutRtxLeaveRtxAlone() throws Exception {
		// Mode 2 runs the sync without failures yet never creates the store, and SMS gives -1.
		TestEnv.useRtx("2");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertFalse(msgs, msgs.contains("失败"));
		assertTrue(RtxUtil.updateUser("u2138", 2));
		assertFalse(store.exists());
		assertEquals(-1, RtxUtil.sendSms("sa", "13800000000", "x", 0, 0));

		TestEnv.useRtx("");
		// An empty mode selects WithOutRtx: calls succeed without touching the store, and a state
		// query gives -1.
		assertTrue(RtxFactory.getRtx() instanceof WithOutRtx);
		new RtxSys().RtxSysInfo();
		assertTrue(RtxUtil.sendNotifyToALl("t", "c"));
		assertFalse(store.exists());
		assertEquals(-1, RtxFactory.getRtx().QueryUserState("u2138"));
	}
}
