/*
 * Reports a password error in a dialog that back presses or outside touches can cancel. It shows
 * the given error text, or keeps the layout's own text when the error is empty. The reset button
 * opens the password-recovery web page through WebDialogMgr, and the cancel button only closes the
 * dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

public class PwdErrorDialog extends BaseAlertDialog {

    private Activity activity;

    private View btnReset;

    private TextView textView;

    private View btnCancel;

    private String error;

    public PwdErrorDialog(Activity activity, String error) {
        super(activity);
        this.activity = activity;
        setCancel(true);
        setOutsideCancel(true);
        this.error = error;
    }


    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_pwd_error");
    }

    @Override
    protected void initDialog() {
        btnReset = findViewById(RR.id.get("btn_reset"));
        btnCancel = findViewById(RR.id.get("btn_cancel"));
        textView = (TextView) findViewById(RR.id.get("tv_msg"));
        if (!TextUtils.isEmpty(error)) {
            textView.setText(error);
        }
        btnReset.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // This dialog closes before the recovery web dialog is created and shown.
                dismiss();
                WebDialogMgr.getInstance().createUtilDialog(activity, "https://wap.vendor.example/safe/findPasswd").show();
            }
        });
        btnCancel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
    }


}
