/*
 * Sends a form POST with optional string parameters and returns an HttpResponse built the same way
 * as in HttpGet.send. The flag is true only on 200, body and status text are kept, and errors are
 * printed and mapped to a failed, empty response. The two-argument send and sendEasy both lead
 * into the three-argument send with a one-minute timeout.
 */
package net.quavanex.util.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;

public class HttpPost {

	/**
	 * 发送请求,请求最大反馈时间。这里默认的超时时间为一分钟
	 * 
	 * @param url
	 *            网络地址
	 * @param parameters
	 *            参数集合
	 * @return 网络反馈对象
	 */
	public HttpResponse send(String url, Map<String, String> parameters) {
		// 60000 ms becomes a 60 s connect timeout and a 120 s socket timeout in the overload
		// below.
		return send(url, parameters, 60000);
	}

	/**
	 * 发送post请求，并设置此次请求的最大超时时间
	 * 
	 * @param url
	 *            网络地址
	 * @param parameters
	 *            请求字段值集合。可空
	 * @param timeout
	 *            超时时长。过时返回
	 * @return 网络反馈对象
	 */
	public HttpResponse send(String url, Map<String, String> parameters, int timeout) {
		org.apache.commons.httpclient.methods.PostMethod post = new org.apache.commons.httpclient.methods.PostMethod(url);
		// 告知对方是通过ajax请求的
		post.addRequestHeader("x-requested-with", "XMLHttpRequest");
		// 定义通信的编码
		post.addRequestHeader("x-requested-hzclt", "utf-8");
		if (parameters != null) {
			Iterator<String> keys = parameters.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				// Entries with a null key or null value are skipped. The rest are URL-encoded as
				// UTF-8 before being set, so "a b&c" is sent as the value "a+b%26c".
				if (key != null) {
					String value = parameters.get(key);
					if (value != null)
						try {
							post.setParameter(key, URLEncoder.encode(value, "utf-8"));// 使用utf8来url编码
						} catch (UnsupportedEncodingException e) {
							// Every Java platform supports UTF-8, so this fallback to the raw
							// value is not expected to run.
							post.setParameter(key, value);
							e.printStackTrace();
						}
				}
			}
		}

		HttpClient client = new HttpClient();
		// A timeout of zero or less leaves HttpClient's own defaults; otherwise the socket read
		// timeout is twice the connection timeout.
		if (timeout > 0) {
			// 设置连接超时时间
			client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
			// 设置操作超时时间
			client.getHttpConnectionManager().getParams().setSoTimeout(timeout * 2);
		}
		try {
			int status = client.executeMethod(post);
			String response = post.getResponseBodyAsString();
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
			post.releaseConnection();
		}
		// Reached only after an HttpException or IOException, with no status code set.
		return new HttpResponse(false, "", "");
	}

	/**
	 * 无返回值访问. 状态码不为200或出现异常时返回false;状态码为200时返回true
	 * 
	 * @param url
	 * @param parameters
	 * @return
	 */
	public boolean sendEasy(String url, Map<String, String> parameters) {
		return send(url, parameters).isStatus();
	}

	/**
	 * Posts two parameters with non-ASCII values through sendEasy and ignores the result.
	 */
	public static void main(String[] args) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "好好学习天天向上");
		params.put("c", "好好学习天天向上，下课");
		HttpPost post = new HttpPost();
		post.sendEasy("http://192.168.0.130/hz/training/http/HttpGet.jsp", params);
	}
}
