/*
 * Holds the shared state of the embedded live SDK and the steps every concrete embedding reuses.
 * initConfigs must run first: it checks the app keys and writes them into the shared Config and
 * into HttpHelper's global parameters, and it records whether the support-library dependency is
 * present. initialize then adds the user and role values, keeps the first host Activity and
 * registers the lifecycle callbacks that the subclass supplies. It also records in SdkState
 * whether the host hides its navigation bar. One NetworkStateReceiver passes connectivity changes
 * on to every subscribed listener. The studio fields cache the last visited room, and
 * clearUserSession undoes the login state and tells the external listener.
 */
package cn.teldero.livesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.teldero.livesdk.common.broadcast.NetworkStateReceiver;
import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.EmulatorDetector;
import cn.teldero.livesdk.common.util.HostViewHelper;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.IssuanceUtils;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.view.widget.YZLiveLoadingProgress;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.config.SdkState;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.home.ILiveHome;
import cn.teldero.livesdk.studio.model.StudioDetails;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Super-class of embedded.
 */
public abstract class SdkEmbeddedSuper extends IYZLiveEmbedded.SdkEmbeddedSimple {

    //------------------------------------------------------ Identifier Definitions

    /**
     * Hash code of activity which menu map attached.
     */
    int attachedActivityHash;

    /**
     * Activity who attached menu map.
     */
    Activity activityAttached;

    /**
     * Application lifecycle monitor
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks;


    //------------------------------------------------------ Property Definitions

    /**
     * SDK public home-page instance
     */
    ILiveHome homePage;

    /**
     * The live studio room visited by users
     */
    String studioRoom;

    /**
     * The audio url of visited live studio room
     */
    String entranceAudio;

    /**
     * The avatar image url of anchor on visited live studio
     */
    String launcherAvatar;


    //------------------------------------------------------ Stake Definitions

    /**
     * Only one network-state receiver instance is necessary
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Container of network-state changed listeners
     */
    private List<NetStateChangeListener> netListenerList;

    /**
     * External Sdk event listener
     */
    IYZLiveListener sdkListener;


    //------------------------------------------------------ Business Logic Code Block ...

    @Override
    public Activity curAttachedActivity() {
        // This is the first Activity passed to initialize, and it stays null until initialize has
        // run.
        return activityAttached;
    }

    /**
     * Cache the pointed-out live studio room
     *
     * @param studio - selected studio
     */
    @Override
    public void stashStudioRoom(StudioDetails studio) {
        // A non-null studio replaces the room id only when its own id is non-null, so a studio
        // without an id keeps the previous room. Its audio and avatar always overwrite the cached
        // values, even when they are null. A null studio resets all three fields to empty strings.
        if (studio != null) {
            String id = studio.getId();
            // TextUtils.equals treats two nulls as equal, so the id is assigned only when it
            // actually differs from the cached room.
            if (id != null && !TextUtils.equals(studioRoom, id)){
                studioRoom = id;
            }
            entranceAudio = studio.getPlaybackAudio();
            launcherAvatar = studio.getAvatar();
        } else {
            studioRoom = "";
            entranceAudio = "";
            launcherAvatar = "";
        }
    }

    /**
     * SDK initialize functions - set configurations which will be use for requesting
     *
     * @param context - context object
     * @param appKey - game application key
     * @param appSecret - game application secret
     * @param gameId - game identifier
     * @param operatorId - the operator id
     * @param orientation - screen orientation restriction of the game
     */
    @Override
    public void initConfigs(@NonNull Context context, String appKey, String appSecret, String gameId,
                            String operatorId, String orientation) {
        Logger.d("Called init live sdk");

        // The checks run in the order key, secret, game id, and the first empty one throws before
        // anything is deployed. operatorId and orientation are not checked and are stored as
        // given, even when null or empty.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("Must provide game app_key.");
        } else if (TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("Must provide game app_secret.");
        } else if (TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("Must provide game id.");
        }

        // All later keys go into this shared Config, which WMLiveSdk and the other methods read
        // back. The product version string joins a fixed prefix, the game id and a suffix; for
        // example, gameId "g1" yields "2.2_g1.1".
        Config cfg = Config.get();

