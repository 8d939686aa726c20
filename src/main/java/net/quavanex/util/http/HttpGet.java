/*
 * Sends one HTTP GET and wraps the outcome in an HttpResponse. Its flag is true only for status
 * 200, and the body and status text are kept in either case. Network and protocol errors are
 * printed and turned into a failed response with empty text instead of being thrown, so callers
 * such as UploadFile.upload only see the flag.
 */
package net.quavanex.util.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;

public class HttpGet {

	/**
	 * 发送请求
	 * 
	 * @param url
	 *            网络地址
	 * @return 网络反馈对象
	 */
	public HttpResponse send(String url) {
		org.apache.commons.httpclient.methods.GetMethod getMethod = new org.apache.commons.httpclient.methods.GetMethod(url);
		// 告知对方是通过ajax请求的
		getMethod.addRequestHeader("x-requested-with", "XMLHttpRequest");
		// 定义通信的编码类型
		getMethod.addRequestHeader("x-requested-hzclt", "utf-8");

		HttpClient client = new HttpClient();
		// 设置连接超时时间
		client.getHttpConnectionManager().getParams().setConnectionTimeout(3000);
		// 设置操作超时时间
		client.getHttpConnectionManager().getParams().setSoTimeout(60000);
		try {
			int status = client.executeMethod(getMethod);
			// The body is read into a string here because the finally block releases the
			// connection before the response object reaches the caller.
			String response = getMethod.getResponseBodyAsString();
			String statusText = HttpStatus.getStatusText(status);
			if (status == HttpStatus.SC_OK) {
				HttpResponse hr = new HttpResponse(true, statusText, response);
				hr.setStatusCode(status);
				return hr;
			} else {
				HttpResponse hr = new HttpResponse(false, statusText, response);
				hr.setStatusCode(status);
				return hr;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			getMethod.releaseConnection();
		}
		// Reached only after an HttpException or IOException, and no status code is set on this
		// response.
		return new HttpResponse(false, "", "");
	}

	/**
	 * 无返回值访问. 状态码为200时返回true；状态码不为200或出现异常时返回false.
	 * 
	 * @param url
	 * @return
	 */
	public boolean sendEasy(String url) {
		return send(url).isStatus();
	}

	/**
	 * Exercises HttpPost rather than GET: it posts with no parameters 100 times and prints the
	 * flag and trimmed body of each reply.
	 */
	public static void main(String[] args) {
		HttpPost hPost = new HttpPost();
		String url = "http://192.168.0.136:8082/file/server/getFileUid.jsp";
		for (int i = 0; i < 100; i++) {
			HttpResponse httpResponse = hPost.send(url, null);
			String bodyText = httpResponse.getBodyText().trim();
			System.out.print(httpResponse.isStatus());
			System.out.println(bodyText);
		}
	}
}
