package cn.teldero.livesdk.common.util;

import android.content.Context;
import android.os.Build;
import cn.teldero.livesdk.common.util.ViewUtils;
import java.io.File;
import java.util.Locale;

public class EmulatorDetector {
    private static final String[] QEMU_FILES = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    private EmulatorDetector() {
    }

    static void detect(Context context, final OnEmulatorDetectorListener listener) {
        new Thread(new Runnable(){

            @Override
            public void run() {
                final boolean emulator = EmulatorDetector.isEmulator();
                if (listener != null) {
                    ViewUtils.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            listener.onResult(emulator);
                        }
                    });
                }
            }
        }, "live-emulator-detector").start();
    }

    static boolean isEmulator() {
        String fingerprint = EmulatorDetector.lower(Build.FINGERPRINT);
        String model = EmulatorDetector.lower(Build.MODEL);
        String manufacturer = EmulatorDetector.lower(Build.MANUFACTURER);
        String hardware = EmulatorDetector.lower(Build.HARDWARE);
        String product = EmulatorDetector.lower(Build.PRODUCT);
        String brand = EmulatorDetector.lower(Build.BRAND);
        String device = EmulatorDetector.lower(Build.DEVICE);
        if (fingerprint.startsWith("generic") || fingerprint.contains("vbox") || fingerprint.contains("test-keys") && fingerprint.contains("sdk") || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for") || manufacturer.contains("genymotion") || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86") || product.contains("sdk") || product.contains("emulator") || product.contains("simulator") || brand.startsWith("generic") && device.startsWith("generic")) {
            return true;
        }
        for (String path : QEMU_FILES) {
            if (!new File(path).exists()) continue;
            return true;
        }
        return false;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ENGLISH);
    }

    public static interface OnEmulatorDetectorListener {
        public void onResult(boolean var1);
    }
}
