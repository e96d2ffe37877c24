/*
 * Offers a password reset at login when the auto-logged-in account still uses the password stored
 * at registration. showAlert(Activity) compares the stored registration password with the user
 * database record and shows a tip dialog on a match. It deletes the registration record whenever
 * one exists, so the tip shows at most once per registration. Choosing reset opens this dialog,
 * whose doPost validates two password fields and sends the new password through
 * PhoneRequestApi.registerUser.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.phone.PhoneRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DeviceUtil;

/**
 * 在登录的时候，如果检测到上次注册的账号正好是本次自动登录的账号，则弹框提示
 */

public class RegisterAlertDialog extends BaseAlertDialog {
    private EditText editPwd;
    private EditText editPwdConfirm;
    /**
     * Account whose password is changed; passed to registerUser together with the new password.
     */
    private String userName;

    public RegisterAlertDialog(Activity context, String userName) {
        super(context);
        this.userName = userName;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_layout_register_alert;
    }

    /**
     * Both the OK button and the Done action on the confirmation field submit through doPost.
     */
    @Override
    public void initDialog() {
        editPwd = (EditText) findViewById(RR.id.ch_register_alert_edit1);
        editPwdConfirm = (EditText) findViewById(RR.id.ch_register_alert_edit2);
        findViewById(RR.id.ch_dialog_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(RR.id.ch_dialog_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPost();
            }
        });
        editPwdConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doPost();
                }
                // Returning false lets the editor still run its default handling for the action.
                return false;
            }
        });
    }

    /**
     * Checks run in order: empty password, empty confirmation, then mismatch. Each failure shows a
     * toast and returns before any request is made. Both values are trimmed, so surrounding spaces
     * are neither compared nor sent.
     */
    private void doPost() {
        String pwd = editPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            CHToast.show(activity, "请输入密码");
            return;
        }
        String confirmPwd = editPwdConfirm.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            CHToast.show(activity, "请确认密码");
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            CHToast.show(activity, "请输入相同密码");
            return;
        }
        // The soft keyboard is hidden and a loading dialog is started before the asynchronous
        // call; both callbacks stop the loading dialog.
        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwdConfirm);
        LoadingDialog.start(activity);
        PhoneRequestApi.registerUser(PluginApplication.getContext(), pwd, userName, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LoadingDialog.stop();
                CHToast.show(activity, "修改成功");
                dismiss();
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, error);
            }
        });
    }

    /**
     * 展示弹框
     */
    public static boolean showAlert(final Activity activity){
        // Returns true only if the tip dialog was shown. Returns false when no registration
        // password is stored for the current user, when no user record exists, or when the saved
        // password differs.
        String userName = GameParams.getInstance().getUserName();
        String currentPwd = DataStorage.getRegisterUser(PluginApplication.getContext(), userName);
        if(TextUtils.isEmpty(currentPwd)){
            return false;
        }
        UserInfo user = UserDBHelper.getUser(PluginApplication.getContext(), userName);
        boolean isTrue = false;
        if(user != null && currentPwd.equals(user.passwd)){
            // 如果上次注册时记录的密码与当前用户保存的密码相同，则提示
            showAlert(activity, userName);
            isTrue = true;
        }
        // Runs on both the match and the no-match path, so the check does not repeat on later
        // logins.
        DataStorage.deleteRegisterUser(PluginApplication.getContext(), userName);
        return isTrue;
    }

    /**
     * The tip dialog can simply be dismissed; only its reset button creates a RegisterAlertDialog
     * for the same account.
     */
    public static void showAlert(final Activity activity, final String userName){
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("为防止您忘记默认密码, 您可以重新设置一次新密码");
        tipDialog.setCancelButton("我已记住", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("重置密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                RegisterAlertDialog alertDialog = new RegisterAlertDialog(activity, userName);
                alertDialog.show();
            }
        });
    }
}
