/*
 * Loads one configuration source into a Properties object when constructed. With no module it
 * reads the classpath resource PMIS.properties in key=value form. Otherwise it reads an XML
 * properties file at root/hz/<module>/config/config.xml, or <ext>.config.xml when ext is set, with
 * root taken from HzConfig.getDefaultRootPath. getValue and setValue touch only the in-memory
 * copy. save clears it and rereads the source, replacing any values set since the last load.
 */
package net.quavanex.util.cfg.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.quavanex.util.cfg.HzConfig;
import net.quavanex.util.cfg.IConfig;

public class HzConfigImpl implements IConfig {
	private String module;

	private String ext;

	private Properties properties = new Properties();

	public HzConfigImpl(String module) throws IOException {
		this(module, null);
	}

	public HzConfigImpl(String module, String ext) throws IOException {
		this.module = module;
		this.ext = ext;
		// Loading inside the constructor means a missing or unreadable file aborts construction
		// with an IOException.
		load();
	}

	private void load() throws IOException {
		String defaultRoot = HzConfig.getDefaultRootPath();
		InputStream inStream = null;
		if (module == null) {
			inStream = HzConfigImpl.class.getResourceAsStream("/PMIS.properties");
		} else {
			if (ext != null) {
				String path = defaultRoot + File.separatorChar + "hz"
						+ File.separatorChar + module + File.separatorChar
						+ "config" + File.separatorChar + ext + ".config.xml";
				inStream = new FileInputStream(path);
			} else {
				String path = defaultRoot + File.separatorChar + "hz"
						+ File.separatorChar + module + File.separatorChar
						+ "config" + File.separatorChar + "config.xml";
				inStream = new FileInputStream(path);
			}
		}
		try {
			// The format follows the source: the classpath file uses key=value lines, and module
			// files use the XML properties format.
			if (module == null) {
				properties.load(inStream);
			} else {
				properties.loadFromXML(inStream);
			}
		} finally {
			// The finally block closes the stream whether parsing succeeds or throws.
			if (inStream != null) {
				inStream.close();
			}

		}
	}

	public String getType() {
		return "file";
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public void setValue(String key, String value) {
		properties.setProperty(key, value);
	}

	public Set<Map.Entry<Object, Object>> entrySet() {
		return properties.entrySet();
	}

	public void save() throws Exception {
		// Clearing first ensures that keys removed from the file since the last load disappear
		// instead of lingering.
		properties.clear();
		load();
	}

	@Override
	public String toString() {
		return properties.toString();
	}

}
