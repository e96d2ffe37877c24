/*
 * Shows a "welcome back" dialog with a spinner for the stored auto-login account, waits two
 * seconds, then logs in with the saved token or the saved password. If the stored account info is
 * missing, the login fails, or the user taps the change-account button in time, it opens the
 * normal login dialog instead. The click handler and the delayed runnable share cancelAutoLogin
 * and canChangeUser under a lock on the dialog, so only one of them takes effect. Results come
 * back through the ILoginUI callbacks.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.request.AutoLoginRequest;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.MaterialProgressDrawable;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class AutoLoginDialog extends BaseLoginDialog implements ILoginUI {


    /**
     * 更换账号按钮
     */
    private TextView ch_dialog_change_user;

    /**
     * 欢迎回来
     * 用户账号
     */
    private TextView ch_dialog_username;
    private ImageView imageView;
    private MaterialProgressDrawable progressDrawable;

    /**
     * 是否切换到常规登录
     */
    private boolean cancelAutoLogin = false;

    /**
     * Cleared by the delayed runnable just before the login request starts; after that a
     * change-account tap still closes the dialog but no longer opens normal login.
     */
    private boolean canChangeUser = true;

    public AutoLoginDialog(Activity activity) {
        super(activity, LoginType.AUTO);

        // Reports the pair 1000/1001 when the dialog is created; a change-account tap later
        // reports 1000/1002.
        LoginBuryHelper.newLoginPost(1000, 1001);
    }


    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_auto_login;
    }


    @Override
    protected void initDialog() {
        imageView = (ImageView) findViewById(RR.id.ch_dialog_auto_img);
        progressDrawable = new MaterialProgressDrawable(activity, imageView);
        progressDrawable.setBackgroundColor(0);
        progressDrawable.setColorSchemeColors(0xff02b3ab);
        // One 40dp value in pixels serves as both size arguments, with half of it as the third; at
        // density 2.0 that gives 80, 80, 40, plus 4 for the 2dp argument.
        int d = ViewUtil.dp2px(activity, 40);
        progressDrawable.setSizeParameters(d, d, (int) (d / 2), ViewUtil.dp2px(activity, 2));
        imageView.setImageDrawable(progressDrawable);
        progressDrawable.setProgressRotation(0.25f);
        // A fixed arc from 0 to 0.8 is set before start() so the spinner shows a visible sweep
        // from the first frame.
        progressDrawable.setStartEndTrim(0f, 0.8f);
        progressDrawable.setAlpha(255);
        progressDrawable.start();

        ch_dialog_change_user = (TextView) findViewById(RR.id.ch_dialog_change_user);
        ch_dialog_username = (TextView) findViewById(RR.id.ch_dialog_username);

        ch_dialog_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the lock check, so a tap after the login has begun
                // still closes the dialog while the request continues.
                AutoLoginDialog.this.dismiss();

                LoginBuryHelper.newLoginPost(1000, 1002);

                // Locks the same monitor as the delayed runnable, so change-account and auto-login
                // cannot both start.
                synchronized (AutoLoginDialog.this) {
                    if (canChangeUser) {
                        cancelAutoLogin = true;
                        normalLogin();
                    }
                }
            }
        });

        final UserInfo info = GameParams.getInstance().getAutoLoginUserInfo();
        // Without stored auto-login info there is nothing to log in with, so the dialog goes
        // straight to normal login.
        if (info == null) {
            LogUtil.e("error!!! getAutoLoginUserInfo null", info, GameParams.getInstance().isExistAccount());
            dismiss();
            normalLogin();
            return;
        }

        final String userName = info.userName;

        ch_dialog_username.setText("欢迎回来, " + userName);

        // The 2000 ms delay is the window in which the user can still choose another account.
        ch_dialog_username.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first check skips the lock once the login is cancelled; the second check
                // under the lock catches a tap that landed in between.
                if (!cancelAutoLogin) {
                    synchronized (AutoLoginDialog.this) {
                        if (!cancelAutoLogin) {
                            canChangeUser = false;

                            // canChangeUser is already false here, so a finishing activity ends
                            // the flow with neither a login nor a fallback.
                            if (activity.isFinishing()) {
                                return;
                            }
                            ch_dialog_change_user.setEnabled(false);
                            ch_dialog_change_user.setText("登录中...");

                            doAutoLogin(userName, info.autoToken, info.passwd);
                        }
                    }
                }
            }
        }, 2000);

    }

    private void doAutoLogin(String userName, String autoToken, String passwd) {

        // An empty stored password selects the token-based AutoLoginRequest; any stored password
        // goes through NormalLoginRequest instead.
        if (TextUtils.isEmpty(passwd)) {
            AutoLoginRequest loginAction = new AutoLoginRequest(this);
            loginAction.setUserAndToken(userName, autoToken);
            loginAction.login();
        } else {
            NormalLoginRequest loginAction = new NormalLoginRequest(true, this);
            loginAction.setUserAndPwd(userName, passwd);
            loginAction.login();
        }

    }

    private void normalLogin() {
        LoginHelper.createNormalLoginDialog(activity).show();
    }

    @Override
    public void loginSuccess() {
        dismiss();
        callbackSuccess();
    }

    @Override
    public void loginFailed(int code, String msg) {

        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }
        dismiss();
        normalLogin();

    }

}
