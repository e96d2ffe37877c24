package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.login.LoginCodeDialog;
import com.weldeno.moduel.login.LoginDialog;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class PhoneLoginTest
extends SdkTestBase {
    @Test
    public void phoneNumberAndSmsCodeLogIn() throws Exception {
        this.server.settings.put("login_method", 3);
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        PhoneLoginTest.await("the phone login dialog", () -> PhoneLoginTest.latestDialog() instanceof LoginDialog && PhoneLoginTest.latestDialog().isShowing());
        LoginDialog phoneDialog = (LoginDialog)PhoneLoginTest.latestDialog();
        ((EditText)PhoneLoginTest.view((Dialog)phoneDialog, "ch_dialog_login_edit_user")).setText("13800000001");
        ((View)PhoneLoginTest.view((Dialog)phoneDialog, "ch_dialog_login_entergame")).performClick();
        PhoneLoginTest.await("the code dialog", () -> PhoneLoginTest.latestDialog() instanceof LoginCodeDialog && PhoneLoginTest.latestDialog().isShowing());
        LoginCodeDialog codeDialog = (LoginCodeDialog)PhoneLoginTest.latestDialog();
        Assert.assertEquals("短信验证码已发送至13800000001", ((TextView)PhoneLoginTest.view((Dialog)codeDialog, "viewDes")).getText().toString());
        Assert.assertTrue(((TextView)PhoneLoginTest.view((Dialog)codeDialog, "viewTime")).getText().toString().endsWith("s"));
        String code = AccountEndpoints.store((StandInServer)this.server).lastSmsCode("13800000001");
        Assert.assertEquals("13800000001", ((StandInServer.Call)this.server.calls("register/authCode").get(0)).get("un"));
        EditText input = (EditText)PhoneLoginTest.view((Dialog)codeDialog, "edit_text_view");
        input.setText(code.equals("1234") ? "4321" : "1234");
        PhoneLoginTest.await("the wrong code refused", () -> "验证码错误".equals(Accounts.toast()));
        Assert.assertTrue(codeDialog.isShowing());
        input.setText(code);
        PhoneLoginTest.await("login success", () -> heard.user != null);
        Assert.assertEquals("13800000001", heard.user[0]);
        Assert.assertFalse(codeDialog.isShowing() || phoneDialog.isShowing());
        String sentUnder = ((StandInServer.Call)this.server.calls("register/verifyCode").get(1)).get("ui");
        Assert.assertTrue(sentUnder.startsWith("sms"));
        Assert.assertEquals(sentUnder, ((StandInServer.Call)this.server.calls("register/verifyCode").get(0)).get("ui"));
        Assert.assertEquals("13800000001", AccountEndpoints.store((StandInServer)this.server).account((String)"13800000001").phone);
        Assert.assertNull(GameParams.getInstance().getProperty("phone_register_user_id"));
    }
}
