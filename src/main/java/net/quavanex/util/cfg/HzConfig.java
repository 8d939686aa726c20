/*
 * Resolves configuration values by module name and an optional extension, caching one IConfig per
 * source in a static map. Every public lookup is synchronized and goes through getConfig, which
 * treats a blank ext as absent and picks the cache key "ext.module", "module", or "system" for a
 * blank module. On a cache miss, createCfg builds an HzConfigImpl that reads its file at once. Any
 * exception while loading is printed and turns into null, and getValue maps null to the caller's
 * default. A failed load is never put in the map, so the next call tries to load again.
 */
package net.quavanex.util.cfg;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.quavanex.util.cfg.impl.HzConfigImpl;
import net.quavanex.util.file.Path;

public class HzConfig {
	private HzConfig() {
	}

	/**
	 * The key is the module name, "ext.module", or "system". Entries live for the whole process
	 * and are shared by all callers, with access guarded by the synchronized public methods.
	 */
	private static Map<String, IConfig> hzConfig = new HashMap<String, IConfig>();

	public static synchronized String getValue(String module, String key) {
		return getValue(module, key, null);
	}

	public static synchronized String getValue(String module, String key,
			String defaultValue) {
		return getValue(module, null, key, defaultValue);
	}

	public static synchronized String getValue(String module, String ext,
			String key, String defaultValue) {
		// A blank key returns the default without loading or caching any configuration.
		if (key == null || key.trim().length() == 0) {
			return defaultValue;
		}
		IConfig config = getConfig(module, ext);
		if (config == null) {
			return defaultValue;
		}
		// The default covers both a failed load and a missing key. For example, getValue("rs",
		// "x", "d") returns "d" when x is absent.
		String value = config.getValue(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Returns the entry set of the cached Properties, which is a view of it, or null when the
	 * source could not be loaded.
	 */
	public static synchronized Set<Map.Entry<Object, Object>> entrySet(String module,
			String ext) {
		IConfig config = getConfig(module, ext);
		if (config == null) {
			return null;
		}
		return config.entrySet();
	}

	private static IConfig getConfig(String module, String ext) {
		IConfig config = null;
		// Mapping "" and whitespace to null makes them share the plain module key, so the same
		// file is never cached twice.
		if (ext != null && ext.trim().length() == 0) {
			ext = null;
		}
		try {
			if (module != null && module.trim().length() != 0) {
				if (ext != null) {
					config = hzConfig.get(ext + "." + module);
				} else {
					config = hzConfig.get(module);
				}
				if (config == null) {
					if (ext != null) {
						config = createCfg(module, ext);
						hzConfig.put(ext + "." + module, config);
					} else {
						config = createCfg(module, null);
						hzConfig.put(module, config);
					}
				}
			} else {
				// A null or blank module selects the classpath key=value resource, which is cached
				// once under "system".
				config = hzConfig.get("system");
				if (config == null) {
					config = createCfg(null, null);
					hzConfig.put("system", config);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return config;
	}

	public static String getDefaultRootPath() {
		return Path.getDefaultRoot();
	}

	/**
	 * The HzConfigImpl constructor reads its source immediately, so a missing or malformed file
	 * raises its exception here, where getConfig catches it.
	 */
	private static IConfig createCfg(String module, String ext)
			throws IOException {
		if (ext == null || ext.trim().length() == 0) {
			return new HzConfigImpl(module);
		}
		return new HzConfigImpl(module, ext);
	}

	/**
	 * Writes one sample entry in the XML properties format that loadFromXML reads back.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			IOException {
		Properties prop = new Properties();
		prop.put(
				"hz.rs.user.6.manager",
				"/servlet/hz.dtable.core.servlet.DtableInvoker?dtable_request_type=dsearch_list&dtable_name=ds_userslist&view=1");
		prop.storeToXML(new FileOutputStream("d:\\text.xml"), "人事权限配置文件");

	}

}
