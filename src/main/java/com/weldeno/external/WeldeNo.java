/*
 * A static facade the game calls. Each entry point forwards to the SdkLifeCycle singleton, and
 * init, login, onSwitchAccount, enterGame and onlinePay first mark a distinct power-of-two event
 * value (1, 8, 2048, 32, 128) with BuryHelper. Apart from that, it keeps two pieces of state of
 * its own: a volatile HostAnswerer used by invokeSync, and a synchronized set of permission names.
 * Permission results bypass SdkLifeCycle and go to PermissionHelper.
 */
package com.weldeno.external;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.utils.LogUtil;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's entry point for the game. Most calls record an sdkEvent bit for crash reports and
 * hand over to SdkLifeCycle.
 */
public class WeldeNo {
    private static final String TAG = "WeldeNo";
    /**
     * volatile so that an answerer set on one thread is seen by invokeSync on another.
     */
    private static volatile HostAnswerer hostAnswerer;
    /**
     * Each add, remove and contains call is synchronized on its own; no larger step is atomic.
     */
    private static final Set<String> requestedPermissions = Collections.synchronizedSet(new HashSet<String>());

    private WeldeNo() {
    }

    public static void setConfig(Config config) {
        SdkLifeCycle.getInstance().setConfig(config);
    }

    /**
     * Attaches the game's application if the plugin application is not there yet, and takes the
     * activity's orientation when the game has not set one.
     */
    public static void init(Activity activity, InitCallBack callback) {
        // attach keeps the first application it sees and registers the lifecycle callbacks only
        // once, so a repeated init does not register them twice. The activity must be non-null.
        PluginApplication.attach(activity.getApplication());
        SdkParams sdkParams = SdkParams.getInstance();
        // 0 is Configuration.ORIENTATION_UNDEFINED. An orientation stored earlier through
        // setOrientation is kept, and the activity's orientation fills in only when none was
        // stored.
        if (sdkParams.getOrientation() == 0) {
            sdkParams.setOrientation(activity.getResources().getConfiguration().orientation);
        }
        BuryHelper.getInstance().setSdkEvent(1);
        SdkLifeCycle.getInstance().init(activity, callback);
    }

    /**
     * Anything other than landscape is taken as portrait.
     */
    public static void setOrientation(int orientation) {
        LogUtil.d(TAG, "setOrientation", orientation);
        // Passing 0 stores portrait, so after any setOrientation call, init no longer copies the
        // activity's orientation.
        SdkParams.getInstance().setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
    }

    public static void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin, boolean allowLoginShowAct) {
        BuryHelper.getInstance().setSdkEvent(8);
        SdkLifeCycle.getInstance().login(activity, callback, allowAutoLogin, allowLoginShowAct);
    }

    /**
     * handleBackAction, updateLevel, showActDialog and handleOnActivityResult mark no event before
     * forwarding.
     */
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

    /**
     * The intent comes before the two codes here, unlike the order of Activity.onActivityResult.
     */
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

    /**
     * Asks the host for a value by key; null when no answerer is set or it throws.
     */
    public static String invokeSync(String key) {
        // Read into a local once, so the null check and the call use the same answerer even if it
        // is replaced meanwhile.
        HostAnswerer answerer = hostAnswerer;
        if (answerer == null) {
            LogUtil.d(TAG, "invokeSync no answerer", key);
            return null;
        }
        try {
            return answerer.invokeSync(key);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "invokeSync", key);
            return null;
        }
    }

    /**
     * Records whether a permission has already been asked for, so it is not asked again.
     */
    public static void setPermissionRequested(String permission, boolean requested) {
        // A null name is ignored. Adding a name twice leaves one entry, and removing an absent
        // name does nothing.
        if (permission == null) {
            return;
        }
        if (requested) {
            requestedPermissions.add(permission);
        } else {
            requestedPermissions.remove(permission);
        }
    }

    public static boolean permissionRequested(String permission) {
        // Gives false for null and for any name never marked, or marked and later cleared.
        return permission != null && requestedPermissions.contains(permission);
    }

    /**
     * Answers the SDK's synchronous questions to the host (channel info, auth dialog events).
     */
    public interface HostAnswerer {
        String invokeSync(String key);
    }
}
