/*
 * Shows a message with two buttons, each of which only dismisses the dialog until a caller
 * replaces its handler. initDialog looks up the content view and both buttons and installs the
 * default dismiss handlers. setContent, setOkButton and setCancelButton then change text and
 * behaviour, so they depend on those views having been looked up first.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

public class CHAlertDialog extends BaseAlertDialog {
    private TextView tvContent;
    private Button btnOk;
    private Button btnCancle;

    public CHAlertDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_alert_dialog;
    }

    @Override
    protected void initDialog() {
        tvContent = (TextView) findViewById(RR.id.ch_dialog_alert_content);
        btnOk = (Button) findViewById(RR.id.ch_dialog_alert_ok);
        btnCancle = (Button) findViewById(RR.id.ch_dialog_alert_cancel);
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
        btnCancle.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * A non-null listener replaces the default dismiss handler and is wrapped by
     * DuplicateClickListener.create, so the dialog stays open on that button unless the listener
     * dismisses it. Null keeps the dismiss handler and changes only the label. setCancelButton
     * follows the same rule.
     */
    public void setOkButton(String btnName, View.OnClickListener listener) {
        btnOk.setText(btnName);
        if (listener != null) {
            btnOk.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }

    public void setCancelButton(String btnName, View.OnClickListener listener) {
        btnCancle.setText(btnName);
        if (listener != null) {
            btnCancle.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }
}
