/*
 * Drives the SDK's in-game lifecycle: entering the game, moving to background and foreground, and
 * the alarms that fire during play. onEnterGameStart may first show a real-name auth dialog, and
 * only then does onEnterGame run the age and play-time check and start play-time counting,
 * heartbeats and alarms. checkAuthState uses LoginAuthData and the counted online time to decide
 * whether the game must exit, needs no further checks, or must arm an auth alarm that checks again
 * later. The enter_game_begin_time property marks that the game was entered. fore_back_state
 * records a switch to background, so onForeground only acts after a matching onBackground.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.auth.AuthCallback;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.utils.LogUtil;

/**
 * All state lives in GameParams properties and the singleton managers; the class itself holds
 * none.
 */
public class GameStateManager {

    private static final String TAG = "GameStateManager";

    /**
     * showAuthTip2 picks the dialog. A value of 1 forces auth: only success enters the game, and
     * exit destroys the SDK lifecycle. A value of 2 or 3 shows a dialog that enters the game after
     * either success or failure. With no game activity, or any other value, auth_dialog_noshow is
     * reported and the game is entered straight away.
     */
    public static void onEnterGameStart(){
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        int gameAuth = loginAuthData.showAuthTip2;
        LogUtil.d(TAG, "onEnterGameStart gameAuth", gameAuth);

        if(gameAuth == 1){
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if(activity != null){
                WeldeNo.invokeSync("auth_dialog_show");
                AuthDialogUtil.showDialogInGameByForce(activity, new AuthCallback() {
                    @Override
                    public void authSuccess() {
                        LogUtil.d(TAG, "authSuccess");
                        WeldeNo.invokeSync("auth_dialog_dismiss");
                        onEnterGame();
                    }

                    @Override
                    public void authFailed(int code, String msg) {
                        LogUtil.d(TAG, "authFailed", code, msg);
                    }

                    @Override
                    public void authExit() {
                        LogUtil.d(TAG, "authExit");
                        SdkLifeCycle.getInstance().onDestroy();
                        SdkLifeCycle.stopProgress();
                    }
                });
                // Returning here keeps onEnterGame from running now; it runs later from the dialog
                // callback instead.
                return;
            } else {
                LogUtil.e(TAG, "activity null1");
            }
        }

        if(gameAuth == 2 || gameAuth == 3){
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if(activity != null){
                WeldeNo.invokeSync("auth_dialog_show");
                AuthDialogUtil.showDialogInGameByUnforce(activity, new AuthCallback() {

                    @Override
                    public void authSuccess() {
                        LogUtil.d(TAG, "authSuccess");
                        WeldeNo.invokeSync("auth_dialog_dismiss");
                        onEnterGame();
                    }

                    @Override
                    public void authFailed(int code, String msg) {
                        LogUtil.d(TAG, "authFailed", code, msg);
                        WeldeNo.invokeSync("auth_dialog_dismiss");
                        onEnterGame();
                    }

                    @Override
                    public void authExit() {
                        LogUtil.d(TAG, "authExit");
                    }
                });
                return;
            } else {
                LogUtil.e(TAG, "activity null2");
            }
        }

        WeldeNo.invokeSync("auth_dialog_noshow");
        onEnterGame();
    }

    /**
     * Called from the auth dialogs or directly from onEnterGameStart. Nothing is started when
     * checkAuthState returns EXIT.
     */
    public static void onEnterGame(){
        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_ENTER_GAME);
        if(checkAuthResult == CheckAuthStateResult.EXIT){
            LogUtil.d(TAG, "onEnterGame CheckAuthStateResult 退出游戏");
            return;
        }

        LogUtil.d(TAG, "onEnterGame");

        // noneEnterGame checks the begin time saved here, so onForeground and onBackground do
        // nothing until this line has run.
        saveEnterGameTime();

        // Clearing the flag means a foreground event must first be preceded by a fresh background
        // event.
        GameParams.getInstance().saveProperty("fore_back_state", false);

        CHHeartManager.getInstance().sendHeartByEnterGame();

        PlayTimeCounter.getInstance().onEnterGame();

