/*
 * Decompiled with CFR 0.152.
 */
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
