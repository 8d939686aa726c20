package net.quavanex.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class PathTest {

	@Test
	public void tempFoldersByDayAreMadeAndOldOnesCleared() throws Exception {
		assertEquals("a" + File.separator + "b" + File.separator + "c.txt", Path.combine("a", null, " ", "b", "c.txt"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File day = new File(Path.getTempPathByDay());
		assertEquals(new File(Path.getTempPath(), "clearByDay" + File.separator + today), day);
		File millis = new File(Path.getTempPathByDayMillis());
		assertTrue(millis.isDirectory());
		assertEquals(day, millis.getParentFile());

		File old = new File(day.getParentFile(), "2000-01-01");
		old.mkdirs();
		File loose = new File(day.getParentFile(), "loose.tmp");
		loose.createNewFile();
		Path.clearTempDayFiles();
		assertFalse(old.exists());
		assertFalse(loose.exists());
		assertTrue(millis.isDirectory());
	}
}
