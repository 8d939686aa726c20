/*
 * Singleton that reads properties through HzConfig with a null first argument and decides whether
 * rtx is in use.
 */
package net.msq.file.dbo;

import net.quavanex.util.cfg.HzConfig;

/**
 * 系统配置项,读取类路径下的 PMIS.properties(与 HzConfig.getValue(null, ...) 为同一文件,只读取一次)
 */
public class C3p0Config {
	private static final C3p0Config config = new C3p0Config();

	private C3p0Config() {
	}

	public static C3p0Config getInstance() {
		return config;
	}

	public String getProperty(String key) {
		return HzConfig.getValue(null, key);
	}

	/**
	 * 是否配置了 rtx 的使用方式(useRtx 已设置且不为 0)
	 */
	public boolean isUseRtx() {
		String useRtx = getProperty("useRtx");
		// Counts as enabled unless unset, blank or "0"; both " 1 " and "yes" enable it.
		return useRtx != null && useRtx.trim().length() > 0 && !"0".equals(useRtx.trim());
	}
}
