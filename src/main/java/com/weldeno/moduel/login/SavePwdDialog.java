/*
 * Shows an account and password and lets the user save a screenshot of them to the device gallery.
 * Confirming starts a loading dialog, then PicUtil crops the dialog's window into an image on a
 * worker thread. The result goes back to the UI thread, which reports the outcome and closes the
 * dialog. Constructing the dialog for the stored guest account marks that guest's password as
 * saved in preferences.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.base.ExeOperator;
import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;

public class SavePwdDialog extends BaseAlertDialog {

    private TextView tvMsg;
    private String pwd;
    private String account;

    /**
     * The guest flag is set when the dialog is created, before it is shown or any screenshot is
     * taken; account must be non-null.
     */
    public SavePwdDialog(Activity context, String account, String pwd) {
        super(context);
        this.account = account;
        this.pwd = pwd;
        String guestUserName = SpUtil.getString(PluginApplication.getContext(), "guest_user", "");
        if (account.equals(guestUserName)) {
            LogUtil.d("游客账号密码截图已完成");
            SpUtil.putBoolean(PluginApplication.getContext(), "guest_save_pwd", true);
        }
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_save_pwd;
    }

    /**
     * Only usable after initDialog has assigned tvMsg.
     */
    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    @Override
    public void initDialog() {
        TextView tvAccount = (TextView) findViewById(RR.id.ch_dialog_save_edit_account);
        tvAccount.setText(account);
        // The same local variable is reused for the password view.
        tvAccount = (TextView) findViewById(RR.id.ch_dialog_save_edit_pwd);
        tvAccount.setText(pwd);
        tvMsg = (TextView) findViewById(RR.id.ch_dialog_save_pwd_tv_msg);
        findViewById(RR.id.ch_dialog_alert_cancel).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
        findViewById(RR.id.ch_dialog_alert_ok).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                cropScreenShot();
            }
        });
    }

    /**
     * Capturing the decor view captures the whole dialog, including the account and password
     * fields shown in it.
     */
    private void cropScreenShot() {
        LoadingDialog.start(activity);
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    String path = PicUtil.cropPic(context, getWindow().getDecorView(), account);
                    saveScreenShot(path);
                }
            }
        });
    }

    /**
     * A null or empty path counts as failure; the loading dialog stops and the dialog closes in
     * both cases.
     */
    private void saveScreenShot(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.stop();
                if (!TextUtils.isEmpty(path)) {
                    CHToast.show(activity, "截图已保存到您的手机相册中");
                    dismiss();
                } else {
                    CHToast.show(activity, "保存失败,请检查读写手机存储权限");
                    dismiss();
                }
            }
        });
    }

}
