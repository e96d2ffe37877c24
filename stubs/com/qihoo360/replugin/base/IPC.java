// Stand-in for the RePlugin plug-in framework (host side; not served by any registry): only the members the plug-in calls.
package com.qihoo360.replugin.base;

import android.app.Application;
import android.os.Build;
import java.io.FileInputStream;
import java.io.IOException;

public class IPC {
    private IPC() {
    }

    public static boolean isUIProcess() {
        String name = IPC.getProcessName();
        return name == null || !name.contains(":");
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private static String getProcessName() {
        String string;
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            int end;
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            if (len <= 0) {
                String string2 = null;
                return string2;
            }
            for (end = 0; end < len && buf[end] != 0; ++end) {
            }
            string = new String(buf, 0, end, "UTF-8");
        }
        catch (IOException e) {
            String string3 = null;
            return string3;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException iOException) {}
            }
        }
        return string;
    }
}
