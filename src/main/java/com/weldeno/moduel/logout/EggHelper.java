/*
 * Gathers diagnostic details about the host, the plugin, the game package, the session source and
 * the app identity into one multi-line string and shows it as a toast. Package version lines
 * appear only when the package lookup succeeds, source lines only when a SourceInfo exists, and
 * the ExtendId line only when the synchronous invokeSync lookup returns non-empty text.
 */
package com.weldeno.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.external.WeldeNo;
import com.weldeno.external.HostConfig;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.ui.widget.CHToast;

public class EggHelper {

    public static void showMsg(Context context) {
        StringBuilder sb = new StringBuilder();
        SdkParams session = SdkParams.getInstance();
        sb.append("宿主版本:" + HostConfig.HOST_VERSION);
        sb.append("\n宿主渠道:" + HostConfig.HOST_CHANNEL);
        sb.append("\n版本类型:" + DataManager.getCHPluginChannel());
        sb.append("\n插件版本:" + session.getPluginVersion());
        sb.append("\n日期:20240119174837");
        sb.append("\n游戏包名:" + context.getPackageName());
        // getPackageInfo returns null on any failure, so the two version lines are left out
        // instead of the whole message failing.
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            sb.append("\n游戏版本Name:" + pkgInfo.versionName);
            sb.append("\n游戏版本Code:" + pkgInfo.versionCode);
        }

        SourceInfo entry = session.getSourceInfo();
        if (entry != null) {
            sb.append("\nSourceId:" + entry.sourceId);
            sb.append("\nUserId:" + entry.userId);
            sb.append("\nSourceVersion:" + entry.version);
        }

        sb.append("\nAppId:" + session.getAppId());
        sb.append("\nAppKey:" + session.getAppKey());

        // invokeSync is a blocking call made on the caller's thread before the toast is built.
        String toutiaoValue = WeldeNo.invokeSync("toutiao_channel");
        if (!TextUtils.isEmpty(toutiaoValue)) {
            sb.append("\nExtendId:" + toutiaoValue);
        }

        CHToast.show(context, sb.toString());
    }

    /**
     * Looks up this app's own package; any exception is printed and swallowed, giving null, and
     * the caller reads only versionName and versionCode.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
