/*
 * Computes the application root directory and a temp directory once, when the class initializes,
 * and exposes them through a singleton that Path reads. The root is three directory levels above
 * either the classpath's PMIS.properties or the CodeSource location of Path. The temp directory is
 * catalina.home/temp when that system property is set, otherwise java.io.tmpdir. Whichever is
 * chosen is created if it does not exist.
 */
package net.quavanex.util.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.CodeSource;

class HzSystemPath {
	/**
	 * Eager construction runs during class initialization, so an exception from the constructor
	 * surfaces as an ExceptionInInitializerError on first use.
	 */
	private static final HzSystemPath hp = new HzSystemPath();

	private String defaultRoot = null;

	private String tempPath = null;

	private HzSystemPath() {
		File defaultroot = null;
		// 优先通过类路径中的PMIS.properties定位根目录
		if (HzSystemPath.class.getResource("/PMIS.properties") != null) {
			File classFile = new File(URI.create(HzSystemPath.class.getResource(
					"/PMIS.properties").toString()).getSchemeSpecificPart());
			// For example, /app/WEB-INF/classes/PMIS.properties resolves through classes and
			// WEB-INF to /app.
			defaultroot = classFile.getParentFile().getParentFile()
					.getParentFile();
		} else {
			// 否则通过CodeSource定位根目录
			CodeSource codeSource = Path.class.getProtectionDomain()
					.getCodeSource();
			// getSchemeSpecificPart decodes escapes such as %20, so directories with spaces
			// resolve to real paths.
			String path = URI.create(codeSource.getLocation().toString()).getSchemeSpecificPart();
			File classFile = new File(path);
			defaultroot = classFile.getParentFile().getParentFile()
					.getParentFile();
		}
		defaultRoot = defaultroot.getAbsolutePath();
		tempPath = System.getProperty("catalina.home");
		if (tempPath == null) {
			tempPath = System.getProperty("java.io.tmpdir");
		} else {
			// Under a servlet container, temp files go into its own temp directory rather than the
			// JVM default.
			tempPath = tempPath + File.separatorChar + "temp";
		}

		if (tempPath != null) {
			File tFile = new File(tempPath);
			if (!tFile.exists()) {
				tFile.mkdirs();
			}
		} else {
			// This runs only when both system properties are missing. The parent of a new temp
			// file reveals the default temp directory, and an IOException leaves tempPath null.
			try {
				File anew = File.createTempFile("text", ".txt");
				anew.deleteOnExit();
				tempPath = anew.getParent();
			} catch (IOException io) {
			}
		}
	}

	public static HzSystemPath getInstance() {
		return hp;
	}

	public String getDefaultRoot() {
		return defaultRoot;
	}

	public String getTempPath() {
		return tempPath;
	}
}
