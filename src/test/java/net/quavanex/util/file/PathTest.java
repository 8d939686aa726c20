/*
 * Tests Path: combine skips null and blank pieces; temporary folders are named by day (yyyy-MM-dd)
 * under clearByDay, with a distinct subfolder per call; clearTempDayFiles deletes other days'
 * folders and loose files. The second test loads HzSystemPath in its own class loader to check
 * that the root is found under folder names with spaces and Chinese characters.
 */
package net.quavanex.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PathTest {

	@Test
	public void tempFoldersByDayAreMadeAndOldOnesCleared() throws Exception {
		// a, null, " ", b, c.txt becomes a/b/c.txt using the platform separator.
		assertEquals("a" + File.separator + "b" + File.separator + "c.txt", Path.combine("a", null, " ", "b", "c.txt"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File day = new File(Path.getTempPathByDay());
		assertEquals(new File(Path.getTempPath(), "clearByDay" + File.separator + today), day);
		File millis = new File(Path.getTempPathByDayMillis());
		assertTrue(millis.isDirectory());
		assertEquals(day, millis.getParentFile());
		// 同一毫秒内取得的目录也各不相同
		Set<String> folders = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			folders.add(Path.getTempPathByDayMillis());
		}
		assertEquals(10, folders.size());

		// An old day folder and a loose file beside today's folder must go, while today's folder
		// stays.
		File old = new File(day.getParentFile(), "2000-01-01");
		old.mkdirs();
		File loose = new File(day.getParentFile(), "loose.tmp");
		loose.createNewFile();
		Path.clearTempDayFiles();
		assertFalse(old.exists());
		assertFalse(loose.exists());
		assertTrue(millis.isDirectory());
	}

	@Test
	public void defaultRootUnderFolderNamesWithSpaces() throws Exception {
		File root = new File("target/path test/根 目录");
		File classes = new File(root, "WEB-INF/classes");
		classes.mkdirs();
		// PMIS.properties is the marker file; the expected root is two levels above
		// WEB-INF/classes.
		new File(classes, "PMIS.properties").createNewFile();
		// The loader has no parent, so HzSystemPath works out its root from this classes folder
		// alone.
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(),
				HzSystemPath.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Class<?> clazz = loader.loadClass(HzSystemPath.class.getName());
		Method getInstance = clazz.getMethod("getInstance");
		Method getDefaultRoot = clazz.getMethod("getDefaultRoot");
		getInstance.setAccessible(true);
		getDefaultRoot.setAccessible(true);
		assertEquals(root.getAbsolutePath(), getDefaultRoot.invoke(getInstance.invoke(null)));
		loader.close();
	}
}
