/*
 * Shows a reminder that cannot be cancelled, with two choices: exit the game or continue real-name
 * verification. Both buttons report the click to the two bury helpers and dismiss the dialog. Exit
 * then calls onDestroy and stopProgress on SdkLifeCycle. Continue runs the caller's action
 * instead.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

/**
 * 退出游戏,温馨提示
 */
public class AuthExitTipDialog extends BaseAlertDialog implements View.OnClickListener {

    private Button exitGame;
    private Button downApp;
    private TextView tvContent;

    /**
     * Runs only after "continue" is clicked. It may be null, in which case the dialog just closes.
     */
    Runnable action;

    public AuthExitTipDialog(Activity activity, Runnable action) {
        super(activity);
        // Back and outside taps are both disabled, so the two buttons are the only way to close
        // the dialog.
        setCancel(false);
        setOutsideCancel(false);
        this.action = action;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_exit_tip");
    }

    @Override
    protected void initDialog() {
        exitGame = findViewById(RR.id.ch_dialog_logout_continue_exit);
        downApp = findViewById(RR.id.ch_dialog_logout_down_app);
        tvContent = findViewById(RR.id.ch_dialog_logout_tv);

        // setText replaces whatever the view held, so it must come before the appends. The
        // coloured phrases from ViewUtil are placed between the plain pieces in reading order.
        tvContent.setText("为响应");
        ViewUtil.setClickableTextView(tvContent, "国家新闻出版署",
                Color.parseColor("#1EBABD"), null, false);
        tvContent.append("《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》要求，");
        ViewUtil.setClickableTextView(tvContent, "进入游戏前请先完成实名认证",
                Color.parseColor("#1EBABD"), null, false);
        tvContent.append("。");

        exitGame.setOnClickListener(this);
        downApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == exitGame) {
            BusinessBuryReport.authClick(8, "退出游戏");
            LoginBuryHelper.newLoginPost(20000, 20007);
            // The dialog is dismissed before the SDK lifecycle is torn down.
            dismiss();
            SdkLifeCycle.getInstance().onDestroy();
            SdkLifeCycle.stopProgress();

        } else if (v == downApp) {
            BusinessBuryReport.authClick(8, "继续实名");
            LoginBuryHelper.newLoginPost(20000, 20006);
            dismiss();
            if (action != null) action.run();
        }
    }
}
