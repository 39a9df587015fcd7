package tech.ixnolio.util;

/**
 * Array helpers.
 */
public class ArrayUtil {

	/**
	 * Unboxes each element. A null array gives null.
	 */
	public static byte[] unWrap(final Byte[] values) {
		if (values == null) {
			return null;
		}
		final byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = values[i];
		}
		return bytes;
	}
}
