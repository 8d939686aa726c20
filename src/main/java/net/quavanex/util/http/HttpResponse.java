/*
 * Result of an HTTP request: the success flag, status text and body are fixed in the constructor.
 * The numeric status code is set separately and stays 0 unless setStatusCode is called.
 */
package net.quavanex.util.http;

/**
 * http 请求的反馈
 */
public class HttpResponse {
	/** 状态码为 200 时为 true */
	private boolean status;
	private String statusText;
	private String bodyText;
	private int statusCode;

	public HttpResponse(boolean status, String statusText, String bodyText) {
		this.status = status;
		this.statusText = statusText;
		this.bodyText = bodyText;
	}

	public boolean isStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getBodyText() {
		return bodyText;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
