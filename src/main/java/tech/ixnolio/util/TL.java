/*
 * Checks strings for null or empty, and formats a timestamp with a pattern.
 */
package tech.ixnolio.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Text helpers.
 */
public class TL {

	public static boolean isEmpty(final String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(final String str) {
		return !isEmpty(str);
	}

	public static String format(final Timestamp time, final String pattern) {
		// A new SimpleDateFormat on each call means calls never share that non-thread-safe class.
		// The JVM default zone applies.
		return new SimpleDateFormat(pattern).format(time);
	}
}
