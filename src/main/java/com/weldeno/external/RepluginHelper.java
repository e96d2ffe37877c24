package com.weldeno.external;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.qihoo360.replugin.RePlugin;
import com.weldeno.external.PluginApplication;
import com.weldeno.utils.LogUtil;

public class RepluginHelper {
    private static final String TAG = "RepluginHelper";

    private RepluginHelper() {
    }

    public static int getPluginVersion() {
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
        intent.setClassName(PluginApplication.getContext(), className);
        return intent;
    }

    public static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            LogUtil.e(e, TAG, "startActivity", intent);
            return false;
        }
    }

    public static boolean startActivity(Activity activity, String className) {
        return RepluginHelper.startActivity(activity, RepluginHelper.createIntent(className));
    }
}
