package com.weldeno.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Status bar and navigation bar heights in pixels, read from the system dimensions (0 if unknown).
 */
public class NavigationBarUtil {
    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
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
