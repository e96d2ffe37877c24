/*
 * Coordinates the SDK's public operations through one lazily created singleton that holds shared
 * state: init, login, account switching, entering the game, role updates, payment and the
 * back-press exit. Most entry points record the caller's activity in a weak reference and register
 * a one-shot callback under a key such as "Init" or "Pay". Later result methods take that callback
 * out by key and invoke it, so each one fires at most once. A login requested while an account
 * switch runs is stored as a runnable and run when the switch finishes. Registered logout and exit
 * disposables are run by onDestroy, and the exit paths end the process through stopProgress.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldeno.api.WeldeNoException;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SdkCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.SdkConfig;
import com.weldeno.moduel.act.ActCtrl;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.AuthTipGuestDialog;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.game.GameHelper;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.game.SwitchAccountMgr;
import com.weldeno.moduel.init.DoInitJob;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.moduel.login.OfflineManager;
import com.weldeno.moduel.login.RegisterAlertDialog;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderNoPay;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.gift.GiftPush;
import com.weldeno.moduel.update.GameUpdateManager;
import com.weldeno.moduel.update.PluginUpdateManager;
import com.weldeno.moduel.window.WindowCtrl;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SDK实际业务功能实现
 */
public class SdkLifeCycle {

    private static final String TAG ="SdkLifeCycle";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance. It is also the monitor that guards switchAccounting and afterSwitchAccount.
     */
    private static volatile SdkLifeCycle slifeCycle;

    /**
     * Held weakly so the SDK does not keep a finished game activity alive. It is replaced by
     * addGameActivity and emptied by getGameActivity once the activity is gone or finishing.
     */
    private WeakReference<Activity> gameActivityInstance;
    /**
     * The callback of the login now in progress. It is nulled after success or exit, so a second
     * result for the same login does not reach the game.
     */
    private LoginCallBack lastLoginCallback;
    /**
     * One-shot callbacks keyed by action name. getCallBack removes an entry when it reads it. The
     * map is created on first use and set back to null by onDestroy.
     */
    private Map<String,SdkCallBack> callBackMap;
    private List<IDispose> logoutDisposeList;
    private List<IDispose> exitDisposeList;
    /**
     * Time in milliseconds of the last accepted login call; 0 means no call has been accepted yet.
     */
    private long lastCallLoginTime;
    private Config config;
    /**
     * True from onSwitchAccount until checkAfterSwitchAccount; it is read and reset under the
     * singleton's monitor.
     */
    private boolean switchAccounting;
    /**
     * A login deferred while a switch runs. Each deferral overwrites the last, so only the latest
     * request is kept.
     */
    private Runnable afterSwitchAccount;
    /**
     * Pending onActivityResult handlers. Each one receives a single result and is then dropped.
     */
    private List<IActivityResult> activityResults;

    private SdkLifeCycle() {
    }

