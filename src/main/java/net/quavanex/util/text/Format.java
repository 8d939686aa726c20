/*
 * Formats dates with SimpleDateFormat, by default as yyyy-MM-dd.
 */
package net.quavanex.util.text;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Format {
	/**
	 * 日期格式化为 yyyy-MM-dd,按名称排序即按日期排序
	 */
	public static String format(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String format(Date date, String pattern) {
		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
