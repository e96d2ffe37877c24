/*
 * Collects a real name and an ID number and posts them to the "smrz/identity" passport path, using
 * the caller's authType as the scene. The result is written into the shared LoginAuthData. Cancel
 * dismisses the dialog and runs the failure callback. A successful response marks auth as done and
 * sets the adult flag. It also records a bound phone, dismisses the dialog, runs the success
 * callback, and, if setTruePwd supplied a password, offers to save it. setAuthCallback and
 * setTruePwd must be called before the buttons are used, or their effects are skipped.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 验证身份证
 */
public class AuthGuestDialog extends BaseAlertDialog {

    /**
     * Kept so that text set before the views exist can still be applied in initDialog.
     */
    String btnCancelText;

    Runnable authSuccess;
    Runnable authFailed;
    String truePwd;

    Button btnOk;
    Button btnCancel;
    EditText editTextName;
    EditText editTextCode;

    /**
     * Sent unchanged as the "scene" value of the request.
     */
    int authType;

    public AuthGuestDialog(Activity activity, int authType) {
        super(activity);
        this.authType = authType;
    }

    public void setTruePwd(String truePwd) {
        this.truePwd = truePwd;
    }

    public void setAuthCallback(Runnable success, Runnable failed) {
        this.authSuccess = success;
        this.authFailed = failed;
    }

    /**
     * Applies the text immediately only once initDialog has bound btnCancel. Before that,
     * initDialog picks it up from the field.
     */
    public void setBtnCancelText(String btnCancelText) {
        this.btnCancelText = btnCancelText;
        if(btnCancel != null){
            btnCancel.setText(this.btnCancelText);
        }
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_guest");
    }

    @Override
    protected void initDialog() {
        btnCancel = findViewById(RR.id.get("ch_dialog_auth_cancel"));
        if(!TextUtils.isEmpty(btnCancelText)){
            btnCancel.setText(btnCancelText);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first. The failure callback is optional.
                if(authFailed != null)authFailed.run();
            }
        });

        btnOk = findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextName.getText().toString().trim();
                String code = editTextCode.getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty and
                // nothing is sent.
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(code)){
                    CHToast.show(getContext(), "输入不能为空");
                    return;
                }

                post(name,code);
            }
        });

        // These fields are bound after the OK listener is attached. That works because the
        // listener reads them only when clicked.
        editTextName = findViewById(RR.id.get("ch_register_alert_edit1"));
        editTextCode = findViewById(RR.id.get("ch_register_alert_edit2"));
    }


    private void post(String name, String code) {
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("smrz/identity");
        params.setTokenID();

        // Each of user id, user name and token follows the same rule. If the logged-in value is
        // empty, the matching "_auth" property is read and sent explicitly. If the logged-in value
        // is present, no "ui", "un" or "t" key is added here.
        String userId = GameParams.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            params.setKV("ui",userId);
        }

        String userName = GameParams.getInstance().getUserName();
        if(TextUtils.isEmpty(userName)){
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
            params.setKV("un",userName);
        }

        // Unlike the id and name, the token comes from the "token" property rather than from a
        // getter.
        String token = (String) GameParams.getInstance().getProperty("token");
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            params.setKV("t",token);
        }

        params.setKV("rln", name);
        params.setKV("idcd", code);
        params.setServerId();
        params.setDeviceNo();
        params.setKV("scene", authType);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();

                if(data != null){
                    // optInt returns 0 for a missing key. A missing is_adult therefore counts as
                    // under age (1), and a missing is_bind_mobile leaves the phone flag untouched.
                    int bindMobile = data.optInt("is_bind_mobile");
                    int isAdult = data.optInt("is_adult");

                    LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                    loginAuthData.authState = true;
                    if (isAdult == 1) {
                        loginAuthData.isUnderAge = 2;//成人
                    }else{
                        loginAuthData.isUnderAge = 1;//未成年
                    }

                    if (bindMobile == 1) {
                        GameParams.getInstance().saveProperty("is_bound_phone", true);
                    }

                    dismiss();

                    // The success callback runs only after the dialog has been dismissed.
                    if(authSuccess != null)authSuccess.run();

                    String userName = GameParams.getInstance().getUserName();
                    // An empty or unset truePwd skips the save-password prompt.
                    if(!TextUtils.isEmpty(truePwd)){
                        SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName,truePwd);
                        savePwdDialog.show();
                    }

                }else {
                    // A null body goes through the same failure handler, which shows the message
                    // as a toast.
                    failed(-1,"未知错误,接收参数失败(120)");
                }

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, error);
            }
        });
    }
}