        CHAlarmManager.getInstance().cancelAllAlarm();
        CHAlarmManager.getInstance().registerReceiver();
        // The receiver and both listeners are set before setGameHeartAlarm, so a heartbeat or auth
        // alarm that fires can already reach onHeartReceive or onAuthReceive.
        CHAlarmManager.getInstance().setGameHeartReceiveListener(new Runnable() {
            @Override
            public void run() {
                onHeartReceive();
            }
        });
        CHAlarmManager.getInstance().setAuthReceiveListener(new Runnable() {
            @Override
            public void run() {
                onAuthReceive();
            }
        });
        CHAlarmManager.getInstance().setGameHeartAlarm();
        // The auth alarm is armed only for CHECK_AGAIN; with NORMAL no later auth check is
        // scheduled.
        if(checkAuthResult == CheckAuthStateResult.CHECK_AGAIN){
            CHAlarmManager.getInstance().setAuthAlarm();
        }

        //直播整合
        boolean showLive = false;
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        // showLive tells PushHelper whether the live page was started here. The page only starts
        // when a game activity exists and LiveManager asks for it.
        if(activity != null && LiveManager.getInstance().showPageWhenEnterGame(activity)){
            showLive = true;
            LiveManager.getInstance().start(activity, 1);
        }
        //直播整合
        //推送相关
        PushHelper.getInstance().onEnterGame(showLive);
        //推送相关

    }

    /**
     * Resumes play timing, the heartbeat and the alarms after a background switch. It is skipped
     * before the game has been entered, and also when no background switch was recorded.
     */
    public static void onForeground(){
        if(noneEnterGame()){
            return;
        }
        LogUtil.d(TAG, "onForeground");

        boolean state = GameParams.getInstance().getBooleanProperty("fore_back_state");
        if(!state){
            LogUtil.e(TAG, "onForeground 异常， 在此前未执行过切换到后台");
            return;
        }

        // The check runs before the flag is cleared, so on EXIT fore_back_state stays true.
        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_FOREGROUND);
        if(checkAuthResult == CheckAuthStateResult.EXIT){
            LogUtil.d(TAG, "onForeground CheckAuthStateResult 退出游戏");
            return;
        }

        GameParams.getInstance().saveProperty("fore_back_state", false);

        PlayTimeCounter.getInstance().onResume();

        CHHeartManager.getInstance().sendHeartByForeground();

        CHAlarmManager.getInstance().setGameHeartAlarm();
        if(checkAuthResult == CheckAuthStateResult.CHECK_AGAIN){
            CHAlarmManager.getInstance().setAuthAlarm();
        }

        //推送相关
        PushHelper.getInstance().onForeground();
        //推送相关
    }

    /**
     * Sets the flag that onForeground needs, cancels the alarms, stops play-time counting and
     * sends a background heartbeat; it does nothing before the game has been entered.
     */
    public static void onBackground(){
        if(noneEnterGame()){
            return;
        }
        LogUtil.d(TAG, "onBackground");

        GameParams.getInstance().saveProperty("fore_back_state", true);

        CHAlarmManager.getInstance().cancelAllAlarm();

        PlayTimeCounter.getInstance().onStop();

        CHHeartManager.getInstance().sendHeartByBackground();

    }

    /**
     * Auth alarm handler. It checks again with FROM_ALARM and sends an exit heartbeat on EXIT; for
     * both NORMAL and CHECK_AGAIN it re-arms the auth alarm.
     */
    private static void onAuthReceive(){
        LogUtil.d(TAG, "onAuthReceive");
        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_ALARM);
        if(checkAuthResult == CheckAuthStateResult.EXIT){
            LogUtil.d(TAG, "onAuthReceive CheckAuthStateResult 退出游戏");
            CHHeartManager.getInstance().sendHeartByExit();
            return;
        }

        CHAlarmManager.getInstance().setAuthAlarm();
    }

    /**
     * Heartbeat alarm handler. The next heartbeat alarm is set first, then the heartbeat, the
     * token refresh and the push work run on each tick.
     */
    private static void onHeartReceive(){
        LogUtil.d(TAG, "onHeartReceive");
        CHAlarmManager.getInstance().setGameHeartAlarm();
        //发送心跳
        CHHeartManager.getInstance().sendHeartByAlarm();
        //刷新token
        TokenRefresh.onHeartReceive();
        //推送相关
        PushHelper.getInstance().onHeartReceive();
        //推送相关
    }

    /**
     * The checks run in order. An auth switch of 0 or 2, a duration switch that is off, or a
     * verified adult all give NORMAL. A verified minor outside the valid time, or with no time
     * left, gets an exit dialog and EXIT. An unverified user sees a tip or a gift dialog depending
     * on the time left. Every other path returns CHECK_AGAIN.
     */
    private static CheckAuthStateResult checkAuthState(CheckAuthStateFrom from){
        LogUtil.d(TAG, "checkAuthState", "from", from);

        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        if(loginAuthData.authSwitch == 0 || loginAuthData.authSwitch == 2){
            //开关未开启
            LogUtil.d(TAG, "checkAuthState", "authSwitch 未开启", loginAuthData.authSwitch);
            return CheckAuthStateResult.NORMAL;
        }

        if(!loginAuthData.loginDurationSwitch){
            LogUtil.d(TAG, "checkAuthState", "loginDurationSwitch 未开启", loginAuthData.loginDurationSwitch);
            return CheckAuthStateResult.NORMAL;
        }

        if(loginAuthData.authState && loginAuthData.isUnderAge == 2){
            LogUtil.d(TAG, "checkAuthState", "成年人");

            return CheckAuthStateResult.NORMAL;
        }

        //是否未成年 1是 2否
        if(loginAuthData.authState && loginAuthData.isUnderAge == 1){
            if(!loginAuthData.isInValidTime()){
                LogUtil.e(TAG, "checkAuthState", "未成年人不合法时间段,退出游戏");
                AuthDialogUtil.showExitDialogByUnderAgeInvalidTime();
                return CheckAuthStateResult.EXIT;
            }

            // If either total is below 1 the check ends with NORMAL, so no auth alarm is set.
            if(loginAuthData.totalDuration < 1 || loginAuthData.totalDuration2 < 1){
                LogUtil.d(TAG, "checkAuthState", "totalDuration || totalDuration2 < 1");
                return CheckAuthStateResult.NORMAL;
            }

            long currentAlreadyPlayDuration = PlayTimeCounter.getInstance().getOnlineTimeTotal();
            // Time left for a minor, in milliseconds: the total, minus lastLoginDuration, minus
            // this session's counted time. For example, 5400000 - 1800000 - 3600000 = 0, which
            // exits.
            long restOfDuration = loginAuthData.totalDuration - loginAuthData.lastLoginDuration - currentAlreadyPlayDuration;
            if(restOfDuration <= 0){
                LogUtil.e(TAG, "checkAuthState", "未成年人体验时长达上限,退出游戏");
                // Converts the total to hours for the dialog, so 5400000 ms shows as "1.5".
                String hours = String.valueOf(loginAuthData.totalDuration / 3600000.0f);
                AuthDialogUtil.showExitDialogByUnderAgeLoginTime(hours);
                return CheckAuthStateResult.EXIT;
            }

            LogUtil.d(TAG, "checkAuthState", "未成年人体验时长达未达上限", restOfDuration);
        }

        if(!loginAuthData.authState){
            if(loginAuthData.totalDuration < 1 || loginAuthData.totalDuration2 < 1){
                LogUtil.d(TAG, "checkAuthState", "totalDuration || totalDuration2 < 1");
                return CheckAuthStateResult.NORMAL;
            }

            long currentAlreadyPlayDuration = PlayTimeCounter.getInstance().getOnlineTimeTotal();
            // Unverified users are measured against totalDuration2 instead. When that time is used
            // up only a tip is shown, and the result is still CHECK_AGAIN rather than EXIT.
            long restOfDuration = loginAuthData.totalDuration2 - loginAuthData.lastLoginDuration - currentAlreadyPlayDuration;
            if(restOfDuration <= 0){
                AuthDialogUtil.showTipDialogByNoAuth(from, loginAuthData.totalDuration2);
            } else {
                AuthDialogUtil.showAuthGiftDialog(from, restOfDuration);
            }
        }
        return CheckAuthStateResult.CHECK_AGAIN;
    }

    /**
     * True while the stored begin time is zero or negative, which is the case until
     * saveEnterGameTime has run.
     */
    public static boolean noneEnterGame(){
        return GameParams.getInstance().getLongProperty("enter_game_begin_time") <= 0;
    }

    private static void saveEnterGameTime() {
        GameParams.getInstance().saveProperty("enter_game_begin_time", System.currentTimeMillis());
    }

    //检测实名状态的来源
    public enum CheckAuthStateFrom{
        /**
         * The source is passed on to the no-auth and gift dialogs, so they can tell which event
         * triggered the check.
         */
        FROM_ENTER_GAME,
        FROM_ALARM,
        FROM_FOREGROUND
    }

    //检测实名状态后的结果
    public enum CheckAuthStateResult{
        EXIT,//退出游戏
        NORMAL,//正常状态,后续不再执行实名状态逻辑
        CHECK_AGAIN//需要注册实名闹钟
    }

}
