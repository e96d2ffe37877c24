/*
 * Collects device and app facts and generates random account credentials. The four getMac methods
 * each try one source (the Wi-Fi service, the wlan0 sysfs file, the wlan0 network interface, the
 * eth0 sysfs file) and pass results through normalizeMac, so each returns a trimmed address or an
 * empty string, never null. Other lookups also check for null and catch exceptions, returning a
 * default value instead of failing. Random names and passwords draw from one shared SecureRandom.
 */
package com.weldeno.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * Device information helpers (MAC addresses, SIM state, ABIs), random account names/passwords and small UI helpers.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String FAKE_MAC = "02:00:00:00:00:00";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";
    /**
     * SecureRandom makes generated passwords hard to predict; every random helper here shares this
     * one instance.
     */
    private static final Random RANDOM = new SecureRandom();

    public static String getUnixTimestamp() {
        // Whole seconds since the epoch; the division truncates, e.g. 12,345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String formatTime(long time) {
        return HostDeviceUtil.formatTime(time);
    }

    public static String getInstallID(Context context) {
        return HostDeviceUtil.getInstallID(context);
    }

    public static boolean isSameDay(long time1, long time2) {
        // Compares year and day-of-year in the default time zone, so two instants only minutes
        // apart count as different days when midnight falls between them.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static int getTargetSdkVersion(Context context) {
        // 0 means unknown: a null context or missing ApplicationInfo.
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(ai);
            // Falls back to the package name when there is no label or the lookup throws.
            return label == null ? context.getPackageName() : label.toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMac1(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            return info == null ? "" : normalizeMac(info.getMacAddress());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "getMac1");
            return "";
        }
    }

    public static String getMac2() {
        // Reads the kernel's text form of the wlan0 address; a missing or unreadable file gives an
        // empty string.
        return normalizeMac(readFirstLine("/sys/class/net/wlan0/address"));
    }

    public static String getMac3() {
        try {
            // If listing the interfaces throws, the catch below logs it and the method returns an
            // empty string.
            ArrayList<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                // The first interface named wlan0 decides the result; an empty address ends the
                // search rather than checking further interfaces.
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // & 0xFF turns a negative byte into 0..255, so byte -1 prints as "ff" and 10
                    // as "0a".
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return normalizeMac(sb.toString());
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "getMac3");
        }
        return "";
    }

    public static String getMac4() {
        return normalizeMac(readFirstLine("/sys/class/net/eth0/address"));
    }

    private static String normalizeMac(String mac) {
        if (mac == null) {
            return "";
        }
        String trimmed = mac.trim();
        // Android 6+ reports this placeholder instead of the real address.
        if (FAKE_MAC.equals(trimmed)) {
            return "";
        }
        return trimmed;
    }

    /** First line of a (sysfs) file, or "" if it cannot be read. */
    private static String readFirstLine(String path) {
        File file = new File(path);
        // Checked first so missing or unreadable sysfs entries return quietly instead of through
        // an exception.
        if (!file.exists() || !file.canRead()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // An empty file makes readLine return null, which becomes an empty string.
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // The line has been read already; a failed close changes nothing.
                }
            }
        }
    }

    public static SimData getSimData(Context context) {
        // Returned even after a failure, holding whatever fields were set before the error.
        SimData data = new SimData();
        if (context == null) {
            return data;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return data;
            }
            data.simState = tm.getSimState();
            // Operator fields are read only when the SIM is ready; otherwise they keep their
            // initial values.
            if (data.simState == TelephonyManager.SIM_STATE_READY) {
                data.operator = nullToEmpty(tm.getSimOperator());
                data.operatorName = nullToEmpty(tm.getSimOperatorName());
                data.countryIso = nullToEmpty(tm.getSimCountryIso());
            }
            // getPhoneCount exists from API 23; earlier devices are reported as having one slot.
            data.slotCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getPhoneCount() : 1;
        } catch (Exception e) {
            LogUtil.e(e, TAG, "getSimData");
        }
        return data;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean supportX86() {
        // Before API 21 only the two legacy ABI fields exist, either of which may be null or
        // empty, so each entry is checked below.
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            // The prefix match accepts both x86 and x86_64.
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard unconditionally; the view only supplies the window token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getRandomUserName() {
        // Two lowercase letters then eight digits, e.g. "kq04718263", always 10 characters.
        return randomString(LETTERS, 2) + randomString(DIGITS, 8);
    }

    /** 6 random letters/digits plus one letter and one digit inserted at random positions. */
    public static String getRandowPwd() {
        // Starts with 6 characters; each insert index ranges over 0..length, so the added letter
        // or digit may also land at the end, giving 8 characters with at least one letter and one
        // digit.
        StringBuilder sb = new StringBuilder(randomString("abcdefghijklmnopqrstuvwxyz0123456789", 6));
        sb.insert(RANDOM.nextInt(sb.length() + 1), LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        sb.insert(RANDOM.nextInt(sb.length() + 1), DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
        return sb.toString();
    }

    private static String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static boolean canSmsReg(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            // A device without telephony cannot register by SMS, so no further checks run.
            if (pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                return false;
            }
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A SIM that is absent, locked or otherwise not ready also rules out SMS registration.
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "canSmsReg");
            return false;
        }
        // Reached only when the hardware and SIM checks pass; the permission check decides the
        // final result.
        return HostDeviceUtil.hasSmsPermission(activity);
    }
}
