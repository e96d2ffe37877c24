package com.weldeno.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

/**
 * Base of the SDK's dialogs: plugin layout, transparent background, not cancelable by default,
 * optional fixed width in dp, and initDialog() run once on the first show().
 */
public abstract class BaseAlertDialog extends Dialog {
    protected Activity activity;
    protected Context context;
    private boolean backCancel;
    private boolean hasInit;
    private int dialogWidthDp;

    public BaseAlertDialog(Activity activity) {
        super(activity, getThemeId());
        this.activity = activity;
        this.context = PluginApplication.getContext();
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
    }

    /**
     * The plugin's own dialog style, or the framework dialog theme when the plugin has none.
     */
    private static int getThemeId() {
        int theme = RR.style.get("ch_base_style");
        return theme > 0 ? theme : android.R.style.Theme_Dialog;
    }

    public abstract int getLayoutId();

    protected void initDialog() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null && getWindow().peekDecorView() == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View contentView = ViewUtil.inflateByPlugin(getLayoutId());
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Stay full screen when the game's activity is.
            if (activity != null && activity.getWindow() != null
                    && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        applyDialogWidth();
    }

    @Override
    public void show() {
        super.show();
        if (!hasInit) {
            hasInit = true;
            initDialog();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Whether the back key runs handleBackAction(); by default it does nothing.
     */
    public void setCancel(boolean cancel) {
        backCancel = cancel;
    }

    public void setOutsideCancel(boolean outsideCancel) {
        super.setCancelable(outsideCancel);
        super.setCanceledOnTouchOutside(outsideCancel);
    }

    public void setDialogWidth(int dp) {
        dialogWidthDp = dp;
        applyDialogWidth();
    }

    /**
     * Applies the width once the window has a decor view; onCreate() calls it again for a width set
     * earlier.
     */
    private void applyDialogWidth() {
        Window window = getWindow();
        if (dialogWidthDp <= 0 || window == null || window.peekDecorView() == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewUtil.dp2px(context != null ? context : getContext(), dialogWidthDp);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        if (backCancel) {
            handleBackAction();
        }
    }

    protected void handleBackAction() {
        dismiss();
    }

    /**
     * onDismissAction() runs only when the dialog was actually showing.
     */
    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing) {
            onDismissAction();
        }
    }

    protected void onDismissAction() {
    }
}
