package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.RegisterAlertDialog;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.ui.widget.CHAlertDialog;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class RegisterTest
extends SdkTestBase {
    @Test
    public void registrationSavesTheCredentialsThenOffersToResetTheDefaultPassword() throws Exception {
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        RegisterTest.await("the registration dialog", () -> RegisterTest.latestDialog() instanceof LoginDialog && RegisterTest.latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog)RegisterTest.latestDialog();
        Assert.assertEquals(BaseLoginDialog.LoginType.REGISTER, dialog.loginType);
        String name = ((EditText)RegisterTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).getText().toString();
        String password = ((EditText)RegisterTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).getText().toString();
        Assert.assertTrue(name.startsWith("wd") && password.length() >= 6);
        ((View)RegisterTest.view((Dialog)dialog, "ch_dialog_login_entergame")).performClick();
        RegisterTest.await("the save-credentials dialog", () -> RegisterTest.latestDialog() instanceof SavePwdDialog && RegisterTest.latestDialog().isShowing());
        Assert.assertEquals(name, ((TextView)RegisterTest.view(RegisterTest.latestDialog(), "ch_dialog_save_edit_account")).getText().toString());
        Assert.assertEquals(password, ((TextView)RegisterTest.view(RegisterTest.latestDialog(), "ch_dialog_save_edit_pwd")).getText().toString());
        Assert.assertNull(heard.user);
        ((View)RegisterTest.view(RegisterTest.latestDialog(), "ch_dialog_alert_ok")).performClick();
        RegisterTest.await("login success after the screenshot", () -> heard.user != null);
        Assert.assertTrue(Accounts.toast().startsWith("截图已保存") || Accounts.toast().startsWith("保存失败"));
        AccountEndpoints.Account account = AccountEndpoints.store((StandInServer)this.server).account(name);
        Assert.assertEquals(StandInServer.md5((String)password), account.passwd);
        Assert.assertEquals(account.userId, heard.user[1]);
        boolean[] finished = new boolean[]{false};
        WeldeNo.onSwitchAccount((Activity)game, () -> {
            finished[0] = true;
        });
        RegisterTest.await("switch finished", () -> finished[0]);
        RegisterTest.settle(3000L);
        Accounts.Heard again = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)again, (boolean)true, (boolean)true);
        RegisterTest.await("the reset prompt", () -> again.user != null && RegisterTest.latestDialog() instanceof CHAlertDialog && RegisterTest.latestDialog().isShowing());
        ((View)RegisterTest.view(RegisterTest.latestDialog(), "ch_dialog_alert_ok")).performClick();
        Assert.assertTrue(RegisterTest.latestDialog() instanceof RegisterAlertDialog);
        ((EditText)RegisterTest.view(RegisterTest.latestDialog(), "ch_register_alert_edit1")).setText("newpass1");
        ((EditText)RegisterTest.view(RegisterTest.latestDialog(), "ch_register_alert_edit2")).setText("newpass1");
        ((View)RegisterTest.view(RegisterTest.latestDialog(), "ch_dialog_alert_ok")).performClick();
        RegisterTest.await("the password changed", () -> "修改成功".equals(Accounts.toast()));
        Assert.assertEquals(StandInServer.md5((String)"newpass1"), account.passwd);
        Assert.assertEquals(account.passwd, UserDBHelper.getUser((Context)this.app, (String)name).passwd);
    }
}
