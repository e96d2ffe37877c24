/*
 * Shows a dialog that cannot be cancelled, where the user types the code drawn by a VerifyCode
 * view. OK runs the supplied action only when the trimmed input matches the code; otherwise it
 * refreshes the code and shows an error toast. Cancel only dismisses the dialog and never runs the
 * action.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.VerifyCode;
import com.weldeno.utils.DuplicateClickListener;

public class VerifyCodeDialog extends BaseAlertDialog {
    private Activity activity;
    private View btnCancel;
    private View btnOk;
    private VerifyCode verifyCode;
    private EditText editText;

    public VerifyCodeDialog(Activity activity, Runnable successAction) {
        super(activity);
        this.activity = activity;
        // Both the back key and taps outside are disabled, so the dialog can close only through
        // its two buttons.
        setCancel(false);
        setOutsideCancel(false);
        this.successAction = successAction;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_login_verify_code");
    }

    @Override
    protected void initDialog() {
        btnCancel = findViewById(RR.id.get("btn_cancel"));
        btnOk = findViewById(RR.id.get("btn_ok"));
        verifyCode = (VerifyCode) findViewById(RR.id.get("view_code"));
        editText = (EditText) findViewById(RR.id.get("edittext"));
        btnCancel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                String content = editText.getText().toString().trim();
                // On a mismatch the code is regenerated, so the user must retype against the new
                // code rather than correct the old guess.
                if (verifyCode.isEquals(content)) {
                    dismiss();
                    // The dialog is dismissed before the action runs; successAction is called
                    // without a null check, so the constructor must receive a non-null action.
                    successAction.run();
                } else {
                    verifyCode.refresh();
                    CHToast.show(v.getContext(), "验证码错误");
                }
            }
        });
    }

    Runnable successAction;


}
