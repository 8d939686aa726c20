/*
 * Packs the regular files directly inside a folder into a zip file, one entry per file under its
 * simple name. It uses the commons-compress archive factory with UTF-8 entry names.
 */
package net.quavanex.util.compress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;

public class CompressUtil {
	/**
	 * 将文件夹中的文件打包为 zip,文件名以 UTF-8 保存
	 */
	public static void zipCompress(File folder, File zipFile) throws IOException, ArchiveException {
		OutputStream out = new FileOutputStream(zipFile);
		try {
			ZipArchiveOutputStream zip = (ZipArchiveOutputStream) new ArchiveStreamFactory("UTF-8")
					.createArchiveOutputStream(ArchiveStreamFactory.ZIP, out);
			File[] files = folder.listFiles();
			// Subfolders are skipped, not recursed into; a null listing, when the folder is
			// missing or not a directory, yields an empty archive.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					zip.putArchiveEntry(new ZipArchiveEntry(files[i], files[i].getName()));
					FileUtils.copyFile(files[i], zip);
					zip.closeArchiveEntry();
				}
			}
			// finish writes the zip's central directory; only the underlying file stream is
			// closed, in finally.
			zip.finish();
		} finally {
			out.close();
		}
	}
}
