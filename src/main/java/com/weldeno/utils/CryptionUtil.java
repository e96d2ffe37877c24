package com.weldeno.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 and MD5 helpers for request signing and encoded server payloads (UTF-8 throughout).
 */
public class CryptionUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** Base64 without line breaks; null is encoded as the empty string. */
    public static String enBase64(String str) {
        if (str == null) {
            str = "";
        }
        return Base64.encodeToString(str.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /** Decodes standard or URL-safe Base64; returns null for empty or malformed input. */
    public static String deBase64String(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        int flags = Base64.NO_WRAP;
        if (str.indexOf('-') >= 0 || str.indexOf('_') >= 0) {
            flags |= Base64.URL_SAFE;
        }
        try {
            return new String(Base64.decode(str, flags), UTF_8);
        }
        catch (IllegalArgumentException e) {
            LogUtil.e(e, "CryptionUtil", "deBase64String");
            return null;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null is hashed as the empty string. */
    public static String encodeMd5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; ++i) {
                int b = digest[i] & 0xFF;
                out[i * 2] = HEX_DIGITS[b >>> 4];
                out[i * 2 + 1] = HEX_DIGITS[b & 0xF];
            }
            return new String(out);
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
