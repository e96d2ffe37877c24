// Stand-in for the RePlugin plug-in framework (host side; not served by any registry): only the members the plug-in calls.
package com.qihoo360.replugin.base;

import android.app.Application;
import android.os.Build;
import java.io.FileInputStream;
import java.io.IOException;

/** Process helpers: tells whether this is the main (UI) process, whose name has no ":suffix". */
public class IPC {
    private IPC() {
    }

    public static boolean isUIProcess() {
        String name = getProcessName();
        return name == null || !name.contains(":");
    }

    /** The current process name, read from /proc/self/cmdline before Android P; null if unknown. */
    private static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            if (len <= 0) {
                return null;
            }
            // The name ends at the first NUL byte.
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8");
        }
        catch (IOException e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // Nothing useful to do if closing the read-only file fails.
                }
            }
        }
    }
}
