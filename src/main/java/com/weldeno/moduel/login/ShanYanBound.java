/*
 * Binds a phone number to the current account through the one-key login SDK. bound(boolean)
 * applies a dialog-style auth theme and opens the SDK's auth screen. When the SDK returns a token,
 * bound(String) posts it to the bindMobile endpoint; on success it records the bound state and
 * notifies PushHelper. If the auth screen fails to open during a payment flow, PhoneBoundDialog is
 * shown instead. destoryAuth closes the SDK screen and clears its listeners after every one-key
 * result and when the custom view's button is tapped.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.phone.PhoneBoundDialog;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanBound {
    private static final String TAG = "ShanYanBound";
    Activity activity;
    /**
     * Only passed to PhoneBoundDialog on the fallback path; the fromPay argument of bound decides
     * whether that path runs.
     */
    private boolean payState;

    public ShanYanBound(Activity activity, boolean payState) {
        this.activity = activity;
        this.payState = payState;
    }

    public void bound(final boolean fromPay) {
        LoadingDialog.start(activity);
        ShanYanUIConfig shanYanUIConfig = getDialogUiConfig(PluginApplication.getContext());
        // The same config object is passed as both theme arguments.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanUIConfig, shanYanUIConfig);
        boolean isFinish = true;
        OneKeyLoginManager.getInstance().openLoginAuth(isFinish, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // The loading dialog is stopped in both callbacks, whichever one arrives.
                LoadingDialog.stop();
                LogUtil.d(TAG, "getOpenLoginAuthStatus", code, result);
                // The manual binding dialog opens only for a status other than 1000 while fromPay
                // is set; outside payment the failure is only logged.
                if (code != 1000 && fromPay) {
                    otherBound();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getOneKeyLoginStatus", code, result);
                // The token is read only for code 1000. A parse error or a missing field leaves it
                // null or empty, and then no bind request is sent.
                String token = null;
                if (code == 1000) {
                    try {
                        JSONObject object = new JSONObject(result);
                        token = object.optString("token");
                    } catch (JSONException e) {
                        LogUtil.e(e, TAG);
                    }
                }
                if (!TextUtils.isEmpty(token)) {
                    bound(token);
                }
                // Runs for every result code, so the auth screen closes whether or not binding
                // started.
                destoryAuth();
            }
        });
    }

    private void otherBound(){
        PhoneBoundDialog dialogphone = new PhoneBoundDialog(activity, payState);
        dialogphone.show();
    }

    /**
     * Sends the token with the device number and the token ID set through Params.
     */
    private void bound(String token) {
        LogUtil.d(TAG, "bound token", token);
        Params params = new Params();
        params.setPassportUrl("flash/bindMobile");
        params.setDeviceNo();
        params.setKV("token", token);
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d(TAG, "bound", data);
                // The activity may finish while the request runs, so toasts appear only on a live
                // activity. The saved property and the push notification happen either way.
                if (activity != null && !activity.isFinishing()) {
                    CHToast.show(activity, "绑定成功");
                }
                GameParams.getInstance().saveProperty("is_bound_phone", true);
                PushHelper.getInstance().onPhoneBound();
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.e(TAG, "bound", code, error);
                if (activity != null && !activity.isFinishing()) {
                    CHToast.show(activity, "绑定失败：" + error);
                }
            }
        });
    }

    /**
     * Static so the custom button built in getDialogUiConfig can close the screen without an
     * instance.
     */
    public static void destoryAuth() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }

    /**
     * Builds the auth screen as a dimmed dialog with the navigation bar, logo and slogan hidden.
     * It adds a custom loading view and an extra layout whose button only closes the screen. The
     * sizes and offsets are plain numbers passed to the SDK builder.
     */
    public static ShanYanUIConfig getDialogUiConfig(Context context) {
        SdkParams.getInstance().getAppId();
        String url = "https://passport-sdk.example/wap/protocol";

        LayoutInflater inflater = LayoutInflater.from(context);
        //加载自定义loading
        RelativeLayout loadingView = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_progress, null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingLayoutParams);
        // The loading view starts hidden and is handed to the SDK through setLoadingView.
        loadingView.setVisibility(View.GONE);
        //自定义一个其他方式的布局
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_bound, null);
        //设置点击事件
        relativeLayout.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryAuth();
            }
        });
        //设置对齐方式
        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOther.setMargins(0, 0, 0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(layoutParamsOther);
        // This drawable becomes the auth screen background through setAuthBGImgPath.
        Drawable authNavHidden = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);
        context.getResources().getDrawable(RR.drawable.ch_dialog_push_close);
        context.getResources().getDrawable(RR.drawable.get("ch_logo_center"));
        Drawable logBtnImgPath = context.getResources().getDrawable(RR.drawable.ch_sel_btn_new_login);
        Drawable uncheckedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_n);
        Drawable checkedImgPath = context.getResources().getDrawable(RR.drawable.ch_check_p);
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 310, 280, 0, 0, false)
                .setAuthBGImgPath(authNavHidden)
                .setDialogDimAmount(0.6f)
                .setShanYanSloganHidden(true)//隐藏闪验 slogan
                .setStatusBarHidden(true)
                .setVirtualKeyTransparent(true)
                .setAuthNavHidden(true)
                .setLogoHidden(true)
                .setNumberColor(0xff02b3ab)
                .setNumFieldOffsetY(104)
                .setNumberSize(20)
                .setLogBtnText("立即绑定")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnOffsetY(140)//字号22，按钮高度42
                .setLogBtnTextSize(22)
                .setLogBtnWidth(230)
                .setLogBtnHeight(42)
                .setPrivacyText("绑定即同意", "和", "用户协议与隐私政策", "", "")
                .setAppPrivacyOne("用户协议与隐私政策", url)
                .setAppPrivacyColor(0xff999999, 0xff02b3ab)
                .setPrivacyOffsetY(195)
                .setPrivacyOffsetGravityLeft(true)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setCheckBoxMargin(0, 0, 10, 0)
                .setPrivacyState(true)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(245)
                .setSloganTextSize(10)
                .setLoadingView(loadingView)
                .addCustomView(relativeLayout, false, false, null)
                .build();



        return uiConfig;
    }

}
