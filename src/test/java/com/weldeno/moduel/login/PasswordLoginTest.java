/*
 * Decompiled with CFR 0.152.
 */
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
        Assert.assertEquals("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Accounts.toast());
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        Assert.assertEquals(BaseLoginDialog.LoginType.REGISTER, dialog.loginType);
        PasswordLoginTest.submit(dialog, "abc", "secret2");
        Assert.assertEquals("\u7528\u6237\u540d\u9700\u8981\u8f93\u51655-12\u4f4d", Accounts.toast());
        PasswordLoginTest.submit(dialog, "player09", "pass word");
        Assert.assertEquals("\u5bc6\u7801\u683c\u5f0f\u4ec5\u652f\u6301\u6570\u5b57\u3001\u5927\u5c0f\u5199\u5b57\u6bcd\u53ca\u6307\u5b9a\u7279\u6b8a\u5b57\u7b26(\".\"\u548c\"_\")", Accounts.toast());
        Assert.assertTrue(this.server.calls("register/normalReg").isEmpty());
        ((View)PasswordLoginTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        for (int i = 0; i < 2; ++i) {
            PasswordLoginTest.submit(dialog, "player02", "wrong" + i);
            int sent = i + 1;
            PasswordLoginTest.await("refusal", () -> this.server.calls("login/normalLogin").size() == sent && "\u5bc6\u7801\u9519\u8bef".equals(Accounts.toast()));
        }
        PasswordLoginTest.submit(dialog, "player02", "wrong2");
        PasswordLoginTest.await("the reset offer", () -> PasswordLoginTest.latestDialog() instanceof PwdErrorDialog && PasswordLoginTest.latestDialog().isShowing());
        Assert.assertEquals("\u60a8\u7684\u8d26\u53f7\u8f93\u5165\u9519\u8bef\u5bc6\u7801\u6b21\u6570\u8fc7\u591a,\u8bf7\u627e\u56de\u5bc6\u7801\u6216\u7a0d\u540e\u518d\u8bd5", ((TextView)PasswordLoginTest.view(PasswordLoginTest.latestDialog(), "tv_msg")).getText().toString());
        ((View)PasswordLoginTest.view(PasswordLoginTest.latestDialog(), "btn_cancel")).performClick();
        PasswordLoginTest.submit(dialog, "player02", "secret2");
        Assert.assertTrue(PasswordLoginTest.latestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog captcha = (VerifyCodeDialog)PasswordLoginTest.latestDialog();
        ((EditText)PasswordLoginTest.view((Dialog)captcha, "edittext")).setText("????");
        ((View)PasswordLoginTest.view((Dialog)captcha, "btn_ok")).performClick();
        Assert.assertEquals("\u9a8c\u8bc1\u7801\u9519\u8bef", Accounts.toast());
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
