package com.weldeno.utils;

import android.util.Base64;
import com.weldeno.utils.LogUtil;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptionUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String enBase64(String str) {
        if (str == null) {
            str = "";
        }
        return Base64.encodeToString(str.getBytes(UTF_8), 2);
    }

    public static String deBase64String(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        int flags = 2;
        if (str.indexOf(45) >= 0 || str.indexOf(95) >= 0) {
            flags |= 8;
        }
        try {
            return new String(Base64.decode(str, flags), UTF_8);
        }
        catch (IllegalArgumentException e) {
            LogUtil.e(e, "CryptionUtil", "deBase64String");
            return null;
        }
    }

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
