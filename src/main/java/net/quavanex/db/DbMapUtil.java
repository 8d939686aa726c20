package net.quavanex.db;

import java.util.Map;

/**
 * 从查询结果行中取值,列名不区分大小写
 */
public class DbMapUtil {

	/**
	 * Linear scan returning the first key that matches ignoring case; if two keys differ only in
	 * case, the winner depends on the map's iteration order.
	 */
	private static Object getObject(Map<String, Object> row, String key) {
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public static String getValue(Map<String, Object> row, String key, String defaultValue) {
		Object value = getObject(row, key);
		return value == null ? defaultValue : value.toString();
	}

	public static int getValue(Map<String, Object> row, String key, int defaultValue) {
		Object value = getObject(row, key);
		// Numbers are truncated by intValue, so 3.9 gives 3; other values are parsed from their
		// trimmed text, and unparsable text gives the default.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
