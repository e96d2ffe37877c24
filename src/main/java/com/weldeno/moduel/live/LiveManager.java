package com.weldeno.moduel.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LiveManager implements IDispose {
    static final String TAG = "LiveManager";
    public static final int FROM_REACH = 4;
    public static final int FROM_PUSH = 1;
    public static final int FROM_WINDOW = 2;
    public static final int FROM_MENU = 3;
    static LiveManager instance;
    String payUrl = "https://wap.example/center/payView";

    private LiveManager() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManager();
        }
        return instance;
    }

    public void setLiveData(String content) {
        LogUtil.d(TAG,"setLiveData",content);
        // the passed content is not parsed; live data is always reset
        String liveData = "";
        if (TextUtils.isEmpty(liveData)){
            showPage = 0;
            showIcon = 0;
            showMenu = 0;
            liveKey = "";
            liveSecret = "";
            liveGameId = "";
            liveChannel = "";
        } else {
            try {
                JSONObject data = new JSONObject(liveData);
                showPage = data.optInt("pop_live_now");
                showIcon = data.optInt("show_live_icon");
                liveKey = data.optString("app_key");
                liveSecret = data.optString("app_secret");
                liveGameId = data.optString("game_id");
                liveChannel = data.optString("live_channel");
                showMenu = data.optInt("show_live_menu");
                String payUrlTemp = data.optString("pay_url");
                if (!TextUtils.isEmpty(payUrlTemp)) {
                    payUrl = payUrlTemp;
                }
                vipLevel = data.optString("vip_level");
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    public boolean showPageWhenEnterGame(Context context) {
        return false;
    }

    public boolean showMenu() {
        return isParamsValid() && showMenu == 1;
    }

    public boolean showIcon() {
        return isParamsValid() && showIcon == 1;
    }

    private boolean isParamsValid() {
        return false;
    }

    int checkSoError = -1;

    private boolean checkLibraryValid() {
        if (checkSoError == -1) {
            LogUtil.d(TAG,"checkLibraryValid");
            try {
                if(DeviceUtil.supportX86()){
                    System.loadLibrary("async_tcp");
                    LogUtil.d(TAG,"checkLibraryValid success");
                }
                checkSoError=0;
            } catch (Exception ex) {
                LogUtil.e(ex, TAG,"checkLibraryValid0");
                checkSoError = 1;
            } catch (Throwable ex) {
                LogUtil.e(ex,TAG,"checkLibraryValid");
                checkSoError = 1;
            }
        }
        return checkSoError == 0;
    }

    Activity fakeGameActivity;

    public static void showGuideByClose() {
    }

    int from;
    WeakReference<Activity> weakReference;

    public void start(Activity context, int from) {
    }

    private int getFrom() {
        return from;
    }

    String liveGameId, liveKey, liveSecret, liveChannel;
    int showPage;
    int showIcon;
    int showMenu;
    boolean liveSigned;
    boolean liveInited;
    String vipLevel;

    private void setLiveSigned(boolean liveSigned) {
        this.liveSigned = liveSigned;
    }

    @Override
    public void dispose() {
        try {
            LogUtil.d(TAG,"dispose");
        } catch (Exception e) {
            LogUtil.e(e,TAG);
        }
        instance = null;
    }
}
