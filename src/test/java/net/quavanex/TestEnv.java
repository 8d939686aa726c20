/*
 * Holds the helpers the tests share. setting writes into the live system configuration by
 * reflection, and reset nulls a static singleton field so that its getter builds a new instance.
 * loadSample runs the schema and sample SQL and points rtx.store at a fresh path. captureOut tees
 * standard output into a buffer that out and waitOut read; each call replaces that buffer.
 */
package net.quavanex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import net.quavanex.db.DbBase;
import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.cfg.IConfig;

import org.apache.commons.io.IOUtils;

/**
 * 测试环境:修改系统配置、重置单例、载入示例组织、截取标准输出
 */
public class TestEnv {

	public static void setting(String key, String value) throws Exception {
		// Called for its side effect of loading the configuration, so that the hzConfig map holds
		// the "system" entry.
		HzConfig.getValue(null, key);
		Map<?, ?> configs = (Map<?, ?>) field(HzConfig.class, "hzConfig").get(null);
		((IConfig) configs.get("system")).setValue(key, value);
	}

	/** 选择 rtx 模式,空串为不使用 rtx */
	public static void useRtx(String mode) throws Exception {
		setting("useRtx", mode);
		reset(Class.forName("hz.integration.devin.rtx.RtxFactory"), "rtx");
	}

	public static void reset(Class<?> clazz, String singleton) throws Exception {
		field(clazz, singleton).set(null, null);
	}

	private static Field field(Class<?> clazz, String name) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** 载入表结构和示例组织,并让 rtx 替身使用一个新的空文件 */
	public static File loadSample() throws Exception {
		DbBase db = new DbBase();
		for (String file : new String[] { "schema", "sample" }) {
			InputStream in = TestEnv.class.getResourceAsStream("/sql/" + file + ".sql");
			// Text from -- to the end of a line is removed, then the script is split on ';', so
			// statements must not hold ';' inside literals.
			for (String sql : IOUtils.toString(in, "UTF-8").replaceAll("--[^\n]*", "").split(";")) {
				if (sql.trim().length() > 0) {
					db.doUpData(sql);
				}
			}
		}
		File store = File.createTempFile("rtx-store", ".json");
		// createTempFile gives a unique name; deleting the file leaves that path absent, so
		// store.exists() shows whether anything was written.
		store.delete();
		store.deleteOnExit();
		System.setProperty("rtx.store", store.getPath());
		return store;
	}

	private static ByteArrayOutputStream out;

	public static void captureOut() throws Exception {
		out = new ByteArrayOutputStream();
		final PrintStream original = System.out;
		// Only println(String) is echoed to the original stream; other writes reach only the
		// buffer.
		System.setOut(new PrintStream(out, true, "UTF-8") {
			@Override
			public void println(String x) {
				super.println(x);
				original.println(x);
			}
		});
	}

	public static String out() throws Exception {
		return out.toString("UTF-8");
	}

	/** 等待标准输出中出现 text */
	public static boolean waitOut(String text) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !out().contains(text); i++) {
			Thread.sleep(100);
		}
		return out().contains(text);
	}
}
