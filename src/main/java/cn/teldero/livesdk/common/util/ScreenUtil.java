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

/**
 * Screen helpers: display sizes, dp conversion, immersive mode and window brightness.
 */
public class ScreenUtil {
    /**
     * Immersive sticky full screen: hide navigation and status bars with stable, full-screen
     * layout (SYSTEM_UI_FLAG_* 0x2 | 0x4 | 0x100 | 0x200 | 0x400 | 0x1000).
     */
    private static final int IMMERSIVE_FLAGS = 5894;

    private ScreenUtil() {
    }

    /** Real size of the display, including system decorations. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        Display display = defaultDisplay(context);
        if (display != null) {
            display.getRealSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    /** Usable size of the display, without system decorations. */
    public static Point obtainScreenSize(Context context) {
        Point size = new Point();
        Display display = defaultDisplay(context);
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
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm);
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Sets or clears the immersive flags on the view, leaving its other flags as they are. */
    public static void hideSystemUi(View view, boolean hide) {
        if (view == null) {
            return;
        }
        int flags = view.getSystemUiVisibility();
        view.setSystemUiVisibility(hide ? flags | IMMERSIVE_FLAGS : flags & ~IMMERSIVE_FLAGS);
    }

    /** Sets the window brightness from 0..255; a negative value restores the system default. */
    public static void updateBrightness(Activity activity, int brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness < 0 ? -1.0f : Math.min(255, brightness) / 255.0f;
        window.setAttributes(lp);
    }

    private static Display defaultDisplay(Context context) {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null ? wm.getDefaultDisplay() : null;
    }
}
