/*
 * Builds and shows the anti-addiction real-name dialogs for each situation: login, forced or
 * optional in-game verification, after login, play-time limits, restricted hours, reward guides,
 * payment and payment limits. Each static method fills an AuthCtrl with text and button actions,
 * picks a dialog class and an integer mode, attaches an AuthCallback and shows it. Shared state
 * lives in the GameParams flags "auth_tip_show" and "auth_guide_show" and in per-user SpUtil
 * flags, which stop prompts from repeating; a FROM_ENTER_GAME check resets the GameParams flags.
 * Callbacks that end the session call SdkLifeCycle onDestroy and then stopProgress.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.game.CHHeartManager;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

/**
 * 实名认证弹窗工具类(未成年人防沉迷功能)
 */

public class AuthDialogUtil {
    private static final String TAG = "AuthDialogUtil";

    /**<p>
     * 登录时，弹窗提示身份认证！
     * 完整的用户体验变成都需要身份证认证!
     * @param activity
     * @param authCallBack
     */
    public static void showDialogByLogin(Activity activity, AuthCallback authCallBack) {
        // Login prompt: the left button only cancels, and both dialog variants are opened in mode
        // 1, so the caller's callback decides what a cancel or failure means.
        AuthCtrl data = new AuthCtrl();
        data.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
        data.btnLeftAction = AuthCtrl.BUTTON_LEFT_ACTION_CANCEL;
        data.btnLeftText = "取消";

        //判断防沉迷的身份证验证方式--H5联网还是正常通用弹窗
        String url = (String) GameParams.getInstance().getProperty("act_identy_url");
        if(TextUtils.isEmpty(url)){//通用弹窗
            // Only the native path reports the 10000/10001 code pair through LoginBuryHelper; the
            // web path reports nothing here.
            LoginBuryHelper.newLoginPost(10000, 10001);

            AuthSFZDialog dialog = new AuthSFZDialog(activity, data, 1);
            dialog.setCallback(authCallBack);
            dialog.show();
        }else{//H5认证弹窗
            AuthSFZWebDialog dialog = new AuthSFZWebDialog(activity, data, 1);
            dialog.setCallback(authCallBack);
            dialog.show();
        }
    }

    /**<p>
     * 游戏中，强制认证身份
     * @param activity
     * @param authCallBack
     */
    public static void showDialogInGameByForce(Activity activity, AuthCallback authCallBack) {
        // Forced variant: same text as the login prompt, but the left button exits the game
        // instead of cancelling, and state is set to -1.
        AuthCtrl data = new AuthCtrl();
        data.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
        data.btnLeftAction = AuthCtrl.BUTTON_LEFT_ACTION_EXIT;
        data.btnLeftText = "退出游戏";
        data.state = -1;


        //判断防沉迷的身份证验证方式--H5联网还是正常通用弹窗
        String url = (String) GameParams.getInstance().getProperty("act_identy_url");
        if(TextUtils.isEmpty(url)){//通用弹窗
            // The forced native path reports 20000/20001, and both variants use mode 6 instead of
            // 1.
            LoginBuryHelper.newLoginPost(20000, 20001);
            AuthSFZDialog dialog = new AuthSFZDialog(activity, data, 6);
            dialog.setCallback(authCallBack);
            dialog.show();
        }else{//H5弹窗
            AuthSFZWebDialog dialog = new AuthSFZWebDialog(activity, data, 6);
            dialog.setCallback(authCallBack);
            dialog.show();
        }
    }

    /**<p>
     * 游戏中，用户未认证但其它场景需要用户认证
     * @param activity
     * @param authCallBack
     */
    public static void showDialogInGameByUnforce(Activity activity, AuthCallback authCallBack) {

        // Unlike the other verification prompts, this one ignores "act_identy_url" and always
        // opens the native dialog, in mode 5, without reporting an event.
        AuthCtrl data = new AuthCtrl();
        data.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
        data.btnLeftText = "取消";
        data.btnLeftAction= AuthCtrl.BUTTON_LEFT_ACTION_CANCEL;

        AuthSFZDialog dialog = new AuthSFZDialog(activity, data, 5);
        dialog.setCallback(authCallBack);
        dialog.show();
    }



