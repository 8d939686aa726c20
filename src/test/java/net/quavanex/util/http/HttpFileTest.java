package net.quavanex.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import net.quavanex.TestEnv;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oa.OaWebServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * GET/POST、上传、下载、打包下载,对 OA 服务器替身
 */
public class HttpFileTest {
	private OaWebServer server;
	private String base;
	private File work;

	@Before
	public void setUp() throws Exception {
		// nanoTime gives each test its own folder, so earlier uploads cannot clash.
		work = new File("target/http-test/" + System.nanoTime());
		server = new OaWebServer(0, new File(work, "server"));
		int port = server.start();
		base = "http://127.0.0.1:" + port;
		TestEnv.setting("WebPdmserver", "127.0.0.1");
		TestEnv.setting("httpport", String.valueOf(port));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String upload(String name, String text) throws Exception {
		File file = new File(work, name);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		// upload takes host:port, the port being read from after the last ':' of base, and returns
		// the upload id.
		return new UploadFile().upload(file, "127.0.0.1:" + base.substring(base.lastIndexOf(':') + 1));
	}

	@Test
	public void getAndPost() throws Exception {
		HttpResponse get = new HttpGet().send(base + "/servlet/file.server.GetFileServer");
		assertTrue(get.isStatus());
		assertEquals(200, get.getStatusCode());
		// GetFileServer answers "success!" followed by the upload URL.
		assertEquals("success!" + base + "/file/fileUpload.jsp?fileserver=1", get.getBodyText());
		HttpResponse missing = new HttpGet().send(base + "/nowhere");
		// On 404, isStatus is false, the status text is kept, and sendEasy gives false.
		assertFalse(missing.isStatus());
		assertEquals(404, missing.getStatusCode());
		assertEquals("Not Found", missing.getStatusText());
		assertFalse(new HttpGet().sendEasy(base + "/nowhere"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "QueryUserState");
		params.put("paramClazz", "hz.integration.devin.rtx.bean.RtxUser");
		params.put("rtxBean", "{\"loginName\":\"无此用户\"}");
		HttpResponse post = new HttpPost().send(base + "/oa/zhbg/rtx/rtxProxy.jsp", params, 5000);
		assertTrue(post.isStatus());
		// The proxy answers -1 under the key statue for an unknown user.
		assertEquals(-1, new org.json.JSONObject(post.getBodyText()).getInt("statue"));
		assertFalse(new HttpPost().sendEasy(base + "/nowhere", params));
	}

	@Test
	public void uploadAndDownload() throws Exception {
		String uid = upload("关于方案的建议.txt", "内容一");
		// The server stores each upload as server/<uid>/<name>.
		File stored = new File(work, "server/" + uid + "/关于方案的建议.txt");
		assertEquals("内容一", FileUtils.readFileToString(stored, "UTF-8"));
		// available() 只有前一段的流也整个上传
		String answer = new UploadFile().uploadFile(base + "/file/simpleFileUpload.jsp?fileserver=1", "流.txt",
				new SequenceInputStream(new ByteArrayInputStream("流".getBytes("UTF-8")),
						new ByteArrayInputStream("内容".getBytes("UTF-8"))), null);
		// Upload ids are consecutive here, so the stream upload gets uid + 1; substring(8) strips
		// "success!".
		assertEquals("success!" + (Integer.parseInt(uid) + 1), answer.trim());
		assertEquals("流内容", FileUtils.readFileToString(new File(work, "server/" + answer.trim().substring(8) + "/流.txt"), "UTF-8"));
		// 参数与文件一同发出:回显服务器返回收到的请求体
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The handler returns the request body, so the multipart text sent can be
				// inspected.
				byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		echo.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", "说明");
		String echoed = new UploadFile().uploadFile("http://127.0.0.1:" + echo.getAddress().getPort() + "/",
				new File(work, "关于方案的建议.txt"), params);
		echo.stop(0);
		assertTrue(echoed, echoed.contains("name=\"title\""));
		// Parameter values go out URL-encoded in GBK.
		assertTrue(echoed, echoed.contains(URLEncoder.encode("说明", "gbk")));

		String url = base + "/servlet/file.BeforeDownload?fileId=" + uid;
		// The bean holds the file name and an open stream, which the caller must close.
		DownloadBean bean = new DownloadFile().downloadFile(url);
		assertEquals("关于方案的建议.txt", bean.getFileName());
		assertEquals("内容一", IOUtils.toString(bean.getInput(), "UTF-8"));
		bean.getInput().close();

		File folder = new File(work, "down");
		folder.mkdirs();
		assertEquals("关于方案的建议.txt", DownloadFile.downloadFile(url, folder).getName());
		// A second download into the same folder gets the suffix _1 instead of overwriting.
		assertEquals("关于方案的建议_1.txt", DownloadFile.downloadFile(Integer.parseInt(uid), folder).getName());
	}

	@Test
	public void zipDownload() throws Exception {
		String first = upload("甲.txt", "1");
		String second = upload("乙.txt", "2");
		// Ids are separated by '$', and blank and empty pieces are skipped; the archive name
		// carries the file count, (共2文件) here.
		File zip = DownloadFile.zipDownloadFile(" $" + first + "$" + second + "$");
		ZipFile zipFile = new ZipFile(zip);
		List<String> names = new ArrayList<String>();
		for (java.util.zip.ZipEntry entry : Collections.list(zipFile.entries())) {
			names.add(entry.getName());
		}
		zipFile.close();
		Collections.sort(names);
		assertEquals("[乙.txt, 甲.txt]", names.toString());
		assertTrue(zip.getName(), zip.getName().contains("(共2文件)"));
	}

	@Test
	public void failedUploadAndDownload() throws Exception {
		try {
			// A URL with no file server behind it raises UpLoadException with this message.
			new UploadFile().upload(new File("pom.xml"), base + "/nowhere");
			fail();
		} catch (UpLoadException e) {
			assertEquals("未找到对应的文件服务器!", e.getMessage());
		}
		try {
			// Unknown file 777 gives HttpDowloadFile with state 404; in zipDownloadFile it arrives
			// as the cause of an IOException.
			new DownloadFile().downloadFile(base + "/servlet/file.BeforeDownload?fileId=777");
			fail();
		} catch (HttpDowloadFile e) {
			assertEquals(404, e.getState());
			assertEquals("Not Found", e.getStatusText());
		}
		try {
			DownloadFile.zipDownloadFile("777");
			fail();
		} catch (IOException e) {
			assertTrue(e.getCause() instanceof HttpDowloadFile);
		}
	}
}
