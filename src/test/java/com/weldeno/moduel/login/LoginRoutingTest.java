package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginHelper;
import java.util.Collections;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class LoginRoutingTest
extends SdkTestBase {
    @Test
    public void loginFollowsThePlanDropsAQuickSecondCallAndReturnsTheLiveSession() throws Exception {
        this.server.settings.put("login_method", 3);
        AccountEndpoints.store((StandInServer)this.server).create("player01", StandInServer.md5((String)"secret1"), null);
        GameActivity game = this.initSdk();
        Accounts.Heard first = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)first, (boolean)true, (boolean)true);
        LoginRoutingTest.await("the phone login dialog", () -> LoginRoutingTest.latestDialog() instanceof LoginDialog && LoginRoutingTest.latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog)LoginRoutingTest.latestDialog();
        Assert.assertEquals(BaseLoginDialog.LoginType.PHONE, dialog.loginType);
        Accounts.Heard second = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)second, (boolean)true, (boolean)true);
        LoginRoutingTest.settle(100L);
        Assert.assertSame(dialog, LoginRoutingTest.latestDialog());
        ((View)LoginRoutingTest.view((Dialog)dialog, "ch_dialog_login_back")).performClick();
        Assert.assertEquals(BaseLoginDialog.LoginType.NORMAL, dialog.loginType);
        ((EditText)LoginRoutingTest.view((Dialog)dialog, "ch_dialog_login_edit_user")).setText("player01");
        ((EditText)LoginRoutingTest.view((Dialog)dialog, "ch_dialog_login_edit_pwd")).setText("secret1");
        ((View)LoginRoutingTest.view((Dialog)dialog, "ch_dialog_login_entergame")).performClick();
        LoginRoutingTest.await("login success", () -> first.user != null);
        Assert.assertEquals("player01", first.user[0]);
        LoginRoutingTest.settle(3000L);
        Accounts.Heard third = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)third, (boolean)true, (boolean)true);
        Assert.assertArrayEquals(first.user, third.user);
        Assert.assertNull(second.user);
    }

    @Test
    public void aStoredAccountWinsOverThePlanAndAnUnmetPlanFallsToRegistration() throws Exception {
        GameActivity game = this.initSdk();
        UserInfo stored = new UserInfo();
        stored.userName = "player01";
        SdkParams.getInstance().setLoginType(3);
        GameParams.getInstance().saveUserList(Collections.singletonList(stored));
        LoginHelper.doLogin((Activity)game, (boolean)false);
        Assert.assertTrue(LoginRoutingTest.latestDialog() instanceof LoginDialog);
        Assert.assertEquals(BaseLoginDialog.LoginType.NORMAL, ((LoginDialog)LoginRoutingTest.latestDialog()).loginType);
        LoginRoutingTest.latestDialog().dismiss();
        SdkParams.getInstance().setLoginType(1);
        GameParams.getInstance().saveUserList(null);
        LoginHelper.doLogin((Activity)game, (boolean)true);
        Assert.assertTrue(LoginRoutingTest.latestDialog() instanceof LoginDialog);
        Assert.assertEquals(BaseLoginDialog.LoginType.REGISTER, ((LoginDialog)LoginRoutingTest.latestDialog()).loginType);
    }
}
