/*
 * Drives one-key phone login through OneKeyLoginManager. init starts the SDK, then prefetches
 * phone info and records in SdkParams whether the prefetch returned 1022. openLoginAuth shows
 * ShanyanCheckUI, waits 800 ms, then opens the auth screen. A token leads to ShanYanUI on the game
 * activity, while a failed open or a missing token falls back to LoginHelper's register/login
 * dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.utils.LogUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanHelper {
    private static final String TAG = "ShanYanHelper";

    public static void init(final Context context) {
        LogUtil.d(TAG, "getInitStatus start");
        // Debug mode is switched on unconditionally.
        OneKeyLoginManager.getInstance().setDebug(true);
        OneKeyLoginManager.getInstance().init(context, "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                LogUtil.d(TAG, "getInitStatus", code, result);
                // Phone info is requested as soon as init reports, whatever its code.
                getPhoneInfoStatus();
            }
        });
    }

    public static void getPhoneInfoStatus() {
        LogUtil.d(TAG, "getPhoneInfoStatus");
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                LogUtil.d(TAG, "getPhoneInfoStatus", code, result);
                SdkParams.getInstance().setShanyanGetInfoSuccess(code == 1022);
            }
        });
    }

    /**
     * context must be an Activity, because it is cast for ShanyanCheckUI.
     */
    public static void openLoginAuth(final Context context, final int from) {
        ShanyanCheckUI shanyanCheckUI = new ShanyanCheckUI();
        shanyanCheckUI.show((Activity) context);

        // UIHandler runs openLoginAuth2 800 ms after the check UI is shown.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                openLoginAuth2(context, from);
            }
        }, 800);
    }

    public static void openLoginAuth2(final Context context, final int from) {
        ShanYanUIConfig shanYanUIConfig = ConfigUtils.getDialogUiConfig(PluginApplication.getContext());
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanUIConfig, shanYanUIConfig);
        boolean isFinish = true;
        OneKeyLoginManager.getInstance().openLoginAuth(isFinish, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                LogUtil.d(TAG, "getOpenLoginAuthStatus", code, result);
                // Any open status other than 1000 records failure in SdkParams and shows the
                // register/login dialog; 1000 records success and posts event 4000/4001.
                if (code != 1000) {
                    SdkParams.getInstance().setShanyanOpenSuccessed(false);
                    LoginHelper.showRegLoginDialog();
                } else {
                    SdkParams.getInstance().setShanyanOpenSuccessed(true);
                    LoginBuryHelper.newLoginPost(4000, 4001);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                LogUtil.d(TAG, "getOneKeyLoginStatus", code, result);
                String token = null;
                // Every result except 1011 posts event 4000/4002.
                if (code != 1011) {
                    LoginBuryHelper.newLoginPost(4000, 4002);
                }
                if (code == 1000) {
                    try {
                        JSONObject object = new JSONObject(result);
                        token = object.optString("token");
                    } catch (JSONException e) {
                        LogUtil.e(e, TAG);
                    }
                }
                // from values 1001 and 1002 mark the login as coming from registration: from 1001
                // calls login(token, true) and any other value calls login(token, false). Without
                // a token the register/login dialog is shown.
                if (!TextUtils.isEmpty(token)) {
                    login(token, from == 1001 || from == 1002);
                } else {
                    LoginHelper.showRegLoginDialog();
                }
                // Runs after every result, closing the screen and dropping listeners.
                destoryAuth();
            }
        });
    }

    /**
     * Does nothing when no game activity is available, so the token is dropped.
     */
    public static void login(String token, boolean fromShanReg) {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            return;
        }
        ShanYanUI shanYanUI = new ShanYanUI(activity, token, fromShanReg);
        shanYanUI.show();
    }

    /**
     * Both fallbacks close the auth screen first; otherLogin then opens the register/login dialog,
     * and otherLogin2 opens the normal login dialog.
     */
    public static void otherLogin() {
        destoryAuth();
        LoginHelper.showRegLoginDialog();
    }

    public static void otherLogin2() {
        destoryAuth();
        LoginHelper.showNormalLoginDialog();
    }

    public static void setKeyListener() {
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int type, int code, String mess) {
            }
        });
    }

    public static void destoryAuth() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }
}
