package cn.teldero.livesdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;
import cn.teldero.livesdk.common.util.EmulatorDetector;

public class DeviceUtils {
    private DeviceUtils() {
    }

    public static void init(Context context, EmulatorDetector.OnEmulatorDetectorListener listener) {
        EmulatorDetector.detect(context, listener);
    }

    public static boolean fitSysVersion(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int id2 = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id2 > 0 && res.getBoolean(id2)) {
            return true;
        }
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.x > usable.x || real.y > usable.y;
    }
}
