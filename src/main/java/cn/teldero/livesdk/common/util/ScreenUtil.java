package cn.teldero.livesdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    private static final int IMMERSIVE_FLAGS = 5894;

    private ScreenUtil() {
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        Display display = ScreenUtil.defaultDisplay(context);
        if (display != null) {
            display.getRealSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static Point obtainScreenSize(Context context) {
        Point size = new Point();
        Display display = ScreenUtil.defaultDisplay(context);
        if (display != null) {
            display.getSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static float fromDip(Context context, float dip) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(1, dip, dm);
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)((float)dp * density + 0.5f);
    }

    public static void hideSystemUi(View view, boolean hide) {
        if (view == null) {
            return;
        }
        int flags = view.getSystemUiVisibility();
        view.setSystemUiVisibility(hide ? flags | 0x1706 : flags & 0xFFFFE8F9);
    }

    public static void updateBrightness(Activity activity, int brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness < 0 ? -1.0f : (float)Math.min(255, brightness) / 255.0f;
        window.setAttributes(lp);
    }

    private static Display defaultDisplay(Context context) {
        WindowManager wm = context == null ? null : (WindowManager)context.getSystemService("window");
        return wm != null ? wm.getDefaultDisplay() : null;
    }
}
