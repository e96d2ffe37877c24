package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.login.PwdErrorDialog;
import com.weldeno.moduel.login.VerifyCodeDialog;
import com.weldeno.ui.widget.VerifyCode;
import java.lang.reflect.Field;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class PasswordLoginTest
extends SdkTestBase {
    private LoginDialog openAccountLogin(Accounts.Heard heard) {
        GameActivity game = this.initSdk();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        PasswordLoginTest.await("the login dialog", () -> PasswordLoginTest.latestDialog() instanceof LoginDialog && PasswordLoginTest.latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog)PasswordLoginTest.latestDialog();
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        Assert.assertEquals(BaseLoginDialog.LoginType.NORMAL, dialog.loginType);
        return dialog;
    }

    private static void submit(LoginDialog dialog, String name, String password) {
        ((EditText)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).setText(name);
        ((EditText)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).setText(password);
        PasswordLoginTest.settle(900L);
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_entergame")).performClick();
    }

    @Test
    public void accountAndPasswordLoginStoresTheUser() throws Exception {
        AccountEndpoints.Account account = AccountEndpoints.store((StandInServer)this.server).create("player01", StandInServer.md5((String)"secret1"), null);
        Accounts.Heard heard = new Accounts.Heard();
        LoginDialog dialog = this.openAccountLogin(heard);
        PasswordLoginTest.submit(dialog, "player01", "secret1");
        PasswordLoginTest.await("login success", () -> heard.user != null);
        Assert.assertEquals("player01", heard.user[0]);
        Assert.assertEquals(account.userId, heard.user[1]);
        Assert.assertEquals(account.token, heard.user[2]);
        Assert.assertEquals("1", ((StandInServer.Call)this.server.calls("login/normalLogin").get(0)).get("ut"));
        UserInfo stored = UserDBHelper.getUser((Context)this.app, (String)"player01");
        Assert.assertEquals(StandInServer.md5((String)"secret1"), stored.passwd);
        Assert.assertTrue(!dialog.isShowing());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequestAndWrongPasswordsLeadToTheResetOffer() throws Exception {
        AccountEndpoints.store((StandInServer)this.server).create("player02", StandInServer.md5((String)"secret2"), null);
        GameActivity game = this.initSdk();
        LoginDialog dialog = (LoginDialog)LoginHelper.createNormalLoginDialog((Activity)game);
        dialog.show();
        SdkParams.getInstance().setPwdIntensityOpened(true);
        PasswordLoginTest.submit(dialog, "player02", "");
        Assert.assertEquals("密码不能为空", Accounts.toast());
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        Assert.assertEquals(BaseLoginDialog.LoginType.REGISTER, dialog.loginType);
        PasswordLoginTest.submit(dialog, "abc", "secret2");
        Assert.assertEquals("用户名需要输入5-12位", Accounts.toast());
        PasswordLoginTest.submit(dialog, "player09", "pass word");
        Assert.assertEquals("密码格式仅支持数字、大小写字母及指定特殊字符(\".\"和\"_\")", Accounts.toast());
        Assert.assertTrue(this.server.calls("register/normalReg").isEmpty());
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        for (int i = 0; i < 2; ++i) {
            PasswordLoginTest.submit(dialog, "player02", "wrong" + i);
            int sent = i + 1;
            PasswordLoginTest.await("refusal", () -> this.server.calls("login/normalLogin").size() == sent && "密码错误".equals(Accounts.toast()));
        }
        PasswordLoginTest.submit(dialog, "player02", "wrong2");
        PasswordLoginTest.await("the reset offer", () -> PasswordLoginTest.latestDialog() instanceof PwdErrorDialog && PasswordLoginTest.latestDialog().isShowing());
        Assert.assertEquals("您的账号输入错误密码次数过多,请找回密码或稍后再试", ((TextView)PasswordLoginTest.view(PasswordLoginTest.latestDialog(), "tv_msg")).getText().toString());
        ((View)PasswordLoginTest.view(PasswordLoginTest.latestDialog(), "btn_cancel")).performClick();
        PasswordLoginTest.submit(dialog, "player02", "secret2");
        Assert.assertTrue(PasswordLoginTest.latestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog captcha = (VerifyCodeDialog)PasswordLoginTest.latestDialog();
        ((EditText)PasswordLoginTest.view((Dialog)captcha, "edittext")).setText("????");
        ((View)PasswordLoginTest.view((Dialog)captcha, "btn_ok")).performClick();
        Assert.assertEquals("验证码错误", Accounts.toast());
        Assert.assertEquals(3L, this.server.calls("login/normalLogin").size());
        Field code = VerifyCode.class.getDeclaredField("code");
        code.setAccessible(true);
        ((EditText)PasswordLoginTest.view((Dialog)captcha, "edittext")).setText((String)code.get(PasswordLoginTest.view((Dialog)captcha, "view_code")));
        PasswordLoginTest.settle(900L);
        ((View)PasswordLoginTest.view((Dialog)captcha, "btn_ok")).performClick();
        PasswordLoginTest.await("login success", () -> !dialog.isShowing());
        Assert.assertEquals("player02", GameParams.getInstance().getUserName());
    }
}
