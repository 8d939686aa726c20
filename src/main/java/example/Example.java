/*
 * Demo that writes a small UTF-8 text file with a Chinese name into a temp folder and uploads it
 * to the server built from two config values. It downloads the file back by the returned uid and
 * prints its content. It then uploads the file a second time and requests both uids as one zip
 * download.
 */
package example;

import java.io.File;

import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.file.Path;
import net.quavanex.util.http.DownloadFile;
import net.quavanex.util.http.UploadFile;

import org.apache.commons.io.FileUtils;

/**
 * 示例:向文件服务器(WebPdmserver:httpport)上传一个中文名的文件,按 uid 下载回来,再打包下载两个文件
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String server = HzConfig.getValue(null, "WebPdmserver") + ":" + HzConfig.getValue(null, "httpport");
		System.out.println("文件服务器: " + server);

		File file = new File(Path.getTempPathByDayMillis(), "关于综合办公解决方案的几点建议.txt");
		FileUtils.writeStringToFile(file, "示例内容", "UTF-8");
		String uid = new UploadFile().upload(file, server);
		System.out.println("上传后的 uid: " + uid);

		// The uid returned by upload must parse as an int, or parseInt throws
		// NumberFormatException.
		File downloaded = DownloadFile.downloadFile(Integer.parseInt(uid), new File(Path.getTempPathByDayMillis()));
		System.out.println("下载: " + downloaded + " 内容: " + FileUtils.readFileToString(downloaded, "UTF-8"));

		String second = new UploadFile().upload(file, server);
		// Two uids are joined with "$", for example uid 12 and second 13 give "12$13".
		System.out.println("打包下载: " + DownloadFile.zipDownloadFile(uid + "$" + second));
	}
}
