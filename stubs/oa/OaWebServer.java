/*
 * Routes each request by exact path to one of four handlers and answers 404 for any other path.
 * The rtxProxy handler rebuilds an Rtx call by reflection from the form fields method, paramClazz,
 * rtxBean and child, and wraps the result in a RetMsg. The upload and download handlers share the
 * numbered folders under the folder given at startup, and download serves the first entry that
 * listFiles returns for folder/fileId.
 */
package oa;

import hz.integration.devin.rtx.Rtx;
import hz.integration.devin.rtx.Rtx2009;
import hz.integration.devin.rtx.bean.RetMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 替身(stand-in):PMIS OA web 服务器的一小部分,不是真正的 OA 服务器。
 * 在 127.0.0.1 上提供 rtxProxy.jsp(在本机以 Rtx2009 调用 RTX 接口)和文件服务器的上传、下载 servlet,
 * 上传的文件保存在启动时给定的文件夹中,以新的整数 uid 为子目录。
 * 启动:java oa.OaWebServer 端口 文件夹
 */
public class OaWebServer {
	private final HttpServer server;
	private final File folder;

	public OaWebServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/oa/zhbg/rtx/rtxProxy.jsp")) {
					rtxProxy(exchange);
				} else if (path.equals("/servlet/file.server.GetFileServer")) {
					send(exchange, 200, "success!http://" + exchange.getRequestHeaders().getFirst("Host")
							+ "/file/fileUpload.jsp?fileserver=1", null);
				} else if (path.equals("/file/simpleFileUpload.jsp")) {
					upload(exchange);
				} else if (path.equals("/servlet/file.BeforeDownload")) {
					download(exchange);
				} else {
					send(exchange, 404, "not found", null);
				}
			}
		});
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int status, String text, File file) throws IOException {
		byte[] body = file == null ? text.getBytes("UTF-8") : FileUtils.readFileToByteArray(file);
		if (file == null) {
			exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * rtxProxy.jsp:参数值先经 HttpPost 的 URL 编码再经表单编码,需解码两次
	 */
	private void rtxProxy(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : IOUtils.toString(exchange.getRequestBody(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(kv[0], URLDecoder.decode(URLDecoder.decode(kv[1], "UTF-8"), "UTF-8"));
			}
		}
		RetMsg retMsg = new RetMsg();
		try {
			Object result;
			Rtx rtx = new Rtx2009();
			String clazzName = params.get("paramClazz");
			if (clazzName == null) {
				result = Rtx.class.getMethod(params.get("method")).invoke(rtx);
			} else {
				Class<?> clazz = Class.forName(clazzName);
				Object bean = clazz.newInstance();
				clazz.getMethod("parse", JSONObject.class).invoke(bean, new JSONObject(params.get("rtxBean")));
				if (params.containsKey("child")) {
					result = Rtx.class.getMethod(params.get("method"), clazz, boolean.class).invoke(rtx, bean,
							Boolean.valueOf(params.get("child")));
				} else {
					result = Rtx.class.getMethod(params.get("method"), clazz).invoke(rtx, bean);
				}
			}
			if (result instanceof RetMsg) {
				retMsg = (RetMsg) result;
			} else {
				retMsg.setSuccess(true);
				retMsg.setStatue((Integer) result);
			}
		} catch (Exception e) {
			retMsg.setSuccess(false);
			retMsg.setMsg(e.toString());
		}
		send(exchange, 200, retMsg.toJSONStr(), null);
	}

	private synchronized File newUidFolder() {
		int uid = 1;
		while (new File(folder, String.valueOf(uid)).exists()) {
			uid++;
		}
		File uidFolder = new File(folder, String.valueOf(uid));
		uidFolder.mkdirs();
		return uidFolder;
	}

	/**
	 * simpleFileUpload.jsp:保存 upload_file 段(文件名为 GBK 编码),返回 success!uid
	 */
	private void upload(HttpExchange exchange) throws IOException {
		Matcher boundary = Pattern.compile("boundary=(.+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			send(exchange, 200, "error!not multipart", null);
			return;
		}
		MultipartStream multipart = new MultipartStream(exchange.getRequestBody(), boundary.group(1).getBytes("ISO-8859-1"), 4096, null);
		multipart.setHeaderEncoding("GBK");
		boolean next = multipart.skipPreamble();
		while (next) {
			String headers = multipart.readHeaders();
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (headers.contains("name=\"upload_file\"") && name.find()) {
				File uidFolder = newUidFolder();
				OutputStream out = new FileOutputStream(new File(uidFolder, new File(name.group(1)).getName()));
				try {
					multipart.readBodyData(out);
				} finally {
					out.close();
				}
				send(exchange, 200, "success!" + uidFolder.getName(), null);
				return;
			}
			multipart.discardBodyData();
			next = multipart.readBoundary();
		}
		send(exchange, 200, "error!no upload_file", null);
	}

	/**
	 * file.BeforeDownload?fileId=uid:文件名经 UTF-8 URL 编码放在 Content-Disposition 中
	 */
	private void download(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		Matcher fileId = Pattern.compile("fileId=(\\d+)").matcher(query);
		File[] files = fileId.find() ? new File(folder, fileId.group(1)).listFiles() : null;
		if (files == null || files.length == 0) {
			send(exchange, 404, "file not found", null);
			return;
		}
		exchange.getResponseHeaders().set("Content-Disposition",
				"attachment;filename=" + URLEncoder.encode(files[0].getName(), "UTF-8"));
		send(exchange, 200, null, files[0]);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		File folder = new File(args.length > 1 ? args[1] : "target/oa-files");
		System.out.println("OA web stand-in on http://127.0.0.1:" + new OaWebServer(port, folder).start() + " files in "
				+ folder.getAbsolutePath());
	}
}
