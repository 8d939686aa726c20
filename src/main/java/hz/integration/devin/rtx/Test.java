/*
 * Manual entry point that queues one notification to a fixed account and then queries that
 * account's state.
 */
package hz.integration.devin.rtx;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class Test {
	public static void main(String[] args) throws SQLException, UnsupportedEncodingException {
		sendMsg();
	}
	public static void sendMsg() throws UnsupportedEncodingException{
		String msg="欢迎使用星河信息系统[登陆系统|http://www.baidu.com]";
		RtxUtil.sendNotify("u2138", "欢迎语", msg);
		// The returned state code is discarded.
		RtxFactory.getRtx().QueryUserState("u2138");
	}
}
