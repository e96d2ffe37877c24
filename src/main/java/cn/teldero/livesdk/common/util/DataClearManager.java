package cn.teldero.livesdk.common.util;

import android.content.Context;
import java.io.File;
import java.util.Locale;

public class DataClearManager {
    private DataClearManager() {
    }

    public static void cleanAppCacheData(Context context) {
        if (context == null) {
            return;
        }
        DataClearManager.deleteChildren(context.getCacheDir());
        DataClearManager.deleteChildren(context.getExternalCacheDir());
    }

    public static String getCacheDirSizeStr(Context context) {
        long bytes = 0L;
        if (context != null) {
            bytes = DataClearManager.sizeOf(context.getCacheDir()) + DataClearManager.sizeOf(context.getExternalCacheDir());
        }
        if (bytes <= 0L) {
            return "0MB";
        }
        return String.format(Locale.ENGLISH, "%.2fMB", Float.valueOf((float)bytes / 1048576.0f));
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
                total += DataClearManager.sizeOf(child);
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
                DataClearManager.deleteChildren(child);
            }
            child.delete();
        }
    }
}
