// Stand-in for the RePlugin plug-in framework (host side; not served by any registry): only the members the plug-in calls.
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Intent;

public class f {
    private f() {
    }

    public static ComponentName a(Intent intent, String plugin, String activity, int process) {
        return new ComponentName(plugin, activity);
    }
}
