package cn.teldero.livesdk.common.util;

import android.content.Context;
import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's internal and external cache directories (used by the settings popup).
 */
public class DataClearManager {
    private DataClearManager() {
    }

    /** Deletes everything inside the cache directories; the directories themselves are kept. */
    public static void cleanAppCacheData(Context context) {
        if (context == null) {
            return;
        }
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    /** Total cache size formatted like "1.25MB", or "0MB" when empty. */
    public static String getCacheDirSizeStr(Context context) {
        long bytes = 0L;
        if (context != null) {
            bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        }
        if (bytes <= 0L) {
            return "0MB";
        }
        return String.format(Locale.ENGLISH, "%.2fMB", bytes / 1048576.0f);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
