package cn.teldero.livesdk.common.util.cache;

import android.content.Context;
import android.text.TextUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Cache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Cache INSTANCE = new Cache();
    private final Map<String, String> memory = new HashMap<String, String>();
    private File dir;

    private Cache() {
    }

    public static synchronized void init(Context context) {
        if (context == null || Cache.INSTANCE.dir != null) {
            return;
        }
        File d = new File(context.getCacheDir(), "wml_live_http_cache");
        if (d.exists() || d.mkdirs()) {
            Cache.INSTANCE.dir = d;
        }
    }

    public static Cache getInstanche() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = this.memory.get(key);
        if (value == null && this.dir != null && (value = Cache.read(this.fileOf(key))) != null) {
            this.memory.put(key, value);
        }
        return value == null ? "" : value;
    }

    public synchronized void put(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        this.memory.put(key, value);
        if (this.dir != null && (this.dir.isDirectory() || this.dir.mkdirs())) {
            Cache.write(this.fileOf(key), value);
        }
    }

    public synchronized void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.memory.remove(key);
        if (this.dir != null) {
            this.fileOf(key).delete();
        }
    }

    private File fileOf(String key) {
        return new File(this.dir, Cache.md5(key));
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            int off;
            int n;
            in = new FileInputStream(file);
            byte[] data = new byte[(int)file.length()];
            for (off = 0; off < data.length && (n = ((InputStream)in).read(data, off, data.length - off)) > 0; off += n) {
            }
            String string = new String(data, 0, off, UTF8);
            return string;
        }
        catch (IOException e) {
            String string = null;
            return string;
        }
        finally {
            if (in != null) {
                try {
                    ((InputStream)in).close();
                }
                catch (IOException iOException) {}
            }
        }
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private static void write(File file, String value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ((OutputStream)out).write(value.getBytes(UTF8));
        }
        catch (IOException iOException) {
        }
        finally {
            if (out != null) {
                try {
                    ((OutputStream)out).close();
                }
                catch (IOException iOException) {}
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
        }
        catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
