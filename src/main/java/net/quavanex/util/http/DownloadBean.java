/*
 * Carries a download's input stream together with its file name and length. The stream is fixed in
 * the constructor, while name and length are set afterwards and stay null and 0 until then.
 */
package net.quavanex.util.http;

import java.io.InputStream;

/**
 * 下载的文件内容
 */
public class DownloadBean {
	private InputStream input;
	private String fileName;
	private long fileLength;

	public DownloadBean(InputStream input) {
		this.input = input;
	}

	public InputStream getInput() {
		return input;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