        // 应用键
        cfg.deploy("cn.teldero.sdk.live.CONF_APP_KEY", appKey);
        // 应用密钥
        cfg.deploy("cn.teldero.sdk.live.CONF_APP_SEC", appSecret);
        // 游戏标识
        cfg.deploy("cn.teldero.sdk.live.CONF_GAME_ID", gameId);
        // 安装包版本, 生成规则: 版本_游戏标识.1
        cfg.deploy("cn.teldero.sdk.live.PRODUCT_VERSION", String.format("%s_%s.%s", "2.2", gameId, 1));
        // 运营商标识
        cfg.deploy("cn.teldero.sdk.live.CONF_OP_ID", operatorId);
        // 游戏屏幕方向
        cfg.deploy("cn.teldero.sdk.live.CONF_ORIENTATION", orientation);
        // 是否启动悬浮窗
        cfg.deploy("cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE", String.valueOf(IssuanceUtils.isLauncherEnable() ? 1 : 0));

        // 如果用户已经登录过, 则使用历史缓存身份标识
        String token = CommonPrefsHelper.instance().loadUserTokenCached(context);
        // A token saved by an earlier session is restored into both Config and the HTTP "token"
        // parameter. clearUserSession saves an empty token, which skips this branch, so no token
        // parameter is set.
        if (!TextUtils.isEmpty(token)) {
            cfg.deploy("cn.teldero.sdk.live.CONF_TOKEN", token);
            HttpHelper.putGlobalParameter("token", token);
        }

        // 完善 Http 全局参数
        HttpHelper.putGlobalParameter("app_key", appKey);
        // These HTTP global parameters are written alongside app_key on every initConfigs call. A
        // null operatorId is passed through unchanged.
        HttpHelper.putGlobalParameter("game_id", gameId);
        HttpHelper.putGlobalParameter("op_id", operatorId);


        // 配置设置项 & 历史配置
        if (cfg.configuration("cn.teldero.sdk.live.CONF_SETTING") == null) {
            // Settings are rebuilt from stored preferences only when no settings object is
            // configured yet. A repeated initConfigs keeps the settings already in memory instead
            // of reloading them.
            Settings settings;
            settings = new Settings();
            settings.enableAutoplayNoWlan(CommonPrefsHelper.instance().couldPlayWithoutWlan(context));
            settings.enableInplay(CommonPrefsHelper.instance().couldPlayInAuto(context));
            settings.setMiniType(CommonPrefsHelper.instance().getMiniType(context));
            cfg.configuration("cn.teldero.sdk.live.CONF_SETTING", settings);
        }

        boolean behavior;

        // The result is stored as "1" or "0", and checkSdkEnable later reads that value. Without
        // the support library the SDK therefore reports itself unavailable, and the device
        // detection below is skipped.
        behavior = checkDependenciesRequired();
        Config.get().deploy("cn.teldero.sdk.live.EXTERNAL_SUPPORT_REQUIRED", String.valueOf(behavior ? 1 : 0));

