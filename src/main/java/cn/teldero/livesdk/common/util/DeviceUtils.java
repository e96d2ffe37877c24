package cn.teldero.livesdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Device checks: emulator detection, the running SDK level and whether a navigation bar is shown.
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    /** Starts the background emulator check; the listener gets the result on the main thread. */
    public static void init(Context context, EmulatorDetector.OnEmulatorDetectorListener listener) {
        EmulatorDetector.detect(context, listener);
    }

    public static boolean fitSysVersion(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resId > 0 && res.getBoolean(resId)) {
            return true;
        }
        // No hardware menu or back key means the keys must be on screen.
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        // Otherwise a bar shows up as a difference between the real and the usable display size.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.x > usable.x || real.y > usable.y;
    }
}
