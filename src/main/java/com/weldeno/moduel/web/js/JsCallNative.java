/*
 * Exposes native actions to page script through an Android JavaScript bridge: each @Keep
 * @JavascriptInterface method takes a loosely typed argument, turns it into text with
 * String.valueOf, and mostly parses that as JSON or as an int. Several actions that open pages,
 * dialogs or toasts or change red dots are posted through UIHandler instead of running on the
 * bridge thread. State changes go straight to the GameParams, WindowState and PushHelper
 * singletons. The only state held here is the CHWebView, the WebViewMgr and the context read from
 * that manager when the object is built. Where a method parses its argument, the parse is inside a
 * try, so bad input ends the call without effect.
 */
package com.weldeno.moduel.web.js;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatview.H5ShareDialog;
import com.weldeno.moduel.floatview.ShareDialog;
import com.weldeno.moduel.floatview.ShareMakeMoneyDialog;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.pay.ActPayManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.window.WindowState;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class JsCallNative {
    private static final String TAG = "JsCallNative";

    /**
     * Read once from the WebViewMgr in the constructor; openByBrowser, actPay and the share
     * dialogs use it. When the manager comes from BaseWindow, it is the host Activity.
     */
    private Context context;
    private WebViewMgr webViewMgr;
    private CHWebView webView;

    public JsCallNative(CHWebView webView, WebViewMgr webViewMgr) {
        this.webViewMgr = webViewMgr;
        this.webView = webView;
        this.context = webViewMgr.getContext();
    }

    @Keep
    @JavascriptInterface
    public void setRedState(Object params) {
        LogUtil.d(TAG, "setRedState", params);
        // String.valueOf turns a null argument into the text "null", so the empty check only stops
        // "". "null" then fails JSON parsing and is logged.
        String json = String.valueOf(params);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // Only the keys present in the JSON are applied, on the UI thread.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (jsonObject.has("float_ball")) {
                        // optInt gives 0 when the value is not numeric, which clears the dot.
                        webViewMgr.setFloatBallRedState(jsonObject.optInt("float_ball"));
                    }
                    if (jsonObject.has("system_msg")) {
                        webViewMgr.setSystemMsgRedState(jsonObject.optInt("system_msg"));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    @Keep
    @JavascriptInterface
    public void setSystemMsgRedState(Object stateObj) {
        LogUtil.d(TAG, "setSystemMsgRedState", stateObj);
        try {
            // Parsed before posting, so text that is not a number, such as "abc", is logged here
            // and never reaches the UI runnable.
            final int msgState = Integer.parseInt(String.valueOf(stateObj));

            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    webViewMgr.setSystemMsgRedState(msgState);
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    /**
     * 修改密码成功以后，更新游戏保存的密码
     */
    @Keep
    @JavascriptInterface
    public void setModifiedPwd(Object newPwd) {
        LogUtil.d(TAG, "setModifiedPwd");
        String json = String.valueOf(newPwd);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The text is stored as it arrives, without JSON parsing, under the modified_pwd property.
        GameParams.getInstance().saveProperty("modified_pwd", json);
    }

    @Keep
    @JavascriptInterface
    public void toast(Object toastJsonObj) {
        LogUtil.d(TAG, "toast", toastJsonObj);
        String json = String.valueOf(toastJsonObj);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing msg key gives an empty string, so an empty toast is shown.
            final String toastContent = jsonObject.optString("msg");
            jsonObject.optString("type");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(PluginApplication.getContext(), toastContent);
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    @Keep
    @JavascriptInterface
    public void openFullScreenPage(Object params) {
        LogUtil.d(TAG, "openFullScreenPage", params);
        String json = String.valueOf(params);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String url = jsonObject.optString("url");
            // optInt returns 0 for missing keys, so both flags default to 0 when the page leaves
            // them out.
            final int withData = jsonObject.optInt("with_data");
            final int showTitle = jsonObject.optInt("show_title");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 新打开一个全屏的 webActivity
                    WebActivity.lauch((Activity) webViewMgr.getContext(), url, withData, showTitle);
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    @Keep
    @JavascriptInterface
    public void getBaseInfo(CompletionHandler<String> handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            String userName = GameParams.getInstance().getUserName();

            jsonObject.put("pf", 1);
            jsonObject.put("v", SdkParams.getInstance().getPluginVersion());
            jsonObject.put("app_id", SdkParams.getInstance().getAppId());
            jsonObject.put("app_key", SdkParams.getInstance().getAppKey());
            jsonObject.put("orientation", SdkParams.getInstance().getOrientation());
            jsonObject.put("device_no", SdkParams.getInstance().getDeviceNo());

            // The token comes from the GameParams property store, not from SdkParams like the
            // fields above.
            jsonObject.put("token", GameParams.getInstance().getProperty("token"));
            jsonObject.put("user_id", GameParams.getInstance().getUserId());
            jsonObject.put("user_name", userName);

            UserInfo user = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (user != null) {
                jsonObject.put("pwd", user.passwd);
            }

        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        String de = jsonObject.toString();
        LogUtil.d(TAG, "getBaseInfo");
        handler.complete(de);
    }

    @Keep
    @JavascriptInterface
    public void close() {
        LogUtil.d(TAG, "close");
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void close(Object param) {
        LogUtil.d(TAG, "close", param);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void openByBrowser(Object url) {
        LogUtil.d(TAG, "openByBrowser", url);
        // Runs directly on the bridge thread, without UIHandler. The argument is passed as text,
        // so a null becomes "null".
        CHWebView.openPageByDefault(context, String.valueOf(url));
    }

    @Keep
    @JavascriptInterface
    public void setUnderAge(Object stateObj) {
        try {
            // Log output comes after the parse, so a value that is not numeric is only seen in the
            // error log. A value of 0 leaves isUnderAge unchanged, and any other number, such as
            // 2, is stored as given.
            int strToUnderAge = Integer.parseInt(String.valueOf(stateObj));
            LogUtil.d(TAG, "setUnderAge", stateObj);
            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            if(strToUnderAge != 0){
                loginAuthData.isUnderAge = strToUnderAge;
            }
        } catch (Exception e) {
            LogUtil.e(e, new Object[]{TAG, "setUnderAge"});
        }
    }

    @Keep
    @JavascriptInterface
    public void setAuthState(Object stateObj) {
        try {
            int strToUnderAge = Integer.parseInt(String.valueOf(stateObj));
            LogUtil.d(TAG, "setAuthState", stateObj);
            // Any non-zero value marks the user as authenticated and notifies WindowState. 0 does
            // nothing, so this path never sets authState back to false.
            if(strToUnderAge != 0){
                LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                loginAuthData.authState = true ;
                WindowState.getInstance().authChanged();
            }

        } catch (Exception e) {
            LogUtil.e(e, new Object[]{TAG, "setAuthState"});
        }
    }

    @Keep
    @JavascriptInterface
    public void setPhoneBoundState(Object stateObj) {
        try {
            int strToPhoneBound = Integer.parseInt(String.valueOf(stateObj));
            LogUtil.d(TAG, "setPhoneBoundState", stateObj);
            // Non-zero stores is_bound_phone as true and notifies WindowState, the same pattern as
            // setAuthState.
            if (strToPhoneBound != 0) {
                GameParams.getInstance().saveProperty("is_bound_phone", true);
                WindowState.getInstance().phoneBoundChanged();
            }
        } catch (Exception e) {
            LogUtil.e(e, new Object[]{TAG, "setPhoneBoundState"});
        }
    }

    @Keep
    @JavascriptInterface
    public void getPush(Object obj) {
        try {
            int state = Integer.parseInt(String.valueOf(obj));
            LogUtil.d(TAG, "getPush", obj);
            // Only a non-zero value triggers PushHelper; 0 and unparsable input do nothing.
            if (state != 0) {
                PushHelper.getInstance().onH5Act();
            }
        } catch (Exception e) {
            LogUtil.e(e, new Object[]{TAG, "getPush"});
        }
    }

    @Keep
    @JavascriptInterface
    public void actPay(Object params) {
        String jsonStr = String.valueOf(params);
        LogUtil.d(TAG, "actPay", jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            PayEntry payEntry = new PayEntry();
            payEntry.type = jsonObject.optInt("type");
            // A missing money key yields "", and Float.parseFloat throws. The catch below then
            // ends the call with no payment started. "6" becomes 6.0f.
            payEntry.money = Float.parseFloat(jsonObject.optString("money"));
            payEntry.moneyDes = jsonObject.optString("money_desc");
            payEntry.msgId = jsonObject.optString("msg_id");
            payEntry.rewardId = jsonObject.optString("rwi");

            // Built and started on the bridge thread. The Activity cast throws into the catch if
            // the context is not an Activity.
            ActPayManager pay = new ActPayManager((Activity) context, payEntry, webViewMgr);
            pay.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    @JavascriptInterface
    public void share(Object params) {
        String jsonStr = String.valueOf(params);
        LogUtil.d(TAG, "share", jsonStr);
        try {
            // Local variables captured by the runnable must stay effectively final; none is
            // reassigned.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String title = jsonObject.optString("title");
            String des = jsonObject.optString("des");
            String copyContent = jsonObject.optString("copy_content");

            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    H5ShareDialog dialog = new H5ShareDialog((Activity) context, title, des, copyContent);
                    dialog.show();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, "share");
        }
    }

    @Keep
    @JavascriptInterface
    public void shareByWZ(Object params) {
        LogUtil.d(TAG, "shareByWZ", params);
        try {
            // The three fields are read as strings even if the page sends numbers. optString
            // converts them, and missing keys become "".
            JSONObject jsonObject = new JSONObject(String.valueOf(params));
            String invite_count = jsonObject.optString("invite_count");
            String online_time = jsonObject.optString("online_time");
            String copyContent = jsonObject.optString("copy_content");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareMakeMoneyDialog dialog = new ShareMakeMoneyDialog((Activity) context, invite_count, online_time, copyContent);
                    dialog.show();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, "share");
        }
    }

    @Keep
    @JavascriptInterface
    public void shareByInvite(Object params) {
        String jsonStr = String.valueOf(params);
        LogUtil.d(TAG, "share", jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        // The raw text goes to ShareDialog unparsed. This method has no try block and does not
        // post through UIHandler.
        ShareDialog dialog = new ShareDialog((Activity) context, jsonStr);
        dialog.show();
    }
}