    /**<p>
     * 成功登录后，弹窗提示身份认证
     * @param activity
     * @param state
     */
    public static void showDialogAfterLogin(Activity activity, int state) {
        AuthCtrl data = new AuthCtrl();

        // State 3 gets the plain requirement text with a cancel label; any other state, for
        // example 0, gets the one-hour-trial wording with a "later" label.
        if (state == 3) {
            data.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
            data.btnLeftText= "取消";
        }else {
            data.content = "您已获得1小时试玩体验,根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
            data.btnLeftText = "稍后";
        }

        data.btnLeftAction= AuthCtrl.BUTTON_LEFT_ACTION_CANCEL;

        // Every outcome is ignored, so this mode-2 prompt triggers no follow-up work whatever the
        // user does.
        AuthCallback authCallBack = new AuthCallback() {
            @Override
            public void authSuccess() { }

            @Override
            public void authFailed(int code,  String msg) { }

            @Override
            public void authExit() { }
        };

        AuthSFZDialog dialog = new AuthSFZDialog(activity, data, 2);
        dialog.setCallback(authCallBack);
        dialog.show();

    }

    /**<p>
     * 未成年人累计登录游戏达到规定时间后，弹窗提示退出
     * @param time
     */
    public static void showExitDialogByUnderAgeLoginTime(String time) {

        // With a game activity a tip dialog is shown; without one, the code falls back to a toast
        // and a delayed shutdown.
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            AuthCallback authCallback = new AuthCallback() {
                @Override
                public void authSuccess() { }

                @Override
                public void authFailed(int code, String msg) { }

                @Override
                public void authExit() {
                    // Exiting from the dialog tears down the SDK lifecycle first and then stops
                    // progress, the same order used in the no-activity branch.
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            };

            AuthCtrl data = new AuthCtrl();
            data.title = "认证提示";
            // The caller's time string is inserted as given, so "1.5" displays as 您已累计体验1.5小时.
            data.title2 = "您已累计体验" + time + "小时";
            data.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,您今日体验游戏时长已达上限,快去休息一下吧。";
            data.btnRightText = "退出下线";
            data.btnRightAction = AuthCtrl.BUTTON_RIGHT_ACTION_EXIT;
            data.countDown = 5;

            AuthTipDialog dialog = new AuthTipDialog(activity, data);
            dialog.setCallback(authCallback);
            dialog.show();
        } else {
            // 非游戏状态下，展示toast
            CHToast.show(PluginApplication.getContext(), "您今日体验游戏时长已达上限");
            // The toast gets 1500 ms on screen before the session is torn down.
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            }, 1500);
        }
    }

    /**
     * 未实名用户累计体验时长达上限，引导实名或退出，in game
     * @param time 体验时长
     */
    public static void showTipDialogByNoAuth(GameStateManager.CheckAuthStateFrom from, String time) {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            // 保存状态
            GameParams.getInstance().saveProperty("auth_tip_show", true);

            AuthCallback authCallback = new AuthCallback() {
                @Override
                public void authSuccess() {
                    // Only a successful verification clears the flag and notifies PushHelper; a
                    // failure leaves it true, which keeps further time-limit prompts suppressed.
                    GameParams.getInstance().saveProperty("auth_tip_show", false);
                    PushHelper.getInstance().onAuth();
                }

                @Override
                public void authFailed(int code, String msg) { }

                @Override
                public void authExit() {
                    LogUtil.d(TAG, "showTipDialogByNoAuth 退出游戏");

                    // For alarm-triggered checks an exit heartbeat is sent first and the teardown
                    // waits 500 ms; from any other source it happens at once.
                    if (from == GameStateManager.CheckAuthStateFrom.FROM_ALARM) {
                        CHHeartManager.getInstance().sendHeartByExit();
                        UIHandler.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                SdkLifeCycle.getInstance().onDestroy();
                                SdkLifeCycle.stopProgress();
                            }
                        }, 500);
                    } else {
                        SdkLifeCycle.getInstance().onDestroy();
                        SdkLifeCycle.stopProgress();
                    }
                }
            };

            AuthCtrl data = new AuthCtrl();
            data.title = "认证提示";
            data.content = "您已累计体验"+time+"小时,根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
            data.btnLeftText = "退出下线";
            data.btnLeftAction= AuthCtrl.BUTTON_LEFT_ACTION_EXIT;

            // Mode 3 native dialog whose left button exits the game, so the user can only verify
            // or leave.
            AuthSFZDialog dialog = new AuthSFZDialog(activity, data, 3);
            dialog.setCallback(authCallback);
            dialog.show();
        }
    }

    /**
     * 未成年人在限制时间段，无法进行游戏
     * in game
     */
    public static void showExitDialogByUnderAgeInvalidTime() {

        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            // The allowed play window shown in the text comes from validStartTime and validEndTime
            // of the login auth data.
            LoginAuthData data = GameParams.getInstance().getLoginAuthData();

            AuthCtrl authCtrl = new AuthCtrl();
            authCtrl.title = "认证提示";
            authCtrl.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,在非"+data.validStartTime+"-"+data.validEndTime+"时间段未成年人不能进行游戏,请合理安排游戏时间哦。";
            authCtrl.btnRightText = "退出下线";
            authCtrl.btnRightAction = AuthCtrl.BUTTON_RIGHT_ACTION_EXIT;
            authCtrl.countDown = 5;

            AuthTipDialog dialog = new AuthTipDialog(activity, authCtrl);
            dialog.setCallback(new AuthCallback() {
                @Override
                public void authSuccess() { }

                @Override
                public void authFailed(int code, String msg) { }

                @Override
                public void authExit() {
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            });
            dialog.show();
        } else {
            // 非游戏状态下，展示toast
            CHToast.show(PluginApplication.getContext(), "当前时间段禁止未成年人体验游戏");
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            }, 1500);
        }
    }

    /**
     * 累计总体验时间超过规定时长上限，in game
     * @param from
     * @param totalDuration 体验时长
     */
    public static void showTipDialogByNoAuth(GameStateManager.CheckAuthStateFrom from, long totalDuration) {
        // 若来源于进入游戏，则清掉弹窗显示状态
        if (from == GameStateManager.CheckAuthStateFrom.FROM_ENTER_GAME) {
            GameParams.getInstance().saveProperty("auth_tip_show", false);
        }

        // The flag is set by the String overload when it shows its dialog, so this prompt appears
        // at most once until a FROM_ENTER_GAME check or a successful verification clears it.
        boolean hasShow = GameParams.getInstance().getBooleanProperty("auth_tip_show");
        if (hasShow) {
            LogUtil.e(TAG, "checkAuthState", "未实名用户体验时长达上限，已经弹出过引导实名或退出弹窗");
            return;
        }

        LogUtil.e(TAG, "checkAuthState", "未实名用户体验时长达上限，弹出引导实名或退出弹窗");

        // Milliseconds become hours as a float, e.g. 5400000 gives "1.5" and 3600000 gives "1.0",
        // so whole hours keep a ".0".
        String time = String.valueOf(totalDuration / 3600000f);
        showTipDialogByNoAuth(from, time);

    }

    /**
     * 给未实名用户实名奖励的体验时间到了，游戏中商店的引导实名
     * @param from 游戏状态接口来源
     * @param restOfDuration 剩余时长
     */
    public static void showAuthGiftDialog(GameStateManager.CheckAuthStateFrom from, long restOfDuration) {
        // 开关关闭
        if (!SdkLifeCycle.getInstance().showAuthGiftDialog()){
            // When the switch is off nothing else runs, including the FROM_ENTER_GAME reset of the
            // guide flag.
            LogUtil.d(TAG, "showAuthGiftDialog", "未实名奖励引导弹窗开关关闭");
            return;
        }

        // Entering the game clears the session flag, so the guide can appear again in the new
        // session if a tier is still unshown.
        if (from == GameStateManager.CheckAuthStateFrom.FROM_ENTER_GAME) {
            GameParams.getInstance().saveProperty("auth_guide_show", false);
        }

        // The session flag limits reward guides to one per session, even when a later check lands
        // in a different tier.
        boolean hasShow = GameParams.getInstance().getBooleanProperty("auth_guide_show");
        if (hasShow) {
            LogUtil.e(TAG, "showAuthGiftDialog", "未实名用户已经弹出引导实名奖励弹窗");
            return;
        }

        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "showAuthGiftDialog", "activity null");
            return;
        }

        AuthGuideDialog dialog;
        // The user name is appended to each SpUtil key, so every tier is recorded once per account
        // rather than once per device.
        String userName = GameParams.getInstance().getUserName();

        // Tiers by remaining ms: up to 300000 gives guide type 2, 960000 to 1260000 gives type 1,
        // 1740000 to 2160000 gives type 0; e.g. 1200000 (20 minutes) hits the middle tier, while
        // 1500000 falls in a gap and shows nothing.
        if (restOfDuration <= 5 * 60 * 1000) {
            int loginDuration55 = SpUtil.getInt(activity, "login_duration_55"+userName, 0);
            if (loginDuration55 == 0) {
                LogUtil.e(TAG, "showAuthGiftDialog", "弹出55分钟奖励引导实名弹窗");
                // The tier is marked as shown before the dialog opens, so it counts as used even
                // if the user dismisses it at once.
                SpUtil.putInt(activity, "login_duration_55"+userName, 1);
                GameParams.getInstance().saveProperty("auth_guide_show", true);
                dialog = new AuthGuideDialog(activity, 2);
                dialog.show();
            } else {
                LogUtil.e(TAG, "showAuthGiftDialog", "已弹出55分钟奖励引导实名弹窗");
            }

        } else if (restOfDuration <= 21 * 60 * 1000 && restOfDuration >= 16 * 60 * 1000) {
            int loginDuration40 = SpUtil.getInt(activity, "login_duration_40"+userName, 0);
            if (loginDuration40 == 0) {
                LogUtil.e(TAG, "showAuthGiftDialog", "弹出40分钟奖励引导实名弹窗");
                SpUtil.putInt(activity, "login_duration_40"+userName, 1);
                GameParams.getInstance().saveProperty("auth_guide_show", true);
                dialog = new AuthGuideDialog(activity, 1);
                dialog.show();
            } else {
                LogUtil.e(TAG, "showAuthGiftDialog", "已弹出40分钟奖励引导实名弹窗");
            }

        } else if (restOfDuration <= 36 * 60 * 1000 && restOfDuration >= 29 * 60 * 1000) {
            int loginDuration25 = SpUtil.getInt(activity, "login_duration_25"+userName, 0);
            if (loginDuration25 == 0) {
                LogUtil.e(TAG, "showAuthGiftDialog", "弹出25分钟奖励引导实名弹窗");
                SpUtil.putInt(activity, "login_duration_25"+userName, 1);
                GameParams.getInstance().saveProperty("auth_guide_show", true);
                dialog = new AuthGuideDialog(activity, 0);
                dialog.show();
            } else {
                LogUtil.e(TAG, "showAuthGiftDialog", "已弹出25分钟奖励引导实名弹窗");
            }

        } else {
            // Remaining time outside every window logs the value and shows nothing.
            LogUtil.d(TAG, "showAuthGiftDialog", "未实名用户体验时长达未达上限", restOfDuration);
        }
    }

    /**
     *  充值时
     * @param activity
     * @param authSuccessAction
     */
    public static void showDialogByPay(Activity activity, Runnable authSuccessAction) {
        LoginAuthData data = GameParams.getInstance().getLoginAuthData();

        AuthCtrl authCtrl = new AuthCtrl();
        authCtrl.title= "认证提示";
        authCtrl.content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求,完整体验游戏需要进行实名认证。";
        // payAuthSwitch 1 labels the left button as cancelling the payment; any other value labels
        // it as postponing.
        authCtrl.btnLeftText= data.payAuthSwitch==1 ? "取消支付" : "稍后";
        authCtrl.btnLeftAction= AuthCtrl.BUTTON_LEFT_ACTION_CANCEL;

        // The callback reads payAuthSwitch from the same data object each time it runs; exit does
        // nothing, so unless the switch is 2 a failed or abandoned verification never runs
        // authSuccessAction.
        AuthCallback authCallBack = new AuthCallback() {
            @Override
            public void authSuccess() {
                authSuccessAction.run();
            }

            @Override
            public void authFailed(int code, String msg) {
                // payAuthSwitch为2时，认证失败仍继续支付
                if (data.payAuthSwitch==2) {
                    authSuccess();
                }
            }

            @Override
            public void authExit() { }
        };

        // Payment verification always uses the native dialog in mode 4, whatever "act_identy_url"
        // holds.
        AuthSFZDialog dialog = new AuthSFZDialog(activity, authCtrl, 4);
        dialog.setCallback(authCallBack);
        dialog.show();
    }

    /**<p>
     * 账号累计充值超出限制时的提示弹窗
     * @param activity
     */
    public static void showDialogByPayLimit(Activity activity, String msg) {
        AuthCtrl data = new AuthCtrl();
        data.title = "温馨提示";
        // A null or empty message falls back to the default payment-limit text.
        if (TextUtils.isEmpty(msg)) {
            data.content = "根据国家新闻出版署颁布的《关于防止未成年人沉迷网络游戏工作的通知》,您的账号累计支付金额已经超出规定限制";
        } else {
            data.content = msg;
        }

        data.btnRightText = "我知道了";
        data.btnRightAction = AuthCtrl.BUTTON_RIGHT_ACTION_OK;

        // No callback is attached, so the OK button only closes this notice and nothing follows.
        AuthTipDialog dialog = new AuthTipDialog(activity, data);
        dialog.show();
    }

}
