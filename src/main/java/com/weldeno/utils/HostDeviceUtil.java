/*
 * Reports on the device the host app runs on: external storage state, runtime permissions, a
 * hashed device number, a carrier code taken from the IMSI and a formatted install time. Each
 * permission check counts the permission as granted unless both the app's target SDK and the
 * running OS are API 23 or later. IMEI, SIM serial and IMSI are read through DataStorage, and
 * getDeviceNo combines them with the Android ID.
 */
package com.weldeno.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.data.DataStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 功能描述：用来从渠道包里获取当前相应 跑在宿主环境 的 硬件 信息
 *
 */
public class HostDeviceUtil {

    public static boolean isSDCardMouted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean sdcardCanWrite() {
        if (!isSDCardMouted()) {
            return false;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        return sdcard != null ? sdcard.canWrite() : false;
    }

    public static boolean sdcardCanRead() {
        if (!isSDCardMouted()) {
            return false;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        return sdcard != null ? sdcard.canRead() : false;
    }

    public static boolean isTargetSdkVersion23(Context ctx) {
        // Defaults to true when ctx or its ApplicationInfo is null, so those cases go on to the
        // runtime permission check.
        boolean targetsM = true;
        // API >=23 动态申请 权限
        if (ctx != null && ctx.getApplicationInfo() != null) {
            targetsM = ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
        }

        return targetsM;
    }

    public static boolean isBuildVersion23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasSmsPermission(Context ctx) {
        boolean granted = true;
        // Only when both the target SDK and the OS are API 23 or later is the grant actually
        // queried; in every other case true is returned.
        if (isTargetSdkVersion23(ctx) && isBuildVersion23()) {
            granted = ActivityCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    public static boolean hasSdcardWritePermission(Context ctx) {
        // The ctx argument is not read; the check runs against the host context returned by
        // RepluginHelper.
        Context context = RepluginHelper.getHostContext();
        boolean granted = true;
        if (isTargetSdkVersion23(context) && isBuildVersion23()) {
            granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    public static boolean hasPhonePermission(Context ctx) {
        // As in hasSdcardWritePermission, the host context from RepluginHelper is used in place of
        // ctx.
        Context context = RepluginHelper.getHostContext();
        boolean granted = true;
        if (isTargetSdkVersion23(context) && isBuildVersion23()) {
            granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }


    /**
     * 取唯一的设备号
     * 1，没有使用不够通用的外部存储号，没有使用wifi mac；
     * 2，兼容androidid没取到；
     * 3，最终使用md5加密编码；
     *
     * @param ctx
     * @return
     */
    public static String getDeviceNo(Context ctx) {
        String imei = getIMEI(ctx);
        String simSerial = getSimSerial(ctx);
        String androidId = getAndroidID(ctx);
        // The Android ID hash forms the high 64 bits, and the IMEI hash shifted left by 32 and
        // OR-ed with the SIM serial hash forms the low 64 bits. hashCode is called on all three
        // values, so each must be non-null.
        UUID uuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | simSerial.hashCode());
        return CryptionUtil.encodeMd5(uuid.toString());
    }

    /**
     * return the same Android ID.
     *
     * @param ctx
     * @return empty string if unavailable
     */
    public static String getAndroidID(Context ctx) {
        String androidID = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        // A null result becomes an empty string, so getDeviceNo can call hashCode on it.
        if (androidID == null) {
            androidID = "";
        }

        return androidID;
    }

    public static String getIMEI(Context ctx) {
        return DataStorage.getIMEI(ctx);
    }

    public static String getSimSerial(Context ctx) {
        return DataStorage.getSimSerial(ctx);
    }

    public static String getIMSI(Context ctx) {
        return DataStorage.getSubscriberId(ctx);
    }

    /**
     * 取运营商类型
     */
    public static int getOperators(Context ctx) {
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        int ret = 0;
        String imsi = getIMSI(ctx);
        // Returns 0 for an empty IMSI and also for any prefix not listed below.
        if (TextUtils.isEmpty(imsi)) {
            return ret;
        }

        // Only the first five digits are compared: for example, "460011234567890" starts with
        // "46001" and gives 2.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            ret = 1;
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            ret = 2;
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
            ret = 3;
        }

        return ret;
    }


    /**
     * 取安装Id ，android 9 以上是 安装包的首次安装时间，
     * 9以下是/data/data/包名/lib 的iNode
     *
     * @param ctx
     * @return
     */
    public static String getInstallID(Context ctx) {
        String strInstallID = "";
        // Above API level 9, firstInstallTime, in milliseconds since the epoch, is used; otherwise
        // the inode number of the app's lib directory, which is -1 on failure.
        if (Build.VERSION.SDK_INT > 9) {
            try {
                String pkgName = ctx.getPackageName();
                // If the package is not found, strInstallID stays empty, and the parse below then
                // fails.
                strInstallID = String.valueOf(ctx.getPackageManager().getPackageInfo(pkgName, 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {

            }
        } else {
            String dirLib = ctx.getFilesDir().getParent() + File.separator + "lib";
            int iNode = getiNode(dirLib);

            strInstallID = String.valueOf(iNode);
        }

        try {
            // The number is rendered as a date. If parsing fails, as it does for an empty string,
            // the raw string is returned unchanged; an inode value is also formatted as if it were
            // milliseconds.
            strInstallID = formatTime(Long.valueOf(strInstallID));
        } catch (Exception e) {
            // nothing
        }

        return strInstallID;
    }

    public static String formatTime(long time) {
        // A new formatter on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }

    private static int getiNode(String path) {
        int iNode = -1;
        try {
            // Reaches android.os.FileUtils by reflection; any failure, such as a missing class,
            // method or field, is caught and leaves -1.
            Class<?> cls = Class.forName("android.os.FileUtils");
            Class<?> fscls = Class.forName("android.os.FileUtils$FileStatus");
            Method method = cls.getMethod("getFileStatus", String.class, fscls);

            Object fileStatus = fscls.newInstance();
            Object fileUtils = cls.newInstance();

            boolean gotStatus = (Boolean) method.invoke(fileUtils, path, fileStatus);
            // When getFileStatus returns false, no ino field is read and -1 is returned.
            if (gotStatus) {
                Field inoField = fscls.getField("ino");
                iNode = inoField.getInt(fileStatus);
            }
        } catch (Exception e) {
            // nothing
        }
        return iNode;
    }

}
