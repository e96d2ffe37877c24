// Stand-in for the RePlugin plug-in framework (host side; not served by any registry): only the members the plug-in calls.
package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class PluginLocalBroadcastManager {
    private PluginLocalBroadcastManager() {
    }

    /**
     * Calls the support library in this process; RePlugin's plug-in side reaches the host's
     * LocalBroadcastManager by reflection instead.
     */
    public static Object getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static boolean sendBroadcast(Object manager, Intent intent) {
        return ((LocalBroadcastManager)manager).sendBroadcast(intent);
    }

    public static void registerReceiver(Object manager, BroadcastReceiver receiver, IntentFilter filter) {
        ((LocalBroadcastManager)manager).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Object manager, BroadcastReceiver receiver) {
        ((LocalBroadcastManager)manager).unregisterReceiver(receiver);
    }
}
