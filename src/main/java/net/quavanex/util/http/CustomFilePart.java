/*
 * Builds a multipart file part for commons-httpclient whose Content-Disposition header writes the
 * file name as GBK bytes, while the field name stays ASCII. Only this header is overridden; the
 * rest of the part is written by FilePart.
 */
package net.quavanex.util.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 文件分段上传内容,文件名以 GBK 编码写出(FilePart 以 ASCII 写出,中文名会变为问号)
 */
public class CustomFilePart extends FilePart {

	public CustomFilePart(String name, PartSource partSource) {
		super(name, partSource);
	}

	@Override
	protected void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
		String filename = getSource().getFileName();
		// With no file name, the filename attribute is left out.
		if (filename != null) {
			out.write(EncodingUtil.getAsciiBytes("; filename="));
			out.write(QUOTE_BYTES);
			out.write(EncodingUtil.getBytes(filename, "GBK"));
			out.write(QUOTE_BYTES);
		}
	}
}
