package tech.ixnolio.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of text.
 */
public class LxCipher {

	/**
	 * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String MD5(final String str) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			final StringBuilder sb = new StringBuilder(32);
			for (final byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