    public static SdkLifeCycle getInstance() {

        if (slifeCycle == null) {
            synchronized (SdkLifeCycle.class) {
                if (slifeCycle == null) {
                    slifeCycle = new SdkLifeCycle();
                }
            }
        }
        return slifeCycle;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * A null config counts as the default, so the float ball shows unless a config sets
     * hideFloatBall.
     */
    public boolean showFloatBall() {
        return config == null || !config.hideFloatBall;

    }
    /**
     * Same default as showFloatBall: the auth gift dialog is allowed unless a config sets
     * unableAuthGiftDialog.
     */
    public boolean showAuthGiftDialog() { return config == null || !config.unableAuthGiftDialog;}

    /**
     * Wraps the game's callback so SDK reporting and update handling run around it, and stores the
     * wrapper under "Init". It then prepares the init job and fetches remote config.
     */
    public void init(final Activity activity,final InitCallBack callback) {
        addGameActivity(activity);
        InitCallBack wrappedCallback = new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                LogUtil.debug(TAG,"init:needUpdate", needUpdate);
                // The game hears the update result first. On an update, the tip dialog receives
                // this wrapper itself, so closing it routes through updateDialogClosed and exit
                // below.
                callback.initFinished(needUpdate);
                if (needUpdate) {
                    GameUpdateManager.getInstance().showUpdateTipDialog(this);
                }else {
                    BuryHelper.getInstance().setSdkEvent(2);
                }
                // The plugin update check runs in both branches and is passed the same flag.
                PluginUpdateManager.getInstance().checkUpdate(needUpdate);

            }

            @Override
            public void updateDialogClosed() {
                BuryHelper.getInstance().setSdkEvent(4);
                LogUtil.debug(TAG,"init updateDialogClosed");
                callback.updateDialogClosed();
            }

            @Override
            public void exit() {
                LogUtil.debug(TAG,"init exit");
                callback.exit();
            }
        };
        // Whoever retrieves this later with getCallBack("Init") removes it, so only one component
        // can take it.
        setCallBack("Init",wrappedCallback);
        LogUtil.debug(TAG,"Splash lauch", SdkParams.getInstance().getPluginVersion(),HostConfig.HOST_VERSION,HostConfig.HOST_PLUGIN_VERSION,5022004);
        DoInitJob job = new DoInitJob(activity);
        job.prepare();
        SdkConfig.getRemoteConfig();
    }

    /**
     * An activity that is already finishing is ignored. Otherwise a confirmation dialog is shown,
     * and its runnable tears down SDK state, notifies the game and then ends the process.
     */
    public void handleBackAction(final Activity activity, final ExitCallBack callback) {
        if(activity.isFinishing()){
            return ;
        }

        LogoutDialog dialog = new LogoutDialog(activity, new Runnable() {
            @Override
            public void run() {
				LogUtil.debug(TAG,"handleBackAction exit");
                // Teardown runs before the game's exit callback, and that callback is the last
                // code to run before stopProgress ends the process.
                getInstance().onDestroy();
                if(callback != null) {
                    callback.exit();
                }
                stopProgress();
            }
        });
        dialog.show();


    }

    /**
     * Returns true, meaning the call is dropped, when the last accepted call was under 3000 ms
     * ago. Example: accepted at 10000, called at 11500, the difference is 1500, so it returns true
     * and the stamp stays 10000. Called at 13200, the difference is 3200, so it returns false and
     * the stamp becomes 13200. If the clock reads at or before the stamp, the call is accepted.
     */
    private boolean checkLastLogin() {
        long current = System.currentTimeMillis();
        if (lastCallLoginTime != 0 && current > lastCallLoginTime && current - lastCallLoginTime < 3000) {
            return true;
        } else {
            lastCallLoginTime = current;
            return false;
        }
    }

    /**
     * Records the activity and drops repeat calls inside the 3-second window. If a user is already
     * logged in, it answers at once; otherwise it stores the callback and either starts the login
     * or defers it behind a running account switch.
     */
    public void login(final Activity activity, LoginCallBack callback, final boolean allowAutoLogin, boolean allowLoginShowAct) {
        addGameActivity(activity);
        if(checkLastLogin()){
            return;
        }

        String userId = GameParams.getInstance().getUserId();
        // When a user id is already held, the callback gets the cached name, id and token, and no
        // login UI is shown.
        if(!TextUtils.isEmpty(userId)){
            BuryHelper.setNormalRegState("Already logged in");
            LogUtil.error(TAG,"Already logged in!!! Or you should call <SwitchAccount>!");
            String token = (String) GameParams.getInstance().getProperty("token");
            String userName = GameParams.getInstance().getUserName();
            callback.success(userName,userId,token);
            return;
        }

        // A null callback is rejected with WeldeNoException before any login state is stored.
        if (callback == null){
            throw new WeldeNoException("LoginCallBack null!!!");
        }
        lastLoginCallback = callback;
        GameParams.getInstance().setShowActFlag(allowLoginShowAct);

        // True while a switch runs; in that case getSwitchAccountState has already stored a
        // deferred login and nothing starts now.
        boolean isSwitchAccount = getSwitchAccountState(allowAutoLogin);
        if(!isSwitchAccount) {
            BuryHelper.setNormalRegState("SdkLifeCycle login");
            LoginHelper.doLogin(activity,allowAutoLogin);
        }
        else{
            BuryHelper.setNormalRegState("SdkLifeCycle login - isSwitchAccount");
        }
    }

    /**
     * The check and the store of the deferred login share the monitor with
     * checkAfterSwitchAccount, so the switch cannot finish between them and lose the request.
     * slifeCycle is already set here, because the constructor is private and only getInstance
     * calls it.
     */
    private boolean getSwitchAccountState(final boolean allowAutoLogin) {
        synchronized (slifeCycle) {
            //切换账号中,延迟登录
            if(switchAccounting){
                LogUtil.e(TAG,"Switch account now!!! login action will delay");
                afterSwitchAccount = new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the game activity when the deferred login runs, not at request
                        // time. If no live activity remains, the login is skipped.
                        Activity activity = getGameActivity();
                        if (activity != null) {
                            BuryHelper.setNormalRegState("SdkLifeCycle getSwitchAccountState login");
                            LoginHelper.doLogin(activity, allowAutoLogin);
                        }
                    }
                };
            }
            return switchAccounting;
        }

    }

    /**
     * Runs when the user leaves from the login UI: it tears down state, tells the pending login
     * callback, then ends the process.
     */
    public void onLoginExit(){
        LogUtil.debug(TAG,"onLoginExit");
        onDestroy();
        if(lastLoginCallback != null){
            lastLoginCallback.exit();
            lastLoginCallback = null;
        }else{
            LogUtil.error(TAG,"onLoginExit callback null!!!");
        }
        stopProgress();
    }

    @SuppressWarnings("UnusedParameters")
    public void onLoginFailed(String errorMsg){
    }

    /**
     * Resets the password failure count, sends invite-registration requests and stores the first
     * login time for this user name. It then notifies the pending login callback and starts the
     * post-login UI chain.
     */
    public void onLoginSuccess(Activity activity,BaseLoginDialog.LoginType loginType) {
        Context context = PluginApplication.getContext();
        NormalLoginRequest.pwdFailedCount = 0;
        //邀请注册
        LoginRequestApi.inviteRegister();
        LoginRequestApi.inviteRegister2();

        String userId = GameParams.getInstance().getUserId();
        String token = (String)GameParams.getInstance().getProperty("token");
        String userName = GameParams.getInstance().getUserName();

        LogUtil.debug(TAG, "onLoginSuccess:",loginType, "userId", userId,"userName",userName, "token", token);
        long firstLoginTime = DataStorage.getFirstLoginTime(context,userName);
        // DataStorage returns 0 when nothing is stored, so the first login time is written only
        // once per user name.
        if(firstLoginTime==0) {
            DataStorage.saveFirstLoginTime(context,userName);
        }
        BuryHelper.getInstance().setSdkEvent(16);

        // Only a login this class started has a pending callback. Because it is nulled right after
        // use, a repeated success skips the block below.
        if(lastLoginCallback != null){
            lastLoginCallback.success(userName,userId,token);
            lastLoginCallback = null;

            if(showFloatBall()){
                SpUtil.putString(context, "window_last_visit_url_type", null);
                int firstShowDone = SpUtil.getInt(context,"first_show_float_ball",0);
                int type = 0;
                boolean showFloatGuide = SdkParams.getInstance().isFloatGuideOpen();
                // While the flag is still 0: with the guide on, type 1111 is passed and the flag
                // is left unset here. With the guide off, the flag becomes 1, so later logins skip
                // this branch and pass type 0.
                if(firstShowDone == 0){
                    if(showFloatGuide){
                        type = 1111;
                    }else {
                        SpUtil.putInt(context,"first_show_float_ball",1);
                    }
                }
                FloatBallHelper.getInstance().show(activity,type,null);
            }

            LogoutRequestApi.getAd(context);

            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            // Guests without auth get the guest auth tip. Other logins get the auth dialog when
            // authAfterLogin requires it. Otherwise normal and auto logins go to the register
            // alert, then phone binding, then the gift push, each tried only when the previous
            // call returns false.
            if(loginType == BaseLoginDialog.LoginType.GUEST){
                if(!loginAuthData.authState){
                    final AuthTipGuestDialog dialog = new AuthTipGuestDialog(activity);
                    dialog.show();
                }
            }else{
                if(loginAuthData.authAfterLogin()){
                    AuthDialogUtil.showDialogAfterLogin(activity,loginAuthData.showAuthTip);
                }else{
                    if(loginType == BaseLoginDialog.LoginType.NORMAL || loginType == BaseLoginDialog.LoginType.AUTO) {
                        boolean showRegAlert = RegisterAlertDialog.showAlert(activity);
                        if(!showRegAlert){
                            if(!PhoneBoundMgr.checkShowBoundByLogin(activity)) {
                                GiftPush.getData();
                            }
                        }
                    }
                }
            }
            // Window data, the offline manager and activity fetching start after every successful
            // login, whatever the auth branch did.
            WindowCtrl.getData(null,null);

            OfflineManager.getInstance().startByLogin();

            ActCtrl.getAct();
        }
    }


    /**
     * The flag is set before anything else so a login called during the switch is deferred. Logout
     * disposables run first, and the manager's finish hook clears the flag and runs any deferred
     * login before the game's callback.
     */
    public void onSwitchAccount(final Activity activity, final SwitchAccountCallBack callback) {
        switchAccounting = true;
        logoutDispose();
        BuryHelper.setNormalRegState("SdkLifeCycle onSwitchAccount");
        SwitchAccountMgr mgr = new SwitchAccountMgr(activity, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                BuryHelper.setNormalRegState("SdkLifeCycle onSwitchAccount finish");
                BuryHelper.onSwitchFinish();
                checkAfterSwitchAccount();
                if(callback!=null){
                    callback.finish();
                }
            }
        });
        mgr.execute();
    }

    //切换检查后续登录
    private void checkAfterSwitchAccount() {
        synchronized (slifeCycle) {
            switchAccounting = false;
            //切换账号期间登录 需要延迟到切换账号之后执行
            if (afterSwitchAccount != null) {
                LogUtil.e(TAG,"Switch account finished!!! Now do login action");
                afterSwitchAccount.run();
                afterSwitchAccount = null;
            }
        }
    }



    /**
     * Reuses any existing GameInfo, so fields not set here keep their earlier values. The level is
     * stored as a string, so 12 becomes "12".
     */
    public void enterGame(Activity activity, String serverNo, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack callback) {
        addGameActivity(activity);

        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if(gameInfo==null) {
            gameInfo = new GameInfo();
        }

        gameInfo.serverNo = serverNo;
        gameInfo.serverName = serverName;
        gameInfo.roleId = roleId;
        gameInfo.roleName = roleName;
        gameInfo.roleLevel = String.valueOf(roleLevel);

        GameParams.getInstance().setGameInfo(gameInfo);
        GameHelper.enterGame(activity,callback,false);
    }

    public void onEnterGameSuccess() {
        LogUtil.debug(TAG,"onEnterGameSuccess");
        BuryHelper.getInstance().setSdkEvent(64);

        GameStateManager.onEnterGameStart();

    }

    /**
     * Only the name and level change; the server and role id set by enterGame are kept. With no
     * prior GameInfo, the new one carries just these two fields.
     */
    public void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callback) {
        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if(gameInfo==null) {
            gameInfo = new GameInfo();
        }
        gameInfo.roleName = roleName;
        gameInfo.roleLevel = String.valueOf(roleLevel);
        GameParams.getInstance().setGameInfo(gameInfo);
        GameHelper.updateLevel(callback);
    }

    /**
     * Every pending handler gets the same result whatever it returns, and each is removed after it
     * is called. One dispatch therefore empties the list.
     */
    public void handleOnActivityResult(Activity context, Intent data, int requestCode, int resultCode) {
        if(activityResults!=null){
            Iterator<IActivityResult> iterator = activityResults.iterator();
            while (iterator.hasNext()){
                IActivityResult item = iterator.next();
                boolean result = item.activityResult(context,data,requestCode,resultCode);
                LogUtil.d(TAG,"onActivityResult",result,item.getClass().getName());
                iterator.remove();
            }
            if(activityResults.size()>0){
                activityResults.clear();
            }
        }

    }

    //SDK层调用
    public void showActDialogInternal() {
        // Needs a live game activity, or nothing happens. It opens the web dialog the way a float
        // ball click does, then posts a click stat to "stat/clickBall" with the token and ct=1,
        // passing no callback for the response.
        Activity act = getGameActivity();
        if(act!=null){
            WebDialogMgr.getInstance().floatBallClick(act);
            Params params = new Params();
            params.setPassportUrl("stat/clickBall");
            params.setTokenID();
            params.setKV("ct",1);
            HttpClient.postGetJson(params,null);
        }

    }

    public void showActDialog(Activity act) {
        // The activity is recorded first so showActDialogInternal's lookup finds it.
        addGameActivity(act);
        showActDialogInternal();
    }

    /**
     * Registers the callback under "Pay", packs the order details into a GameMoneyInfo and
     * launches the pay activity. The outcome comes back through onPaySuccess, onPayFailed or
     * onPayException using the key, and because getCallBack removes the entry, only the first
     * outcome reaches the game.
     */
    public void onlinePay(Activity activity, String gameOrderNo, float money, int gameMoney, String gameMoneyName, String gamePayExtra, String notifyUrl, PayCallBack callback) {
        addGameActivity(activity);
        setCallBack("Pay",callback);
        GameMoneyInfo gameMoneyInfo = new GameMoneyInfo();
        gameMoneyInfo.gameOrderNo = gameOrderNo;
        gameMoneyInfo.money = money;
        gameMoneyInfo.gameMoney = gameMoney;
        gameMoneyInfo.gameMoneyName = gameMoneyName;
        gameMoneyInfo.gamePayExtra = gamePayExtra;
        gameMoneyInfo.notifyUrl = notifyUrl;

        PayActivity.lauchFromPayCenter(activity, gameMoneyInfo);
    }

    /**
     * The order is marked successful in OrderNoPay whether or not a callback is still registered.
     */
    public void onPaySuccess(Context context, String actionType, String sdkOrder) {
        BuryHelper.getInstance().setSdkEvent(256);
        OrderNoPay.getInstance().orderSuccess(sdkOrder);
        PayCallBack callBack = getCallBack(actionType);
        if(callBack != null){
            LogUtil.debug(TAG, actionType, "onPaySuccess", sdkOrder);
            callBack.success(sdkOrder);
        }else{
            LogUtil.error(TAG, actionType, "onPaySuccess callback null!!!");
        }
    }

    //支付界面异常关闭
    public void onPayException(Context context, String actionType) {
        BuryHelper.getInstance().setSdkEvent(1024);
        PayCallBack callBack = getCallBack(actionType);
        if(callBack != null){
            String exceptionMsg = "支付界面异常关闭,若已付款请及时联系客服";

            BizEventReport.getIntance().postBizEvent(40014, "支付界面异常关闭", actionType);
            CHToast.show(PluginApplication.getContext(), exceptionMsg,Toast.LENGTH_LONG);
            callBack.failed(exceptionMsg);
            LogUtil.error(TAG, actionType, "onPayException");
            clearOnActivityResults();
        }else{
            LogUtil.error(TAG, actionType, "onPayException callback null!!!");
        }
    }

    public void onPayFailed(String actionType,String errorMsg) {
        BuryHelper.getInstance().setSdkEvent(512);
        PayCallBack callBack = getCallBack(actionType);
        if(callBack != null){
            LogUtil.error(TAG, actionType, "onPayFailed:"+errorMsg);
            callBack.failed(errorMsg);
        }else{
            LogUtil.error(TAG,actionType,"onPayFailed callback null!!!");
        }
    }

    /**
     * A later call with the same key replaces the earlier callback.
     */
    public void setCallBack(String key,SdkCallBack callBack){
        if (callBackMap == null) {
            callBackMap = new HashMap<>();
        }
        callBackMap.put(key, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T extends SdkCallBack> T getCallBack(String key){
        if(callBackMap != null && callBackMap.containsKey(key)){
            SdkCallBack tmp = callBackMap.get(key);
            callBackMap.remove(key);
            return  (T)tmp;
        }
        return null;
    }

    /**
     * In every case the reference ends up pointing at the passed activity. The branches only avoid
     * making a new reference when it already points at that same live activity.
     */
    public void addGameActivity(Activity activity){
        if(gameActivityInstance == null){
            gameActivityInstance = new WeakReference<>(activity);
        }else{
            Activity act = gameActivityInstance.get();

            if(act != null && !act.isFinishing()) {
                if (act != activity) {
                    gameActivityInstance.clear();
                    gameActivityInstance = new WeakReference<>(activity);
                }
            }else{
                //当前WeakReference所指向的对象已被回收或正在结束,丢弃
                gameActivityInstance.clear();
                gameActivityInstance = new WeakReference<>(activity);
            }

        }
    }

    /**
     * Returns the activity only if it is alive and not finishing. Otherwise it empties the
     * reference, and later calls return null until addGameActivity runs again.
     */
    public Activity getGameActivity(){
        if(gameActivityInstance != null) {
            Activity act = gameActivityInstance.get();
            if(act != null && !act.isFinishing()) {
            	return act;
            }
            // WeakReference为null或act已经被回收时
            gameActivityInstance.clear(); // 清除引用
        }
        return null;

    }
    /**
     * Runs the logout disposables, then the exit disposables, then drops all callbacks and the
     * activity reference. The map and the reference are recreated on later use.
     */
    public void onDestroy(){
        LogUtil.debug(TAG,"onDestroy!!");
        logoutDispose();
        exitDispose();
        BuryHelper.clearSb();
        if(callBackMap != null){
            callBackMap.clear();
            callBackMap = null;
        }
        if(gameActivityInstance != null){
            gameActivityInstance.clear();
            gameActivityInstance = null;
        }
    }

    public void addOnActivityResult(IActivityResult result){
        if(activityResults == null){
            activityResults = new ArrayList<>(5);
        }
        activityResults.add(result);
    }

    /**
     * The list is nulled only when it held entries; addOnActivityResult recreates it on demand.
     */
    public void clearOnActivityResults(){
        if(activityResults!=null && !activityResults.isEmpty()){
            LogUtil.error(TAG,"clearOnActivityResults");
            activityResults.clear();
            activityResults = null;
        }

    }

    public void addExitDispose(IDispose dispose){
        checkExitDisposeList();
        addDispose(dispose,exitDisposeList);
    }

    public void addLogoutDispose(IDispose dispose){
        checkLogoutDisposeList();
        addDispose(dispose,logoutDisposeList);
    }

    private void checkExitDisposeList(){
        if(exitDisposeList == null){
            exitDisposeList = new ArrayList<>(10);
        }
    }
    private void checkLogoutDisposeList(){
        if(logoutDisposeList == null){
            logoutDisposeList = new ArrayList<>(10);
        }
    }

    /**
     * Null disposables are ignored. Adding locks the same list that dispose locks, so an add
     * cannot interleave with a running dispose pass.
     */
    private void addDispose(IDispose dispose, List<IDispose> list) {
        if(dispose == null){
            return ;
        }

        synchronized (list){
            list.add(dispose);
            LogUtil.d(TAG,"addDispose_"+dispose.getClass().getSimpleName());
        }

    }


    /**
     * Besides the logout disposables and pending activity results, this also clears the in-memory
     * image cache.
     */
    private void logoutDispose() {
        dispose(logoutDisposeList);
        clearOnActivityResults();

        PicUtil.clearMemoryCache(PluginApplication.getContext());
    }
    private void exitDispose() {
        dispose(exitDisposeList);
        clearOnActivityResults();
    }

    /**
     * Items run in insertion order and the list is cleared afterwards. If any item throws, the
     * exception is only logged; the rest are skipped and the list is not cleared, so the items
     * that ran stay in it with the ones that did not.
     */
    private void dispose(List<IDispose> list) {
        if(list != null) {
            synchronized (list) {
                try {
                    Iterator<IDispose> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        IDispose item = iterator.next();
                        LogUtil.d(TAG, "dispose_" + item.getClass().getSimpleName());
                        item.dispose();
                    }
                    list.clear();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }

    }

    /**
     * System.exit(0) ends the whole process, so callers place it last; nothing after it runs.
     */
    public static void stopProgress() {
        LogUtil.debug(TAG,"stopProgress!!");
        System.exit(0);
    }


}
