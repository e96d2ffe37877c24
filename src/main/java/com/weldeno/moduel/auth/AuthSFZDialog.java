/*
 * Shows a real-name verification dialog where the player types a name and an ID number, and sends
 * them to the passport endpoint. initDialog picks the notice text by authType, labels and wires
 * the left button from the shared AuthCtrl, and wires the confirm button and the overseas link.
 * Confirm leads to post, whose success updates the shared LoginAuthData, closes the dialog,
 * notifies the AuthCallback and may offer to save a guest password. authTypeBury starts equal to
 * authType and is the scene reported with each click; it becomes 7 once the exit tip has been
 * shown. setCallback must be called before the player taps a button, or no result reaches the
 * caller.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

import org.json.JSONObject;

/**
 * 实名提示界面
 */
public class AuthSFZDialog extends BaseAlertDialog {

    TextView tvContent;
    EditText editTextName, editTextCode;
    Button btnCancel, btnOk;
    AuthCallback authCallback;
    /**
     * authType picks the notice text and the login event codes. authTypeBury is only the scene
     * passed to BusinessBuryReport.authClick, and it moves away from authType after the exit tip.
     */
    int authType, authTypeBury;
    /**
     * Shared control object: its content, left-button text and left-button action are read here,
     * and its state is written when the exit tip is shown.
     */
    AuthCtrl authCtrl;

