package com.weldeno.external;

import android.app.Activity;
import android.content.Intent;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.utils.LogUtil;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WeldeNo {
    private static final String TAG = "WeldeNo";
    private static volatile HostAnswerer hostAnswerer;
    private static final Set<String> requestedPermissions;

    private WeldeNo() {
    }

    public static void setConfig(Config config) {
        SdkLifeCycle.getInstance().setConfig(config);
    }

    public static void init(Activity activity, InitCallBack callback) {
        PluginApplication.attach(activity.getApplication());
        SdkParams sdkParams = SdkParams.getInstance();
        if (sdkParams.getOrientation() == 0) {
            sdkParams.setOrientation(activity.getResources().getConfiguration().orientation);
        }
        BuryHelper.getInstance().setSdkEvent(1);
        SdkLifeCycle.getInstance().init(activity, callback);
    }

    public static void setOrientation(int orientation) {
        LogUtil.d(TAG, "setOrientation", orientation);
        SdkParams.getInstance().setOrientation(orientation == 2 ? 2 : 1);
    }

    public static void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin, boolean allowLoginShowAct) {
        BuryHelper.getInstance().setSdkEvent(8);
        SdkLifeCycle.getInstance().login(activity, callback, allowAutoLogin, allowLoginShowAct);
    }

    public static void handleBackAction(Activity activity, ExitCallBack callback) {
        SdkLifeCycle.getInstance().handleBackAction(activity, callback);
    }

    public static void onSwitchAccount(Activity activity, SwitchAccountCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(2048);
        SdkLifeCycle.getInstance().onSwitchAccount(activity, callback);
    }

    public static void enterGame(Activity activity, String serverNo, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(32);
        SdkLifeCycle.getInstance().enterGame(activity, serverNo, serverName, roleId, roleName, roleLevel, callback);
    }

    public static void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callback) {
        SdkLifeCycle.getInstance().updateLevel(roleName, roleLevel, callback);
    }

    public static void onlinePay(Activity activity, String gameOrderNo, float money, int gameMoney, String gameMoneyName, String gamePayExtra, String notifyUrl, PayCallBack callback) {
        BuryHelper.getInstance().setSdkEvent(128);
        SdkLifeCycle.getInstance().onlinePay(activity, gameOrderNo, money, gameMoney, gameMoneyName, gamePayExtra, notifyUrl, callback);
    }

    public static void showActDialog(Activity activity) {
        SdkLifeCycle.getInstance().showActDialog(activity);
    }

    public static void handleOnActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
        SdkLifeCycle.getInstance().handleOnActivityResult(activity, data, requestCode, resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG, "onRequestPermissionsResult", requestCode);
        PermissionHelper.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void setHostAnswerer(HostAnswerer answerer) {
        hostAnswerer = answerer;
    }

    public static String invokeSync(String key) {
        HostAnswerer answerer = hostAnswerer;
        if (answerer == null) {
            LogUtil.d(TAG, "invokeSync no answerer", key);
            return null;
        }
        try {
            return answerer.invokeSync(key);
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "invokeSync", key);
            return null;
        }
    }

    public static void setPermissionRequested(String permission2, boolean requested) {
        if (permission2 == null) {
            return;
        }
        if (requested) {
            requestedPermissions.add(permission2);
        } else {
            requestedPermissions.remove(permission2);
        }
    }

    public static boolean permissionRequested(String permission2) {
        return permission2 != null && requestedPermissions.contains(permission2);
    }

    static {
        requestedPermissions = Collections.synchronizedSet(new HashSet());
    }

    public static interface HostAnswerer {
        public String invokeSync(String var1);
    }
}
