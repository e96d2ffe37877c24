package com.weldeno.utils;

import android.content.Context;
import android.content.res.Resources;
import com.weldeno.utils.LogUtil;

public class NavigationBarUtil {
    public static int getStatusBarHeight(Context context) {
        return NavigationBarUtil.getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationHeight(Context context) {
        return NavigationBarUtil.getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        try {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }
        catch (Exception e) {
            LogUtil.e(e, "NavigationBarUtil", name);
            return 0;
        }
    }
}