    public AuthSFZDialog(Activity activity, AuthCtrl authCtrl, int authType) {
        super(activity);
        this.authCtrl = authCtrl;
        this.authType = authType;
        authTypeBury = authType;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_sfz");
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        tvContent = (TextView) findViewById(RR.id.get("ch_dialog_auth_content"));
        // Scenes 1 and 6 get a fixed notice built from plain and highlighted pieces appended in
        // order, so reordering these calls reorders the text. Any other scene shows
        // authCtrl.content as it is.
        if (authType == 1 ||
                authType == 6) {
            tvContent.setText("根据");
            ViewUtil.setClickableTextView(tvContent, "国家新闻出版署", Color.parseColor("#1EBABD"), null, false);
            tvContent.append("《关于防止未成年人沉迷网络游戏的通知》要求，");
            ViewUtil.setClickableTextView(tvContent, "所有网络游戏均需进行实名认证", Color.parseColor("#1EBABD"), null, false);
            tvContent.append("。海外玩家可联系示例客服人工登记。");

            TextView textView = (TextView) findViewById(RR.id.get("tv_des"));
            textView.setText("信息仅用于认证身份，由");
            ViewUtil.setClickableTextView(textView, "国家中宣部网络游戏防沉迷实名认证系统", Color.parseColor("#1EBABD"), null, false);
            textView.append("进行校验，全程加密传输，绝对保密！");

            textView.setGravity(Gravity.LEFT);
        } else
            tvContent.setText(authCtrl.content);

        btnCancel = (Button) findViewById(RR.id.get("ch_dialog_auth_cancel"));
        // An empty btnLeftText keeps the layout's own label. While state is -1 the exit label is
        // shown as cancel at first, because the first exit tap only opens the tip dialog.
        if (!TextUtils.isEmpty(authCtrl.btnLeftText)) {
            if (authCtrl.btnLeftText.equals("退出游戏") && authCtrl.state == -1)
                btnCancel.setText("取消");
            else
                btnCancel.setText(authCtrl.btnLeftText);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click is reported with the button's current label, so the reported text
                // changes once the tip dialog relabels the button.
                BusinessBuryReport.authClick(authTypeBury, btnCancel.getText().toString());

                // Cancel action: reports the failure as ERROR_AUTH_CANCEL with no message, then
                // falls through to dismiss.
                if (authCtrl.btnLeftAction == AuthCtrl.BUTTON_LEFT_ACTION_CANCEL) {
                    if (authType == 1)
                        LoginBuryHelper.newLoginPost(10000, 10002);
                    if (authCallback != null)
                        authCallback.authFailed(AuthCtrl.ERROR_AUTH_CANCEL, null);
                }

                if (authCtrl.btnLeftAction == AuthCtrl.BUTTON_LEFT_ACTION_EXIT) {
                    // The first exit tap while state is -1 sets state to 0, switches the reported
                    // scene to 7, shows the tip and returns without closing. The tip's Runnable
                    // relabels the button to exit game. Example: state -1, first tap shows the
                    // tip; state 0, second tap calls authExit and dismisses.
                    if (authCtrl.state == -1) {
                        authCtrl.state = 0;
                        authTypeBury = 7;
                        LoginBuryHelper.newLoginPost(20000, 20002);
                        AuthExitTipDialog tipDialog = new AuthExitTipDialog(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                btnCancel.setText("退出游戏");
                            }
                        });
                        tipDialog.show();
                        return;
                    }
                    if (authType == 6)
                        LoginBuryHelper.newLoginPost(20000, 20004);
                    if (authCallback != null)
                        authCallback.authExit();
                }
                // Reached for both actions, and for any other btnLeftAction value. That value just
                // closes the dialog without a callback.
                dismiss();
            }
        });

        btnOk = (Button) findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit fields are looked up after this listener is set but before any click
                // can happen, so they are already assigned when this runs.
                String name = editTextName.getText().toString().trim();
                String code = editTextCode.getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
                    CHToast.show(getContext(), "输入不能为空");
                } else {
                    BusinessBuryReport.authClick(authTypeBury, btnOk.getText().toString());

                    if (authType == 1)
                        LoginBuryHelper.newLoginPost(10000, 10003);
                    if (authType == 6)
                        LoginBuryHelper.newLoginPost(20000, 20003);
                    post(name, code);
                }
            }
        });
        editTextName = (EditText) findViewById(RR.id.get("ch_register_alert_edit1"));
        editTextCode = (EditText) findViewById(RR.id.get("ch_register_alert_edit2"));

        TextView tvSea = (TextView) findViewById(RR.id.get("tv_sea"));
        tvSea.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Opens the overseas page in a web dialog. It carries the same scene, identity,
                // server and device parameters that post sends, but not the name or the ID number.
                if (authType == 1)
                    LoginBuryHelper.newLoginPost(10000, 10004);
                if (authType == 6)
                    LoginBuryHelper.newLoginPost(20000, 20005);
                BusinessBuryReport.authClick(authTypeBury, "海外实名");
                Params params = new Params();
                params.setUrl("https://act.sdk-portal.example/overseas.html");
                params.setTokenID();
                params.setKV("scene", authType);
                String userId = GameParams.getInstance().getUserId();
                // Each of ui, un and t is set only when the normal session value is empty, and
                // then takes the matching _auth property; a present session value adds no key
                // here.
                if (TextUtils.isEmpty(userId)) {
                    userId = (String) GameParams.getInstance().getProperty("userId_auth");
                    params.setKV("ui", userId);
                }
                String username = GameParams.getInstance().getUserName();
                if (TextUtils.isEmpty(username)) {
                    username = (String) GameParams.getInstance().getProperty("userName_auth");
                    params.setKV("un", username);
                }
                String token = (String) GameParams.getInstance().getProperty("token");
                if (TextUtils.isEmpty(token)) {
                    token = (String) GameParams.getInstance().getProperty("token_auth");
                    params.setKV("t", token);
                }
                params.setServerId();
                params.setDeviceNo();
                WebDialogMgr.getInstance().showSeaQuestion(getActivity(), params);
            }
        });
    }

    /**
     * Sends the name as rln and the ID number as idcd, plus the scene and identity keys, to
     * smrz/identity. A loading dialog shows until success or failure. On failure the dialog stays
     * open, so the player can correct the input and retry.
     */
    private void post(String name, String code) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("smrz/identity");
        params.setTokenID();
        params.setKV("rln", name);
        params.setKV("idcd", code);
        params.setKV("scene", authType);
        String userId = GameParams.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            params.setKV("ui", userId);
        }
        String username = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(username)) {
            username = (String) GameParams.getInstance().getProperty("userName_auth");
            params.setKV("un", username);
        }
        String token = (String) GameParams.getInstance().getProperty("token");
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            params.setKV("t", token);
        }
        params.setServerId();
        params.setDeviceNo();

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                // A null body is handled through failed(-1, ...), which also stops the loading
                // dialog and shows the message as a toast.
                if (data != null) {
                    int bindMobile = data.optInt("is_bind_mobile");
                    int isAdult = data.optInt("is_adult");
                    LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                    loginAuthData.authState = true;
                    // isUnderAge stores 2 for an adult and 1 otherwise. is_adult 1 gives 2, while
                    // 0 or a missing key gives 1, since optInt then returns 0.
                    if (isAdult == 1)
                        loginAuthData.isUnderAge = 2;
                    else
                        loginAuthData.isUnderAge = 1;

                    // Only a value of 1 saves the flag; any other value leaves an earlier
                    // is_bound_phone as it was.
                    if (bindMobile == 1)
                        GameParams.getInstance().saveProperty("is_bound_phone", true);
                    // The dialog is closed and the caller notified before guestSavePwd, so the
                    // save-password dialog appears after this one is gone.
                    dismiss();
                    if (authCallback != null)
                        authCallback.authSuccess();

                    guestSavePwd();
                } else
                    failed(-1, "未知错误,接收参数失败(120)");

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(AuthSFZDialog.this.activity, error);
            }
        });
    }


    /**
     * Offers to save the guest password only in one case. The current user name, or the
     * userName_auth fallback, must equal the stored guest_user, that name must be non-empty, and
     * guest_save_pwd must still be false. Otherwise it returns without showing anything.
     */
    private void guestSavePwd() {
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName))
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
        String guestUserName = SpUtil.getString(context, "guest_user", "");
        if (!userName.equals(guestUserName))
            return;
        if (TextUtils.isEmpty(guestUserName))
            return;
        boolean guestShowPwd = SpUtil.getBoolean(context, "guest_save_pwd", false);
        if (!guestShowPwd) {
            String pwd = SpUtil.getString(context, "guest_pwd", "");
            SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName, pwd);
            savePwdDialog.show();
        }
    }

    public void setCallback(AuthCallback authCallBack) {
        this.authCallback = authCallBack;
    }
}
