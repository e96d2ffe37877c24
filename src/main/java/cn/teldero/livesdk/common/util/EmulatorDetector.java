/*
 * Makes a best-effort emulator check: lower-cased Build fields are matched against known markers
 * first, then a fixed list of QEMU device files is probed. detect wraps the check in a new worker
 * thread and hands the boolean to the listener through ViewUtils.runOnUiThread. No result is
 * cached, so each call repeats the whole check.
 */
package cn.teldero.livesdk.common.util;

import android.content.Context;
import android.os.Build;
import java.io.File;
import java.util.Locale;

/**
 * Guesses whether the app runs on an emulator from the Build fields and from known QEMU files.
 */
public class EmulatorDetector {
    /**
     * Each path is only tested for existence; any one present counts as an emulator.
     */
    private static final String[] QEMU_FILES = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    private EmulatorDetector() {
    }

    /** Runs the check on a background thread and reports the result on the main thread. */
    static void detect(Context context, final OnEmulatorDetectorListener listener) {
        // Each call starts its own thread, keeping the file lookups off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean emulator = isEmulator();
                // With a null listener the check still runs, but its result is dropped.
                if (listener != null) {
                    ViewUtils.runOnUiThread(new Runnable() {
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
        // Null fields become "", so the string tests below never throw and match
        // case-insensitively.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        // One match is enough to return true. Some tests need two conditions: "test-keys" in the
        // fingerprint also needs "sdk", and a "generic" brand also needs a "generic" device.
        if (fingerprint.startsWith("generic")
                || fingerprint.contains("vbox")
                || (fingerprint.contains("test-keys") && fingerprint.contains("sdk"))
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || (brand.startsWith("generic") && device.startsWith("generic"))) {
            return true;
        }
        // Reached only when no Build field matched; stops at the first path that exists.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locale.ENGLISH keeps the lower-casing independent of the device's locale rules.
     */
    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ENGLISH);
    }

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }
}
