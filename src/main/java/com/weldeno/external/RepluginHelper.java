/*
 * Static helpers that hand plugin work to RePlugin or to PluginApplication's stored context.
 * install passes straight to RePlugin.install. createIntent builds an explicit intent naming a
 * class within the package of that context. startActivity launches such an intent and reports the
 * outcome as a boolean.
 */
package com.weldeno.external;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.qihoo360.replugin.RePlugin;
import com.weldeno.utils.LogUtil;

/**
 * Thin wrapper over RePlugin: plugin version, host context, plugin install and starting the
 * plugin's activities.
 */
public class RepluginHelper {
    private static final String TAG = "RepluginHelper";

    private RepluginHelper() {
    }

    public static int getPluginVersion() {
        // A constant, equal to HostConfig.HOST_PLUGIN_VERSION.
        return 5022004;
    }

    public static Context getHostContext() {
        return PluginApplication.getHostContext();
    }

    public static RePlugin.PluginInfo install(String apkPath) {
        return RePlugin.install(apkPath);
    }

    public static Intent createIntent(String className) {
        Intent intent = new Intent();
        // The package comes from PluginApplication's context, so an application must already be
        // attached.
        intent.setClassName(PluginApplication.getContext(), className);
        return intent;
    }

    /**
     * Returns false instead of throwing when the activity is not found.
     */
    public static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e, TAG, "startActivity", intent);
            return false;
        }
    }

    public static boolean startActivity(Activity activity, String className) {
        return startActivity(activity, createIntent(className));
    }
}
