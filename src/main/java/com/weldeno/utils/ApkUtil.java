/*
 * Static helpers about apps and APK files: open this app's settings page, check whether three
 * fixed package names are installed, read a version number from an XML asset inside an APK, start
 * the system installer for an APK file, and read an archive's versionCode. Each method checks its
 * arguments first and catches the likely failures, logging them and returning a neutral value
 * (false, 0.0f, -1) or doing nothing.
 */
package com.weldeno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import cn.teldero.livesdk.common.util.ContextUtils;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.utils.IOUtils;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.XmlUtil;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtil {
    private static final String TAG = "ApkUtil";
    private static final String PKG_WX = "com.tencent.mm";
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_ZFB = "com.eg.android.AlipayGphone";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static void goToApplicationInfoPage(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "goToApplicationInfoPage");
        }
    }

    public static boolean isInstallWX(Context context) {
        return ApkUtil.isInstalled(context, PKG_WX);
    }

    public static boolean isInstallQQ(Context context) {
        return ApkUtil.isInstalled(context, PKG_QQ);
    }

    public static boolean isInstallZFB(Context context) {
        return ApkUtil.isInstalled(context, PKG_ZFB);
    }

    /**
     * A null context, or any exception from the lookup, counts as not installed.
     */
    private static boolean isInstalled(Context context, String pkg) {
        if (context == null) {
            return false;
        }
        try {
            return ContextUtils.isPackageInstalled(context, pkg);
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "isInstalled", pkg);
            return false;
        }
    }

    public static float getSourceInfoVersion(String apkPath) {
        // A missing path, or one that is not a regular file, returns 0.0f without opening
        // anything; the same value stands for every failure below, so callers cannot tell the
        // cases apart.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return 0.0f;
        }
        ZipFile zip = null;
        InputStream is = null;
        try {
            zip = new ZipFile(apkPath);
            // Zip entry names use forward slashes and no leading slash.
            ZipEntry entry = zip.getEntry("assets/IxdeVelSDK/SourceInfo.xml");
            if (entry == null) {
                LogUtil.e(TAG, "getSourceInfoVersion no SourceInfo.xml", apkPath);
                return 0.0f;
            }
            is = zip.getInputStream(entry);
            SourceInfo info = XmlUtil.sourceInfodataParser(is);
            return info == null ? 0.0f : info.version;
        } catch (Exception e) {
            LogUtil.e(e, TAG, "getSourceInfoVersion", apkPath);
            return 0.0f;
        } finally {
            // Runs on every return, including the missing-entry return where is is still null; the
            // stream is closed before the zip file.
            IOUtils.close(is);
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    public static void installApk(Activity activity, String apkPath) {
        if (activity == null || TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        if (!file.isFile()) {
            LogUtil.e(TAG, "installApk file not exists", apkPath);
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        // NEW_TASK lets the installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                // Read permission lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (Exception e) {
                LogUtil.e(e, TAG, "installApk FileProvider unavailable");
            }
        }
        // Below API 24, or when FileProvider throws, a plain file URI is used.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        try {
            activity.startActivity(intent);
        }
        catch (Exception e) {
            LogUtil.error(TAG, "installApk failed:" + e);
        }
    }

    public static int getVersionCode(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return -1;
        }
        try {
            // Flags 0 reads only basic package data; null means the file could not be parsed as a
            // package.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? -1 : info.versionCode;
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "getVersionCode", apkPath);
            return -1;
        }
    }
}
