package com.weldeno.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

public abstract class BaseAlertDialog
extends Dialog {
    protected Activity activity;
    protected Context context;
    private boolean backCancel;
    private boolean hasInit;
    private int dialogWidthDp;

    public BaseAlertDialog(Activity activity) {
        super(activity, BaseAlertDialog.getThemeId());
        this.activity = activity;
        this.context = PluginApplication.getContext();
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
    }

    private static int getThemeId() {
        int theme = RR.style.get("ch_base_style");
        return theme > 0 ? theme : 16973835;
    }

    public abstract int getLayoutId();

    protected void initDialog() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getWindow() != null && this.getWindow().peekDecorView() == null) {
            this.requestWindowFeature(1);
        }
        View contentView = ViewUtil.inflateByPlugin(this.getLayoutId());
        this.setContentView(contentView);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            if (this.activity != null && this.activity.getWindow() != null && (this.activity.getWindow().getAttributes().flags & 0x400) != 0) {
                window.addFlags(1024);
            }
        }
        this.applyDialogWidth();
    }

    @Override
    public void show() {
        super.show();
        if (!this.hasInit) {
            this.hasInit = true;
            this.initDialog();
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setCancel(boolean cancel) {
        this.backCancel = cancel;
    }

    public void setOutsideCancel(boolean outsideCancel) {
        super.setCancelable(outsideCancel);
        super.setCanceledOnTouchOutside(outsideCancel);
    }

    public void setDialogWidth(int dp) {
        this.dialogWidthDp = dp;
        this.applyDialogWidth();
    }

    private void applyDialogWidth() {
        Window window = this.getWindow();
        if (this.dialogWidthDp <= 0 || window == null || window.peekDecorView() == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewUtil.dp2px(this.context != null ? this.context : this.getContext(), this.dialogWidthDp);
        lp.height = -2;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        if (this.backCancel) {
            this.handleBackAction();
        }
    }

    protected void handleBackAction() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        boolean wasShowing = this.isShowing();
        super.dismiss();
        if (wasShowing) {
            this.onDismissAction();
        }
    }

    protected void onDismissAction() {
    }
}
