/*
 * Static entry points that game code calls; each one forwards to the single embedded instance from
 * WMLiveSdkFactory. The expected order is init, which stores the app configuration, then signIn,
 * then the launcher, audio and page calls, and finally signOut and release. The launcher and audio
 * toggles read CONF_LAUNCHER_ENABLE, which init wrote, and return silently when it is 0.
 */
package cn.teldero.livesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.config.Caches;
import cn.teldero.livesdk.config.Config;

import java.util.Map;

/**
 * 直播视频功能标准接口类
 *
 */
public class WMLiveSdk {

    /**
     * The private constructor leaves only the static methods.
     */
    private WMLiveSdk() {}


    /**
     * 初始化 SDK - 配置 SDK 基础运行参数
     *
     * @param context Android Application 上下文对象
     * @param appKey 游戏应用键
     * @param appSecret 游戏应用密钥
     * @param gameId 游戏标识
     * @param operatorId 运营商标识
     * @param orientation 游戏界面横竖屏 (landscape & portrait)
     */
    public static void init(@NonNull Context context, String appKey, String appSecret, String gameId,
                            String operatorId, String orientation) {

        WMLiveSdkFactory.getSdkInstance().initConfigs(context, appKey, appSecret, gameId, operatorId, orientation);
    }

    /**
     * 登入 SDK - 启用直播系统接入业务
     *
     * @param host 宿主 Activity
     * @param userToken 用户身份标识
     * @param openId 用户 ID
     * @param envInfo 游戏环境信息
     * @param listener 直播状态回调
     */
    public static void signIn(@NonNull Activity host, String userToken, String openId,
                              @NonNull Map<String, String> envInfo, @Nullable IYZLiveListener listener) {

        WMLiveSdkFactory.getSdkInstance().initialize(host, userToken, openId, envInfo, listener);
    }

    /**
     * 显示或移除直播悬浮入口
     *
     * @param launcherEnable 是否启用直播游戏悬浮入口
     */
    public static void toggleLauncherIcon(boolean launcherEnable) {

        // 业务限制, 不启用情况不允许打开
        if (Config.get().valueInt("cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE") == 0) {
            // When init stored launcher-enable as 0, the toggle does nothing.
            return;
        }

        IYZLiveEmbedded sdk = WMLiveSdkFactory.getSdkInstance();

        if (launcherEnable) {
            // Showing the launcher passes empty audio and icon strings, while hiding it removes
            // the live view.
            sdk.resumeEntrance("", "");
        } else {
            sdk.removeLive();
        }
    }

    /**
     * 操作直播入口为固定模式, 即不可拖拽, 默认为可拖拽小窗模式
     *
     * @param launcherEnable 是否显示直播流入口视图
     * @param lt 固定模式下, 小窗 逻辑左上角坐标 X, 直播可视空间边界固定
     * @param tp 固定模式下, 小窗 逻辑左上角坐标 Y, 直播可视空间边界固定
     */
    public static void toggleLauncherFixed(boolean launcherEnable, int lt, int tp) {

        // 业务限制, 不启用情况不允许打开
        if (Config.get().valueInt("cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE") == 0) {
            return;
        }

        // Mode 1 and the position are applied before the show or hide call, so they take effect
        // even when launcherEnable is false. toggleLauncherIcon repeats the launcher-enable check.
        WMLiveSdkFactory.getSdkInstance().toggleLauncherMode(1, new Point(lt, tp));

        toggleLauncherIcon(launcherEnable);
    }

    /**
     * 开关直播音频播放
     *
     * @param playing 是否启用
     */
    public static void toggleLiveAudioPlaying(boolean playing) {

        // 业务限制, 不启用情况不允许打开
        if (Config.get().valueInt("cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE") == 0) {
            return;
        }

        IYZLiveEmbedded sdk = WMLiveSdkFactory.getSdkInstance();

        if (playing) {

            // audioPlayStatus is set to 1 before resuming and to 4 before stopping, ahead of the
            // SDK call.
            Caches.get().audioPlayStatus = 1;
            sdk.resumeAudio(playing);
        } else {

            Caches.get().audioPlayStatus = 4;
            sdk.stopAudio();
        }
    }

    /**
     * 打开直播列表首页
     *
     * @param host 宿主 Activity
     */
    public static void openLives(Activity host) {

        // The home page opens with empty strings for both extra arguments.
        WMLiveSdkFactory.getSdkInstance().openHome(host, "", "");
    }

    /**
     * 打开直播室详情页
     *
     * @param host 宿主 Activity
     * @param studioId 直播室标识
     */
    public static void showLiveStudio(Activity host, String studioId) {

        WMLiveSdkFactory.getSdkInstance().openStudio(host, studioId);
    }


    public static void WmlHomePopupViewStudio() {

        // This forwards straight to closeLiveStudio and takes no arguments.
        WMLiveSdkFactory.getSdkInstance().closeLiveStudio();
    }

    /**
     * 操作直播业务登出
     */
    public static void signOut() {

        WMLiveSdkFactory.getSdkInstance().clearUserSession();
    }

    /**
     * 获取历史访问过的直播间
     */
    public static String getLiveRoomVisit() {
        // The result is the room id last cached by stashStudioRoom.
        return WMLiveSdkFactory.getSdkInstance().obtainVisitStudioRoom();
    }

    /**
     * 释放全部 SDK 资源
     */
    public static void release() {

        WMLiveSdkFactory.getSdkInstance().close();
    }

    /**
     * 校验 SDK 是否可用: SDK 环境兼容且当前用户已登入
     */
    public static boolean isAvailable() {

        // Both conditions must hold: checkSdkEnable (the API level and dependency flag) and
        // Config's logged-in state.
        return WMLiveSdkFactory.getSdkInstance().checkSdkEnable() && Config.get().isLogged();
    }


    /**
     * 设置 SDK 测试环境
     *
     * 包含 console & 预览 <br/>
     *
     * @param trace 是否启用
     */
    public static void enableDebug(boolean trace) {

        // Mode 0 leaves the alpha flag at "0" and the environment key unchanged in
        // enableLiveDebug.
        enableDebug(trace, 0);
    }

    /**
     * 配置 SDK 日志追踪行为
     *
     * @param trace 是否启用
     * @param mode 选择环境模式
     */
    public static void enableDebug(boolean trace , int mode) {

        WMLiveSdkFactory.getSdkInstance().enableLiveDebug(trace, mode);
    }

    /**
     * 查看当前是否是WIFI或者YZ的自动播放模式
     */
    public static boolean isAutoPlay(Context context) {
        // This reads the stored preference directly and does not need init to have run.
        return CommonPrefsHelper.instance().couldPlayInAuto(context);
    }
}
