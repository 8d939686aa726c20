/*
 * Checks DbBase against the sample database: upper-cased row keys read through DbMapUtil.getValue,
 * whose default's type picks the conversion; typed null binding; metadata lookups; and getUniqueId
 * counters, including many callers creating one counter at once.
 */
package net.quavanex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quavanex.TestEnv;

import org.junit.Test;

public class DbBaseTest {
	private DbBase db = new DbBase();

	@Test
	public void rowsKeyedUpperCaseAndReadCaseBlind() throws Exception {
		TestEnv.loadSample();
		List<Map<String, Object>> rows = db.doQuery("select mainid, account as Account, email, gender from puser where mainid = ?",
				new Object[] { 2 });
		Map<String, Object> row = rows.get(0);
		assertEquals("u2138", row.get("ACCOUNT"));
		assertEquals("u2138", DbMapUtil.getValue(row, "account", ""));
		assertEquals(2, DbMapUtil.getValue(row, "MainId", 0));
		// A String default turns the integer 2 into "2".
		assertEquals("2", DbMapUtil.getValue(row, "mainid", ""));
		assertEquals(7, DbMapUtil.getValue(row, "nocolumn", 7));
		assertEquals(0, DbMapUtil.getValue(row, "Gender", 5));

		Map<String, Object> texts = new HashMap<String, Object>();
		texts.put("ID", " 12 ");
		texts.put("NAME", "abc");
		texts.put("EMPTY", null);
		// " 12 " is trimmed and parsed to 12, "abc" cannot be parsed so default 3 is returned, and
		// a null value gives the default "d".
		assertEquals(12, DbMapUtil.getValue(texts, "id", 0));
		assertEquals(3, DbMapUtil.getValue(texts, "name", 3));
		assertEquals("d", DbMapUtil.getValue(texts, "empty", "d"));
	}

	@Test
	public void updatesWithTypesAndMetadata() throws Exception {
		TestEnv.loadSample();
		// The null email is bound as VARCHAR and reads back as absent, so getValue returns "none".
		assertEquals(1, db.doUpData("update puser set email = ? where mainid = ?", new Object[] { null, 3 },
				new int[] { Types.VARCHAR, Types.INTEGER }));
		assertEquals("none", DbMapUtil.getValue(db.doQuery("select email from puser where mainid = 3").get(0), "email", "none"));
		assertTrue(db.tableExist("puser"));
		assertTrue(db.tableExist("PUSER"));
		assertFalse(db.tableExist("no_such_table"));
		assertTrue(db.colExist("puser", "ACCOUNT"));
		assertFalse(db.colExist("puser", "no_such_column"));
		assertEquals("PostgreSQL", db.getDbType());
	}

	@Test
	public void uniqueIdsAreDistinct() throws Exception {
		// The counter may survive from earlier runs, so only the step of one is checked; a name
		// made fresh with nanoTime starts at 1.
		int first = db.getUniqueId("test_counter");
		int second = new DbBase().getUniqueId("test_counter");
		assertEquals(first + 1, second);
		assertEquals(1, db.getUniqueId("test_counter_" + System.nanoTime()));
		// 多个调用者同时取同一个新计数器
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int round = 0; round < 3; round++) {
			final String name = "test_counter_" + System.nanoTime();
			Callable<Integer> call = new Callable<Integer>() {
				public Integer call() throws Exception {
					return new DbBase().getUniqueId(name);
				}
			};
			Set<Integer> ids = new HashSet<Integer>();
			// Eight threads ask for one new counter at once, so some inserts collide; all eight
			// ids must still differ, in each of three rounds.
			for (Future<Integer> id : pool.invokeAll(Collections.nCopies(8, call))) {
				ids.add(id.get());
			}
			assertEquals(8, ids.size());
		}
		pool.shutdown();
	}
}
