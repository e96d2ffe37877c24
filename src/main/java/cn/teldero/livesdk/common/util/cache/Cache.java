/*
 * Holds one shared instance keeping strings in a HashMap and, once init has set a directory, one
 * file per key. Reads go to memory first, then fall back to the file and refill memory. Writes
 * update memory and then the file. Before init succeeds the cache is memory-only. The instance
 * methods are synchronized on the instance, while init is synchronized on the class.
 */
package cn.teldero.livesdk.common.util.cache;

import android.content.Context;
import android.text.TextUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small string cache for HTTP responses: kept in memory and mirrored to one file per key
 * (file name = MD5 of the key) under the app cache directory.
 */
public class Cache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Cache INSTANCE = new Cache();
    /**
     * Has no size limit or eviction; entries stay until remove is called or the process ends.
     */
    private final Map<String, String> memory = new HashMap<String, String>();
    private File dir;

    private Cache() {
    }

    public static synchronized void init(Context context) {
        // Only the first successful init sets dir. If mkdirs fails, dir stays null and a later
        // init call tries again.
        if (context == null || INSTANCE.dir != null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "wml_live_http_cache");
        if (dir.exists() || dir.mkdirs()) {
            INSTANCE.dir = dir;
        }
    }

    public static Cache getInstanche() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty key returns "" just like a miss, so callers cannot tell a miss from a
            // stored empty string.
            return "";
        }
        String value = memory.get(key);
        // A disk hit is copied into memory, so each file is read at most once while its entry
        // stays in memory.
        if (value == null && dir != null) {
            value = read(fileOf(key));
            if (value != null) {
                memory.put(key, value);
            }
        }
        return value == null ? "" : value;
    }

    public synchronized void put(String key, String value) {
        // A null value is ignored rather than clearing the key; use remove for that.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        memory.put(key, value);
        // Recreates the directory if something deleted it since init, for example when the app
        // cache is cleared.
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            write(fileOf(key), value);
        }
    }

    public synchronized void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        memory.remove(key);
        if (dir != null) {
            // The delete result is ignored; a missing file leaves the same outcome.
            fileOf(key).delete();
        }
    }

    private File fileOf(String key) {
        // An MD5 hex name is 32 characters of 0-9a-f, so any key maps to a valid file name.
        return new File(dir, md5(key));
    }

    /** Returns the file content, or null if it is missing or unreadable. */
    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file length and the loop covers short reads. If the
            // stream ends early, only the off bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // The data has been read already; a failed close changes nothing.
                }
            }
        }
    }

    private static void write(File file, String value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(UTF8));
        } catch (IOException ignored) {
            // Disk cache is best effort; the value is still kept in memory.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // Nothing more to do for a best-effort cache file.
                }
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // When MD5 cannot be used, the name falls back to the decimal String.hashCode, e.g.
            // key "a" becomes file "97".
            return String.valueOf(text.hashCode());
        }
    }
}
