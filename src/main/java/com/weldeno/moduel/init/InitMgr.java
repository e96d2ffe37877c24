/*
 * Async task that carries out SDK initialisation. The caller first runs loadWithoutPermission to
 * put metadata, app id and key and channel source info into SdkParams and to read stored clipboard
 * data. onPreExecute then loads the saved user list once. doInBackground copies bundled HTML
 * assets, settles and possibly activates the device number, and sends the init request. The JSON
 * reply sets the login, privacy, password, offline and update options. onPostExecute closes a
 * launching splash screen if one was given and reports the update flag through the "Init" callback
 * held by SdkLifeCycle.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.api.InitCallBack;
import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginPlanConfig;
import com.weldeno.moduel.login.ShanYanHelper;
import com.weldeno.moduel.update.GameUpdateManager;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.IOUtils;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.SimData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.weldeno.ui.act.SplashActivity;
import com.weldeno.ui.act.SplashLActivity;

import org.json.JSONObject;

public class InitMgr extends AbstractAsyncTask<Boolean> {

    private static final String TAG = "InitMgr";
    private Context context;

    /**
     * Guards getUserList so the list is read from storage at most once per instance.
     */
    private boolean getUserList;

    private String clipData;

    private DataManager dataManager;

    /**
     * Null for the no-argument constructor. Only a SplashActivity or SplashLActivity here receives
     * finishByInit.
     */
    private Activity splash;

    public InitMgr() {
        this.context = PluginApplication.getContext();
        this.dataManager = new DataManager(PluginApplication.getContext());
    }

    /**
     * Init started by a splash screen, which closes once both its video and this task are done.
     */
    public InitMgr(Activity splash) {
        this();
        this.splash = splash;
    }

    /**
     * A permission result that came after the permission flow had finished; init does not wait for it.
     */
    public void smsPermissionFinished() {
        LogUtil.d(TAG, "smsPermissionFinished");
    }

    /**
     * 不需要权限,开启异步线程之前准备参数
     */
    public void loadWithoutPermission() {
        ShanYanHelper.init(context);
        if (!NetworkUtils.isNetworkConnected(context)) {
            CHToast.show(context, "请检查当前的网络");
        }
        CHMetaData chMetaData = dataManager.readMeteData();
        SdkParams.getInstance().setAppId(chMetaData.appId);
        SdkParams.getInstance().setAppKey(chMetaData.appKey);
        LogUtil.d(TAG, "appId", chMetaData.appId);

        SourceInfo sourceInfo = dataManager.readSourceInfoXml();
        SourceInfo newChChannelInfo = dataManager.readChannelInfo();
        // Channel info from readChannelInfo takes priority over the XML source info.
        if (newChChannelInfo != null) {
            SdkParams.getInstance().saveSourceInfo(newChChannelInfo);
        } else {
            SdkParams.getInstance().saveSourceInfo(sourceInfo);
        }

        String macAddress = "";
        SdkParams.getInstance().saveMacAddress(macAddress);
        // 剪切板数据
        this.clipData = dataManager.getClipData();
    }

    public void loadWithPermission() {
        getUserList(); // 从文件中获取
    }

    @Override
    public void onPreExecute() {
        loadWithPermission();
    }

    @Override
    public Boolean doInBackground() {

        copyHtmlToDataDir();

        //判断设备状态
        InitRequestApi.checkDeviceState(dataManager, SdkParams.getInstance().getAppId(), clipData);

        initRequest();

        // The returned flag is ignored by onPostExecute.
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        finishCallback();
    }

    /**
     * 最终回调
     */
    private void finishCallback() {
        // Read after initRequest has passed the reply, or the offline case, to GameUpdateManager.
        boolean needUpdate = GameUpdateManager.getInstance().needUpdate();
        if (splash instanceof SplashActivity) {
            ((SplashActivity) splash).finishByInit();
        } else if (splash instanceof SplashLActivity) {
            ((SplashLActivity) splash).finishByInit();
        }
        InitCallBack callBack = (InitCallBack) SdkLifeCycle.getInstance().getCallBack("Init");
        if (null != callBack) {
            // 主线程中回调
            callBack.initFinished(needUpdate);
        } else {
            LogUtil.error("onPostExecute init callBack null!!!");
        }
    }


    /**
     * 3.初始化网络请求--异步线程
     */
    private void initRequest() {
        // Sent as "ra": "0" when an account exists, "1" otherwise.
        boolean isExistAccount = GameParams.getInstance().isExistAccount();
        JSONObject result = null;
        try {
            LogUtil.e("initSyncRequest!!!");
            SimData simData = DeviceUtil.getSimData(context);
            result = InitRequestApi.initSyncRequest(isExistAccount, simData);
            LogUtil.e("initSyncRequest end!!!");
            if (null != result) {
                controlPwdIntensity(result);
                setPrivacy(result);
                setCheckOfflineSecond(result);
                saveSmsLoginPhoneNum(result);
                saveAutoUserName(result);
                GameUpdateManager.getInstance().checkUpdateJson(result);
            }
        } catch (IOException e) {
            // A failed init request skips all option parsing and leaves the update decision to
            // checkOffline.
            GameUpdateManager.getInstance().checkOffline();
        } finally {
            // The finally block means a login plan is set even when the request throws, and result
            // is still null then.
            saveLoginPlan(result);
        }
    }

    private void setPrivacy(JSONObject result) {
        if (result.has("privacy_switch")) {
            int privacySwitch = result.optInt("privacy_switch");
            // privacy_switch 0 sets the unchecked flag and any other value clears it; a missing
            // key leaves the setting as it was.
            SdkParams.getInstance().setPrivacyUnChecked(privacySwitch == 0);
        }
    }


    private void controlPwdIntensity(JSONObject result) {
        if (result.has("pwdIntensity")) {
            int pwdIntensity = result.optInt("pwdIntensity");
            // Only pwdIntensity 1 turns the flag on; a missing key changes nothing.
            SdkParams.getInstance().setPwdIntensityOpened(pwdIntensity == 1);
        }
    }

    private void setCheckOfflineSecond(JSONObject jsonObject) {
        if (jsonObject.has("singleLoginConf")) {
            // A non-numeric value reads as 0 through optInt.
            int offlineSecond = jsonObject.optInt("singleLoginConf");
            SdkParams.getInstance().setOfflineSecond(offlineSecond);
        }
    }


    /**
     * 保存登录方案
     */
    private void saveLoginPlan(JSONObject result) {
        if (null == result) { // null
            // Offline fallback: plan 1 only if the last stored plan was 1; any other stored value
            // gives plan 0.
            int planId = DataStorage.getLastLoginPlan(context);
            if (planId == 1) { // 以前获取的plan
                LoginPlanConfig.getInstance().setPlan(1);
            } else {
                LoginPlanConfig.getInstance().setPlan(0);
            }
        } else {
            // Every reply overwrites the stored plan for the next offline start, and a missing
            // login_plan reads as 0.
            if (result.optInt("login_plan") == 1) { // 当前获取的plan
                DataStorage.saveLastLoginPlan(context, 1);
                LoginPlanConfig.getInstance().setPlan(1);
            } else {
                DataStorage.saveLastLoginPlan(context, 0);
                LoginPlanConfig.getInstance().setPlan(0);
            }
        }
    }

    private void saveAutoUserName(JSONObject result) {
        // A missing username stores an empty string.
        String autoUserName = result.optString("username", "");
        SdkParams.getInstance().saveRegUserName(autoUserName);
    }

    /**
     * 保存短信登录手机号
     */
    private void saveSmsLoginPhoneNum(JSONObject result) {
        String day = DataStorage.getBoundDayList(context);
        // The bound-day list is written only when nothing is stored yet. It falls back to
        // [3,5,8,13,21] when the reply has none or an empty array.
        if (TextUtils.isEmpty(day)) {
            String dayList = result.optString("bound_day_list");
            if (TextUtils.isEmpty(dayList) || "[]".equals(dayList)) {
                dayList = "[3,5,8,13,21]";
            }
            DataStorage.saveBoundDayList(context, dayList);
        }
        String phoneNum = result.optString("notify_mobile", "");
        // "0" is treated the same as a missing phone number.
        if (!TextUtils.isEmpty(phoneNum) && !"0".equals(phoneNum)) {
            SdkParams.getInstance().saveSmsLoginPhoneNum(phoneNum);
        }
        // login_method and login_method2 default to 0 when missing.
        int type = result.optInt("login_method");
        SdkParams.getInstance().setLoginType(type);

        int shanYanType = result.optInt("login_method2");
        SdkParams.getInstance().setShanyanGetFailState(shanYanType);

        String guestMode = result.optString("visitor_mode","0");
        // Only "1" sets guest mode, and nothing here turns it off.
        if ("1".equals(guestMode)) {
            SdkParams.getInstance().setGusetModeOpened(true);
        }

        int isFloatGuide = result.optInt("is_float_guide");
        if (isFloatGuide == 1) {
            SdkParams.getInstance().setFloatGuideOpen(true);
        } else {
            SdkParams.getInstance().setFloatGuideOpen(false);
        }
    }


    /**
     * 获取用户列表
     */
    private void getUserList() {
        if (!getUserList) {
            getUserList = true;
            List<UserInfo> mList = dataManager.getUserList();
            GameParams.getInstance().saveUserList(mList);
        }
    }

    /**
     * 把Html文件复制到包目录
     */
    private void copyHtmlToDataDir() {
        String path;
        // When getFilesDir gives null, the path is built by hand under /data/data with the package
        // name.
        if (context.getFilesDir() == null) {
            path = "/data/data/" + context.getPackageName() + "/files/IxdeVelSDK/Html";
        } else {
            path = context.getFilesDir().getAbsolutePath() + "/IxdeVelSDK/Html";
        }
        File file = new File(path);
        // Assets are copied only when the target directory is missing, so an existing copy is
        // never refreshed here.
        if (!file.exists()) {
            IOUtils.copyAssetsDir2Internal(context, "IxdeVelSDK/Html");
        }
    }

}
