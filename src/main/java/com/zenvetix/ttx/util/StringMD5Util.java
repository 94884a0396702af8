/*
 * Gives the MD5 digest of a string in two forms: hex text by handing over to StringUtil.MD5, and
 * the raw 16 bytes computed here with MessageDigest.
 */
package com.zenvetix.ttx.util;

import com.fenvovel.ttx.data.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers. The hex form is the one of StringUtil.MD5, so hashes built here match the ones
 * built elsewhere in the app.
 */
public class StringMD5Util {

    /**
     * @return the 32-character lower-case hex digest, or null for a null input.
     */
    public static String MD5(String targetString) {
        return StringUtil.MD5(targetString);
    }

    /**
     * The 16 raw digest bytes, with the string encoded in the platform default charset as in
     * StringUtil.MD5.
     * 
     * @return the digest, or null for a null input or when MD5 is not available.
     */
    public static byte[] getMD5Byte(String targetString) {
        if (targetString == null) {
            return null;
        }
        try {
            // getInstance gives a new digest object on every call, so concurrent callers share no
            // state. getBytes() uses the default charset, so non-ASCII text can hash differently
            // where that charset differs.
            return MessageDigest.getInstance("MD5").digest(targetString.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
