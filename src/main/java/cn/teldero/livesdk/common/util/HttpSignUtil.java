package cn.teldero.livesdk.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs API requests: upper-case MD5 of the key-sorted "k=v&k=v" parameters followed by the app secret.
 */
public class HttpSignUtil {
    private HttpSignUtil() {
    }

    public static String genSignature(String appSecret, Map<String, String> params) {
        StringBuilder plain = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            // A TreeMap orders the parameters by key.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (plain.length() > 0) {
                    plain.append('&');
                }
                plain.append(entry.getKey()).append('=').append(StringUtils.value(entry.getValue()));
            }
        }
        plain.append(StringUtils.value(appSecret));
        return md5(plain.toString()).toUpperCase(Locale.ENGLISH);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
