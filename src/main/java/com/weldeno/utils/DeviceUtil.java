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
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SimData;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String FAKE_MAC = "02:00:00:00:00:00";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";
    private static final Random RANDOM = new SecureRandom();

    public static String getUnixTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String formatTime(long time) {
        return HostDeviceUtil.formatTime(time);
    }

    public static String getInstallID(Context context) {
        return HostDeviceUtil.getInstallID(context);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(1) == c2.get(1) && c1.get(6) == c2.get(6);
    }

    public static int getTargetSdkVersion(Context context) {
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
            return label == null ? context.getPackageName() : label.toString();
        }
        catch (Exception e) {
            return context.getPackageName();
        }
    }

    @SuppressLint(value={"HardwareIds", "MissingPermission"})
    public static String getMac1(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService("wifi");
            if (wm == null) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            return info == null ? "" : DeviceUtil.normalizeMac(info.getMacAddress());
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "getMac1");
            return "";
        }
    }

    public static String getMac2() {
        return DeviceUtil.normalizeMac(DeviceUtil.readFirstLine("/sys/class/net/wlan0/address"));
    }

    public static String getMac3() {
        try {
            ArrayList<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return DeviceUtil.normalizeMac(sb.toString());
            }
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "getMac3");
        }
        return "";
    }

    public static String getMac4() {
        return DeviceUtil.normalizeMac(DeviceUtil.readFirstLine("/sys/class/net/eth0/address"));
    }

    private static String normalizeMac(String mac) {
        if (mac == null) {
            return "";
        }
        if (FAKE_MAC.equals(mac = mac.trim())) {
            return "";
        }
        return mac;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private static String readFirstLine(String path) {
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            String string2 = line == null ? "" : line;
            return string2;
        }
        catch (Exception e) {
            String string3 = "";
            return string3;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception exception) {}
            }
        }
    }

    public static SimData getSimData(Context context) {
        SimData data = new SimData();
        if (context == null) {
            return data;
        }
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            if (tm == null) {
                return data;
            }
            data.simState = tm.getSimState();
            if (data.simState == 5) {
                data.operator = DeviceUtil.nullToEmpty(tm.getSimOperator());
                data.operatorName = DeviceUtil.nullToEmpty(tm.getSimOperatorName());
                data.countryIso = DeviceUtil.nullToEmpty(tm.getSimCountryIso());
            }
            data.slotCount = Build.VERSION.SDK_INT >= 23 ? tm.getPhoneCount() : 1;
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "getSimData");
        }
        return data;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean supportX86() {
        String[] abis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi == null || !abi.startsWith("x86")) continue;
            return true;
        }
        return false;
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getRandomUserName() {
        return DeviceUtil.randomString(LETTERS, 2) + DeviceUtil.randomString(DIGITS, 8);
    }

    public static String getRandowPwd() {
        StringBuilder sb = new StringBuilder(DeviceUtil.randomString("abcdefghijklmnopqrstuvwxyz0123456789", 6));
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
            if (pm == null || !pm.hasSystemFeature("android.hardware.telephony")) {
                return false;
            }
            TelephonyManager tm = (TelephonyManager)activity.getSystemService("phone");
            if (tm == null || tm.getSimState() != 5) {
                return false;
            }
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "canSmsReg");
            return false;
        }
        return HostDeviceUtil.hasSmsPermission(activity);
    }
}
