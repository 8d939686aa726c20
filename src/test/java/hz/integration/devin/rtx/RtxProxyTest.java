package hz.integration.devin.rtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxMsg;

import java.io.File;

import net.quavanex.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oa.OaWebServer;
import rtx.RTXSvrApi;

/**
 * rtx 代理模式(useRtx 5、6、7、8):每个调用发给 OA 服务器替身的 rtxProxy.jsp
 */
public class RtxProxyTest {
	private File store;
	private OaWebServer server;

	@Before
	public void setUp() throws Exception {
		store = TestEnv.loadSample();
		TestEnv.setting("rtxsysc.companyname", "1");
		server = new OaWebServer(0, new File("target/oa-test-files"));
		// Port 0 lets the server pick a free port; start returns the bound port, which goes into
		// the proxy URL.
		TestEnv.setting("rtx.proxy.server", "http://127.0.0.1:" + server.start() + "/oa/zhbg/rtx/rtxProxy.jsp");
		TestEnv.captureOut();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject rtxStore() throws Exception {
		return RtxDirectTest.rtxStore(store);
	}

	private static RtxMsg notice(String receivers) {
		RtxMsg msg = new RtxMsg();
		msg.setReceivers(receivers);
		msg.setTitle("代理");
		// The & and % in the text check that it survives form encoding and arrives unchanged.
		msg.setMsg("你好 & 100%");
		return msg;
	}

	private static void addRtxUser(String login) {
		RTXSvrApi api = new RTXSvrApi();
		api.Init();
		// The user is put straight into RTX under department 0, with a display name equal to the
		// login.
		api.addUser(login, "0", login, null);
		api.UnInit();
	}

	@Test
	public void httpProxyRunsTheJobsOnTheServer() throws Exception {
		TestEnv.useRtx("5");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertTrue(msgs, msgs.contains("添加部门成功 部门 id3 部门名称：测试组 父部门id：2"));
		assertEquals("3", rtxStore().getJSONObject("users").getJSONObject("lisi").getString("dept"));
		assertTrue(RtxUtil.sendNotifyImmediately(notice("u2138,lisi")));
		assertTrue(TestEnv.out().contains("RTX 通知 -> lisi [代理] 你好 & 100%"));
		assertFalse(RtxUtil.sendNotifyImmediately(notice("nobody")));
		assertEquals(0, RtxUtil.sendSms("sa", "13800000000", "短信", 1, 1));
		assertEquals(-1, RtxUtil.sendSms("nobody", "13800000000", "短信", 1, 1));
		assertEquals(-1, RtxFactory.getRtx().QueryUserState("nobody"));
		assertTrue(RtxFactory.getRtx().isExitsUser("sa"));
		assertTrue(RtxUtil.updateUser("u2138", 2));
	}

	@Test
	public void receiversTurnedIntoUserNames() throws Exception {
		TestEnv.useRtx("6");
		// Mode 6 turns login u2138 into the user name 張三 before calling RTX, so that name must
		// exist there.
		addRtxUser("张三");
		assertTrue(RtxUtil.sendNotifyImmediately(notice("u2138")));
		assertTrue(TestEnv.out().contains("RTX 通知 -> 张三 [代理]"));
		assertEquals(0, RtxFactory.getRtx().QueryUserState("u2138"));
		assertEquals(-1, RtxFactory.getRtx().QueryUserState("nobody"));
	}

	@Test
	public void proxyWithNewDepartmentIds() throws Exception {
		TestEnv.useRtx("7");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertFalse(msgs, msgs.contains("失败"));
		JSONObject store = rtxStore();
		// Through the proxy, mode 7 numbers departments as mode 3 does: 6 under 5.
		assertEquals("5", store.getJSONObject("depts").getJSONObject("6").getString("parent"));
		assertEquals("6", store.getJSONObject("users").getJSONObject("lisi").getString("dept"));
		RtxDept dept = new RtxDept();
		dept.setDeptId("3");
		dept.setParentDeptId("2");
		assertTrue(RtxFactory.getRtx().deptExist(dept).isSuccess());
	}

	@Test
	public void proxyWithPersonOnlySendsAndAsks() throws Exception {
		TestEnv.useRtx("8");
		String msgs = new RtxSys().RtxSysInfo().toString();
		assertFalse(msgs, msgs.contains("失败"));
		// Mode 8 writes nothing to RTX during the sync; only sending and state queries go through.
		assertFalse(store.exists());
		addRtxUser("u2138");
		assertTrue(RtxUtil.sendNotifyImmediately(notice("u2138")));
		assertEquals(-1, RtxFactory.getRtx().QueryUserState("nobody"));
	}

	@Test
	public void missingProxySetting() throws Exception {
		// Without a proxy URL, modes 5 and 7 report "请设置配置路径!" and sending fails.
		TestEnv.setting("rtx.proxy.server", "");
		for (String mode : new String[] { "5", "7" }) {
			TestEnv.useRtx(mode);
			assertEquals("请设置配置路径!", RtxFactory.getRtx().dropAllDeptAndUser().getMsg());
			assertFalse(RtxUtil.sendNotifyImmediately(notice("u2138")));
		}
	}
}
