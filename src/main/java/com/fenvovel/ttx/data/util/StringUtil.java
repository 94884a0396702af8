package com.fenvovel.ttx.data.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This is the utility class for String.
 * 
 */
public final class StringUtil {
	/**
	 * To check if the string is a blank string.
	 * 
	 * @param str
	 *            String object.
	 * @return true if the input string is null or contains only whitespace.
	 */
	public static final boolean isBlank(String str) {
		return (str == null || "".equals(str.trim()));
	}

	/**
	 * calculate the MD5 message digest of the given target string.
	 * 
	 * @param targetString
	 *            the String to process.
	 * @return digest or null if error happened.
	 */
	public static final String MD5(String targetString) {
		// Returns lower-case hex, two digits per byte, 32 characters for MD5. The string is
		// encoded with the platform default charset, so digests can differ between platforms for
		// non-ASCII text.
		String returnString = null;
		if (targetString != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(targetString.getBytes());
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					// Setting bit 0x100 forces three hex digits so the leading zero survives, e.g.
					// 0x0A gives "10a", then substring(1,3) gives "0a".
					buf.append(Integer.toHexString(
							(digest[i] & 0x000000FF) | 0x00000100).substring(1,
							3));
				}
				returnString = buf.toString();
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return returnString;
	}

	/**
	 * To replace the input string pattern along with the params. This endian
	 * sequence of the pattern is strictly obeyed, the ${i} to be replaced by
	 * i-th parameter.
	 * 
	 * @param pattern
	 *            the format string
	 * @param params
	 *            the params, cannot contain null object element.
	 * @return the final string.
	 */
	public static final String processPattern(String pattern, String... params) {
		// Replacements run in index order, so a parameter containing "${2}" is itself replaced by
		// parameter 2. E.g. "${0}-${1}" with "a","b" gives "a-b".
		String rString = pattern;
		for (int i = 0; i < params.length; i++) {
			rString = rString.replace("${" + i + "}", params[i]);
		}

		return rString;
	}

	/**
	 * To find the index of the given object in the array.
	 * 
	 * @param src
	 *            the src array.
	 * @param obj
	 *            the object.
	 * @return the first appearance of equal object, or -1 if not found.
	 */
	public static final int findIndex(Object[] src, Object obj) {
		// Null elements in src are skipped, since equality is tested on obj.
		if (obj == null || src == null) {
			return -1;
		}

		int i = 0;
		for (Object element : src) {
			if (obj.equals(element)) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}
}