        if (behavior) {

            // runOnDevice is written only when the detector reports its result, and it is set to
            // true exactly when the device is not an emulator.
            DeviceUtils.init(context, new EmulatorDetector.OnEmulatorDetectorListener() {
                @Override
                public void onResult(boolean isEmulator) {
                    SdkState.instance().runOnDevice = !isEmulator;
                }
            });

        }
    }

    /**
     * SDK initialize functions - set user information which will be use in live
     *
     * @param hostActivity - activity attached live entry icon
     * @param userToken - token of one user signed-in current game
     * @param openId - open identifier of one user signed-in current game
     * @param envInfo - various game information which requested by live-sdk
     * @param listener - listener of live events
     */
    @Override
    public void initialize(@NonNull Activity hostActivity, String userToken, String openId, @NonNull Map<String, String> envInfo,
                           @Nullable IYZLiveListener listener) {
        Logger.d("Called sign-in to live");

        // The token and open id are checked first, then the server_id and role_id entries of
        // envInfo. Any missing or empty value throws before anything is stored.
        if (TextUtils.isEmpty(userToken)) {
            throw new IllegalArgumentException("Must provide user token.");
        } else if (TextUtils.isEmpty(openId)) {
            throw new IllegalArgumentException("Must provide user open id.");
        }

        String serverId = StringUtils.value(envInfo.get("server_id"));
        if (TextUtils.isEmpty(serverId)) {
            throw new IllegalArgumentException("Please provide game server id.");
        }

        String roleId = StringUtils.value(envInfo.get("role_id"));
        if (TextUtils.isEmpty(roleId)) {
            throw new IllegalArgumentException("Please provide game role id.");
        }

        Application app;

        // The Application supplies the package name, the ResUtil initialisation and the lifecycle
        // callback registration below.
        app = hostActivity.getApplication();

        Config cfg = Config.get();

        cfg.deploy("cn.teldero.sdk.live.CONF_USER_TOKEN", userToken);
        cfg.deploy("cn.teldero.sdk.live.CONF_OPEN_ID", openId);
        // 解析扩展字段
        cfg.deploy("cn.teldero.sdk.live.CONF_SERVER_ID", serverId);
        cfg.deploy("cn.teldero.sdk.live.CONF_ROLE_ID", roleId);
        // role_name and extend_info are optional and are deployed without a check.
        cfg.deploy("cn.teldero.sdk.live.CONF_ROLE_NAME", StringUtils.value(envInfo.get("role_name")));
        cfg.deploy("cn.teldero.sdk.live.CONF_GAME_ADDITIONAL", StringUtils.value(envInfo.get("extend_info")));
        // 尝试获取宿主应用包名
        cfg.deploy("cn.teldero.sdk.live.HOST_APP_PACKAGE", app.getPackageName());

        // 尝试获取 Activity 引用
        if (activityAttached == null) {
            // Only the first host Activity is kept, together with its hashCode. Later initialize
            // calls with a different Activity do not replace it.
            activityAttached = hostActivity;
            attachedActivityHash = hostActivity.hashCode();
        }

        ResUtil.init(app);

        // 初始化 Activity 生命周期观察
        if (lifecycleCallbacks == null) {
            // The callbacks come from the subclass hook and are created only once per instance
            // while the field is still null.
            lifecycleCallbacks = provideLifecycleCallbacks();
        }
        // A second initialize must not register the same callbacks twice.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // 监听 SDK 状态变化
        if (listener != null) {
            // A null listener keeps any listener set by an earlier call.
            sdkListener = listener;
        }

        // Complete the webService's access parameter
        HttpHelper.putGlobalParameter("open_id", openId);
        // These user-level values join the app-level HTTP parameters set by initConfigs.
        HttpHelper.putGlobalParameter("server_id", serverId);
        HttpHelper.putGlobalParameter("role_id", roleId);

        // 嗅探宿主环境
        HostViewHelper.detectHostEnvironment(hostActivity);
        boolean notify ;

        // hideUiNavigation is true only when the device has a navigation bar, fitSysVersion(16)
        // passes and the decor view already carries SYSTEM_UI_FLAG_HIDE_NAVIGATION. For example,
        // visibility flags of 0x2 include that flag, while 0x0 gives false.
        notify = DeviceUtils.hasNavigationBar(hostActivity);
        View host = hostActivity.getWindow().getDecorView();
        int current = host.getSystemUiVisibility();

        SdkState.instance().hideUiNavigation = notify && DeviceUtils.fitSysVersion(16)
                && ((current & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void clearUserSession() {
        // The user is cleared from Config and the token parameter is dropped. The cached token is
        // emptied only when an Activity is attached, so a token saved before any initialize
        // survives and would be restored by initConfigs. The external listener then receives
        // status code 108 with null data.
        Logger.d("Called sign-out from live");
        Config.get().clearUser();
        HttpHelper.clearGlobalParam("token");
        if (activityAttached != null) {
            CommonPrefsHelper.instance().saveUserTokenCached(activityAttached, "");
        }
        YZLiveLoadingProgress.dismiss();
        if (sdkListener != null) {
            sdkListener.onLiveStatChanged(108, null);
        }
    }

    /**
     * SDK homepage-access function - network changed observer
     *
     * @param listener - observer of network state
     */
    @Override
    public void subscribeNetworkChange(NetStateChangeListener listener) {
        // A null listener is ignored and the list is created on first use. Listeners already
        // present by equals are not added again, so each one is notified once per change.
        if (listener == null) {
            return;
        }

        if (netListenerList == null) {
            netListenerList = new ArrayList<>();
        }

        if (!netListenerList.contains(listener)) {
            netListenerList.add(listener);
        }
    }

    @Override
    public void unSubscribeNetworkChange(NetStateChangeListener listener) {
        // This does nothing when the list was never created or does not contain the listener.
        if (listener != null && netListenerList != null && netListenerList.contains(listener)) {
            netListenerList.remove(listener);
        }
    }

    @Override
    public void enableLiveDebug(boolean debug, int testMode) {
        final Config cfg;

        cfg = Config.get();

        // The debug flag is stored as "1" or "0".
        cfg.deploy("cn.teldero.sdk.live.CONF_DEBUG_MODE", String.valueOf(debug ? 1 : 0));

        final boolean use;
        // Any positive testMode turns the alpha flag on, and modes 1 and 2 also set
        // CONF_ENV_PREVIEW to 0 or 1. Other positive values, including Integer.MAX_VALUE, leave
        // the environment key as it was. Zero or a negative mode writes "0" for alpha and does not
        // touch the environment key.
        use = testMode > 0;
        cfg.deploy("cn.teldero.sdk.live.CONF_ALPHA", String.valueOf(use ? 1 : 0));

        if (use && testMode != Integer.MAX_VALUE) {
            switch (testMode) {
                case 1:
                    // 网关地址配置为 —— 正式环境
                    cfg.deploy("cn.teldero.sdk.live.CONF_ENV_PREVIEW", String.valueOf(0));
                    break;
                case 2:
                    // 网关地址配置为 —— 预览环境
                    cfg.deploy("cn.teldero.sdk.live.CONF_ENV_PREVIEW", String.valueOf(1));
                    break;
                default:
                    break;
            }
        }

        // Logger is initialised after the flags are written, with the tag "TeldeRoLive".
        Logger.init(cfg.isInDebugMode(), "TeldeRoLive");
    }

    @Override
    public boolean checkSdkEnable() {
        boolean armed;

        // This is true only when fitSysVersion(14) passes and initConfigs stored 1 for the
        // dependency flag.
        armed = DeviceUtils.fitSysVersion(14) &&
                (Config.get().valueInt("cn.teldero.sdk.live.EXTERNAL_SUPPORT_REQUIRED") == 1);

        return armed;
    }

    void registerNetworkStateListener(Context context) {
        // The single receiver is created lazily. Its callback reads the listener list each time it
        // fires, so listeners subscribed later are still notified.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver().setNetStateChangeListener(new NetworkStateReceiver.NetStateChangeListener() {
                @Override
                public void onNetStateChange(boolean netConnected) {
                    if (netListenerList != null && !netListenerList.isEmpty()) {
                        for (NetStateChangeListener listener : netListenerList) {
                            listener.onNetStateChange(netConnected);
                        }
                    }
                }
            });
        }
        // Each call registers the receiver with the given context for CONNECTIVITY_ACTION
        // broadcasts.
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateReceiver, filter);
    }

    void unRegisterNetworkStateListener(Context context) {
        // After unregistering, the reference is dropped so the next register builds a new
        // receiver. The subscribed listener list is kept.
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = null;
    }

    /**
     * initialize calls this hook at most once per instance and registers what it returns as the
     * Application's activity lifecycle callbacks.
     */
    protected abstract Application.ActivityLifecycleCallbacks provideLifecycleCallbacks();

    // Checks that the support library's ContextCompat.checkSelfPermission is available
    private boolean checkDependenciesRequired() {
        // Reflection looks for ContextCompat.checkSelfPermission(Context, String).
        // getDeclaredMethod throws instead of returning null, so finding it yields true, while a
        // missing class or method prints the stack trace and yields false.
        Class<?> constructMold;
        Method commonCheck;
        boolean enable = false;
        try {
            constructMold = Class.forName("android.support.v4.content.ContextCompat");
            commonCheck = constructMold.getDeclaredMethod("checkSelfPermission", Context.class, String.class);
            if (commonCheck != null) {
                enable = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return enable;
    }

}
