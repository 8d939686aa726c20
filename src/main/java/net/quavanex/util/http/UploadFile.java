/*
 * Uploads a file to an HTTP server as a multipart POST and returns the reply text. Every
 * uploadFile overload ends in the PartSource overload: a File becomes a FilePartSource, a stream
 * of known length becomes an InputStreamPartSource, and a stream of unknown length is first copied
 * to a temp file. upload adds a discovery step, asking a server for its upload URL and checking
 * the "success!" replies.
 */
package net.quavanex.util.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quavanex.util.file.Path;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;

public class UploadFile {

	/**
	 * 文件上传
	 * 
	 * @param url
	 *            http请求地址
	 * @param uploadFile
	 *            请求文件
	 * @param parameters
	 *            请求参数
	 * @return 请求返回值
	 * @throws HttpException
	 * @throws IOException
	 */
	public String uploadFile(String url, File uploadFile, Map<String, String> parameters) throws HttpException, IOException {
		return uploadFile(url, new FilePartSource(uploadFile), parameters);
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 *            http请求地址
	 * @param length
	 *            输入流长度。尽量设置，设置为0或小于0时会通过inputStream获取
	 * @param name
	 *            上传时的文件名。可空
	 * @param inputStream
	 *            输入流。不能为null
	 * @param parameters
	 *            请求参数。可空
	 * @return 请求返回值
	 * @throws HttpException
	 * @throws IOException
	 */
	public String uploadFile(String url, long length, String name, InputStream inputStream, Map<String, String> parameters) throws HttpException, IOException {
		// A length of zero or less means unknown, so the stream is buffered by the overload below.
		// A positive length is taken as the part's size without reading ahead, so it must match
		// the bytes the stream yields.
		if (length <= 0)
			return uploadFile(url, name, inputStream, parameters);
		return uploadFile(url, new InputStreamPartSource(length, name, inputStream), parameters);
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 *            http请求地址
	 * @param name
	 *            上传时的文件名。可空
	 * @param inputStream
	 *            输入流。不能为null
	 * @param parameters
	 *            请求参数。可空
	 * @return 请求返回值
	 * @throws HttpException
	 * @throws IOException
	 */
	public String uploadFile(String url, String name, InputStream inputStream, Map<String, String> parameters) throws HttpException, IOException {
		// available() 只是不阻塞可读的字节数,先存入临时文件以得到完整长度
		File tmp = new File(Path.getTempPathByDayMillis(), System.currentTimeMillis() + ".tmp");
		FileUtils.copyInputStreamToFile(inputStream, tmp);
		// A null name is sent as "noname", the same default InputStreamPartSource uses.
		return uploadFile(url, new FilePartSource(name == null ? "noname" : name, tmp), parameters);
	}

	/**
	 * 上传文件且发送post请求
	 * 
	 * @param url
	 *            发送文件地址
	 * @param partSource
	 *            发送的内容
	 * @param parameters
	 *            请求参数
	 * @return 返回数据
	 * @throws HttpException
	 * @throws IOException
	 */
	public String uploadFile(String url, PartSource partSource, Map<String, String> parameters) throws HttpException, IOException {
		PostMethod filePost = new PostMethod(url);
		try {
			filePost.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
			List<Part> parts = new ArrayList<Part>();
			// Parameters become text parts placed ahead of the file part. Null keys and values are
			// skipped, and values are URL-encoded in GBK, unlike HttpPost, which uses UTF-8.
			if (parameters != null) {
				Iterator<String> keys = parameters.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (key != null) {
						String value = parameters.get(key);
						if (value != null)
							parts.add(new StringPart(key, URLEncoder.encode(value, "gbk")));
					}
				}
			}
			// 使用自定义的文件分段上传内容
			parts.add(new CustomFilePart("upload_file", partSource));
			// Parts are sent in list order, with the parameters first and the file part
			// "upload_file" last.
			filePost.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), filePost.getParams()));
			HttpClient client = new HttpClient();
			// 设置连接超时时间
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			// 设置操作超时时间，10分钟
			client.getHttpConnectionManager().getParams().setSoTimeout(600000);
			// Timeouts here are 5 s to connect and 10 minutes per socket read.
			int status = client.executeMethod(filePost);
			// On 200 the body is returned; any other status returns only its status text, so
			// callers must tell the two apart by content, as upload does with the "success!"
			// prefix.
			if (status == HttpStatus.SC_OK) {
				return filePost.getResponseBodyAsString();
			} else {
				return HttpStatus.getStatusText(status);
			}
		} finally {
			filePost.releaseConnection();
		}
	}

	/**
	 * 输入流上传
	 * 
	 */
	class InputStreamPartSource implements PartSource {
		private long length;
		private String name;
		private InputStream inputStream;

		/**
		 * The constructor requires a non-null stream and a length of zero or more, although
		 * uploadFile only builds this source for lengths above zero.
		 */
		public InputStreamPartSource(long length, String name, InputStream inputStream) {
			if (inputStream == null)
				throw new NullPointerException("InputStreamPartSource args inpustream must not null");
			if (length < 0)
				throw new IllegalArgumentException("InputStreamPartSource args  must greater than zero");
			this.length = length;
			this.name = name;
			this.inputStream = inputStream;
		}

		@Override
		public InputStream createInputStream() throws IOException {
			// Returns the same stream on every call, so the content can be consumed only once.
			return inputStream;
		}

		@Override
		public String getFileName() {
			return name == null ? "noname" : name;
		}

		@Override
		public long getLength() {
			return length;
		}
	}

	/**
	 * 在知道地址的情况进行上传操作，抛出异常，可处理
	 * @param file 上传的文件
	 * @param serverAddr 疑似文件服务器地址
	 * @return 正常则为软件服务器传回的文件uid
	 * @throws UpLoadException
	 * @throws HttpException
	 * @throws IOException
	 */
	public String upload(File file,String serverAddr )throws UpLoadException, HttpException, IOException{
		HttpGet get = new HttpGet();
		if (!serverAddr.startsWith("http"))
			serverAddr = new StringBuilder("http://").append(serverAddr).toString();

		// Asks the server for its upload address. HttpGet.send does not throw on network errors,
		// so those show up here as a false flag.
		HttpResponse resp = get.send(new StringBuilder(serverAddr).append("/servlet/file.server.GetFileServer").toString());// 获取本文件服务器相关的地址
		if (resp.isStatus()) {
			String bodyText = resp.getBodyText();
			bodyText = bodyText.trim();
			if (bodyText.startsWith("success")) {
				bodyText = bodyText.replaceAll("success!", "");
				bodyText = bodyText.replace("fileUpload", "simpleFileUpload");// 单个上传
				String result = uploadFile(bodyText, file, null);
				result = result.trim();
				// A successful reply is "success!" followed by the returned value, so
				// "success!123" gives "123". Anything else, a bare status text from a non-200
				// answer included, becomes an UpLoadException.
				if (result.startsWith("success!")) {
					return result.replaceAll("success!", "");
				} else
					throw new UpLoadException(new StringBuilder("文件上传出错!").append(result).toString());
			} else
				throw new UpLoadException(new StringBuilder("未找到对应的文件服务器!").append(bodyText).toString());
		} else
			throw new UpLoadException("未找到对应的文件服务器!");
	}
	
	public static void main(String[] args) throws HttpException, IOException, UpLoadException {
		UploadFile uploadFile = new UploadFile();
		System.out.println(uploadFile.upload(new File("D:\\关于综合办公解决方案的几点建议（张三）.docx"), "192.168.0.130"));
	}
}
