/*
 * Downloads a file over HTTP GET and either returns it as a stream with its length and name, or
 * writes it to disk. The instance downloadFile copies the response body to a temp file and returns
 * a DownloadBean over that copy. The static overloads build on it: one saves to a given file or
 * folder, one builds the URL for a file id from HzConfig, and zipDownloadFile fetches several ids
 * into a folder and zips it. A non-200 answer surfaces as HttpDowloadFile.
 */
package net.quavanex.util.http;

import hz.dtable.util.Collections;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.compress.CompressUtil;
import net.quavanex.util.file.Path;
import net.quavanex.util.text.Format;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DownloadFile {

	/**
	 * Returns a DownloadBean whose stream is an open FileInputStream on the temp copy, and the
	 * caller must close it. The length comes from Content-Length, which is -1 when absent, and the
	 * name comes from Content-Disposition when that header is present.
	 */
	public DownloadBean downloadFile(String url) throws HttpException, IOException, HttpDowloadFile {
		GetMethod fileGet = new GetMethod(url);
		try {
			fileGet.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
			HttpClient client = new HttpClient();
			// 设置连接超时时间
			client.getHttpConnectionManager().getParams().setConnectionTimeout(3000);
			// 设置操作超时时间
			client.getHttpConnectionManager().getParams().setSoTimeout(60000);

			int status = client.executeMethod(fileGet);
			if (status == HttpStatus.SC_OK) {

				// The body goes to a temp file because the finally block calls releaseConnection
				// before the caller reads the bean, and after that the response stream can no
				// longer be read.
				String path = Path.getTempPathByDayMillis();
				File tmp = new File(path, System.currentTimeMillis() + ".tmp");
				tmp.createNewFile();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tmp);
					IOUtils.copy(fileGet.getResponseBodyAsStream(), fos);
				} finally {
					if (fos != null)
						fos.close();
				}
				DownloadBean bean = new DownloadBean(new FileInputStream(tmp));
				Header disposition = fileGet.getResponseHeader("Content-Disposition");
				bean.setFileLength(fileGet.getResponseContentLength());
				if (disposition != null) {
					String value = disposition.getValue();
					// Takes the text after the first '=' up to the next ';' (or the end) and
					// URL-decodes it as UTF-8, so "attachment; filename=a%20b.pdf" yields "a
					// b.pdf". An '=' at index 0 is ignored.
					int start = value.indexOf("=");
					if (start >= 0) {
						int end = value.indexOf(";", start);
						if (end < 0)
							end = value.length();
						if (start > 0 && end > 0) {
							String fileName = value.substring(start + 1, end);
							try {
								bean.setFileName(URLDecoder.decode(fileName, "UTF-8"));
							} catch (IllegalArgumentException e) {
								// A malformed percent escape makes decode throw, so the temp-file
								// stream is closed here before rethrowing, because the bean is
								// never returned in that case.
								bean.getInput().close();
								throw e;
							}
						}
					}
				}
				return bean;
			} else {
				String statusText = HttpStatus.getStatusText(status);
				throw new HttpDowloadFile(status, statusText);
			}
		} finally {
			fileGet.releaseConnection();
		}

	}

	/**
	 * 文件下载
	 * 
	 * @param addr
	 *            下载文件地址路径
	 * @param store
	 *            存储位置，若为目录，则以下载的文件名保存（无法获得时以地址最后一段为名存储） 若为文件，则存文件以文件名保存
	 * @return 存储的文件对象
	 * @throws IOException
	 * @throws HttpException
	 * @throws HttpDowloadFile
	 */
	public static File downloadFile(String addr, File store) throws HttpException, IOException, HttpDowloadFile {
		// With no store given, a fresh folder named by date and current millis is made under the
		// temp path, so the file keeps its downloaded name.
		if (store == null) {
			store = new File(Path.combine(Path.getTempPath(), "uploadtemporary", Format.format(new Date()),
					String.valueOf(System.currentTimeMillis())));
			store.mkdirs();
		}
		DownloadFile hdf = new DownloadFile();
		DownloadBean dfBean = hdf.downloadFile(addr);
		File storeFile = null;
		if (!store.exists() && store.isDirectory())// 如果是创建文件夹
			store.mkdirs();
		if (store.isDirectory()) {
			String fileName = dfBean.getFileName();
			if (fileName != null) {
				fileName = FilenameUtils.getName(fileName);
				if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName))
					fileName = null;
			}
			if (fileName == null) {
				String tmp = addr.replace("//", "/");
				fileName = FilenameUtils.getName(tmp.substring(tmp.lastIndexOf('/') + 1));
			}
			storeFile = new File(store, fileName);
		} else
			storeFile = store;
		// Existing files are never overwritten. A suffix is added until the name is free, so
		// "a.txt" becomes "a_1.txt", and if that also exists the next try is "a_1_2.txt", because
		// each round suffixes the previous candidate.
		int i = 1;
		while (storeFile.exists()) {
			String fileName = storeFile.getName();
			String extension = FilenameUtils.getExtension(fileName);
			storeFile = new File(storeFile.getParentFile(), FilenameUtils.getBaseName(fileName) + "_" + (i) + (extension.isEmpty() ? "" : "." + extension));
			i++;
		}
		// 开始写入文件
		FileOutputStream output = null;
		byte[] buf = new byte[1024];
		InputStream input = dfBean.getInput();
		try {
			output = new FileOutputStream(storeFile);
			// Copies the temp copy into the target, and the finally block closes both the output
			// and the bean's input even when writing fails.
			int b = input.read(buf);
			while (b > 0) {
				output.write(buf, 0, b);
				b = input.read(buf);
			}
			return storeFile;
		} finally {
			if (output != null)
				output.close();
			input.close();
		}
	}

	/**
	 * 根据hz文件服务器找到对应的文件
	 * 
	 * @param fileUid
	 * @param store
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws HttpDowloadFile
	 */
	public static File downloadFile(int fileUid, File store) throws HttpException, IOException, HttpDowloadFile {
		String webPdmserver = HzConfig.getValue(null, "WebPdmserver");
		String httpport = HzConfig.getValue(null, "httpport");
		String url = new StringBuilder("http://").append(webPdmserver).append(":").append(httpport).append("/servlet/file.BeforeDownload?fileId=").append(fileUid)
				.toString();
		return downloadFile(url, store);
	}

	/**
	 * 下载多个文件并打包
	 * 
	 * @param fileUids
	 * @param store
	 * @return
	 * @throws IOException
	 * @throws ArchiveException
	 */
	public static File zipDownloadFile(String fileUids, File store) throws IOException, ArchiveException {
		// Downloads land in a fresh subfolder named by current millis, so the zip holds only this
		// batch.
		File sFile = new File(store, String.valueOf(System.currentTimeMillis()));// 文件保存文件夹
		sFile.mkdirs();
		// fileUids holds ids separated by '$', which is passed in regex-escaped form.
		List<Integer> fileids = Collections.stringToIntList(fileUids, "\\$");
		for (int i = 0; i < fileids.size(); i++) {
			try {
				downloadFile(fileids.get(i), sFile);
			} catch (Exception e) {
				// Any failure, a non-200 HttpDowloadFile included, deletes the whole batch folder
				// and is rethrown as an IOException naming the failing id.
				FileUtils.deleteQuietly(sFile);
				throw new IOException("文件下载失败 fileId: " + fileids.get(i), e);
			}
		}
		File[] files = sFile.listFiles();
		String zipname = "all";
		// The zip name uses the first listed file's base name and the file count, for example
		// "a(共2文件)". The listFiles order is not defined, and an empty folder gives "all".
		if (files != null && files.length > 0)
			zipname = FilenameUtils.getBaseName(files[0].getName()) + "(共" + files.length + "文件)";
		// zipname+时间
		File zipFile = new File(store, zipname + "(" + Format.format(new Date(), "MM-dd_hh_mm") + ").zip");
		// zip打包
		CompressUtil.zipCompress(sFile, zipFile);
		// The staging folder is removed after compressing, leaving only the zip in store.
		FileUtils.forceDelete(sFile);
		return zipFile;
	}

	public static File zipDownloadFile(String fileUids) throws IOException, ArchiveException {
		// Uses a per-day temp path as the zip location, creating it first.
		String storePath = Path.getTempPathByDayMillis();
		new File(storePath).mkdirs();
		return zipDownloadFile(fileUids, new File(storePath));
	}

	public static void main(String[] args) throws HttpException, IOException, HttpDowloadFile, ArchiveException {
		System.out.println(zipDownloadFile("7600207", new File("d:\\temp")));
	}
}
