/*
 * Tests HzConfig lookups. System settings come from PMIS.properties when the module is null or
 * blank. Module settings come from XML property files under hz/<module>/config below the default
 * root, and HzDbConfigImpl reads them the same way. Each test instance uses its own module name,
 * and tearDown deletes that module's folder.
 */
package net.quavanex.util.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import net.quavanex.util.cfg.impl.HzDbConfigImpl;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

public class HzConfigTest {
	/**
	 * nanoTime makes the module name unique, so folders or cached settings from other runs cannot
	 * answer.
	 */
	private final String module = "testmodule" + System.nanoTime();
	private final File moduleRoot = new File(HzConfig.getDefaultRootPath(), "hz" + File.separator + module);

	@After
	public void tearDown() throws Exception {
		FileUtils.deleteDirectory(moduleRoot);
	}

	private void writeConfig(String name, String key, String value) throws Exception {
		Properties prop = new Properties();
		prop.setProperty(key, value);
		File file = new File(moduleRoot, "config" + File.separator + name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// storeToXML writes the XML properties format that the module files are read in.
		prop.storeToXML(out, "测试配置");
		out.close();
	}

	@Test
	public void systemSettingFromPmisProperties() {
		assertEquals("127.0.0.1", HzConfig.getValue(null, "WebPdmserver", "x"));
		assertEquals("默认", HzConfig.getValue(null, "no.such.key", "默认"));
		// A blank key gives the default.
		assertEquals("默认", HzConfig.getValue(null, " ", "默认"));
	}

	@Test
	public void blankModuleIsTheSystemSettingsOnFirstUseToo() throws Exception {
		// A null parent makes the loader read HzConfig afresh, with its statics unset, so a blank
		// module is tested on the class's first use.
		URLClassLoader loader = new URLClassLoader(new URL[] { HzConfig.class.getProtectionDomain().getCodeSource().getLocation(),
				FileUtils.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Method getValue = loader.loadClass(HzConfig.class.getName()).getMethod("getValue", String.class, String.class, String.class);
		assertEquals("127.0.0.1", getValue.invoke(null, " ", "WebPdmserver", "x"));
		loader.close();
	}

	@Test
	public void moduleSettingFromConfigXml() throws Exception {
		// The default root is three levels above the folder holding PMIS.properties.
		assertEquals(new File(HzConfig.class.getResource("/PMIS.properties").toURI()).getParentFile().getParentFile()
				.getParentFile().getAbsolutePath(), HzConfig.getDefaultRootPath());
		writeConfig("config.xml", "root.key", "模块值");
		writeConfig("user.config.xml", "ext.key", "扩展值");
		assertEquals("模块值", HzConfig.getValue(module, "root.key", "x"));
		// user.config.xml is read as subset "user", separate from config.xml: root.key is not
		// visible through it, and the missing subset "none" gives the default.
		assertEquals("扩展值", HzConfig.getValue(module, "user", "ext.key", "x"));
		assertEquals("x", HzConfig.getValue(module, "user", "root.key", "x"));
		assertEquals(1, HzConfig.entrySet(module, "user").size());
		assertEquals("x", HzConfig.getValue(module, "none", "ext.key", "x"));
		assertEquals("模块值", new HzDbConfigImpl(module).getValue("root.key"));
		assertEquals("扩展值", new HzDbConfigImpl(module, "user").getValue("ext.key"));
		// A null module gives the system settings, which include jdbcUrl.
		assertTrue(new HzDbConfigImpl(null).getValue("jdbcUrl").startsWith("jdbc:"));
	}
}
