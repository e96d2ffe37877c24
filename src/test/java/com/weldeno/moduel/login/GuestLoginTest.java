package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.auth.AuthTipGuestDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.utils.SpUtil;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class GuestLoginTest
extends SdkTestBase {
    @Test
    public void guestLoginMakesAGuestAccountForTheDevice() throws Exception {
        this.server.settings.put("visitor_mode", "1");
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        GuestLoginTest.await("the login dialog", () -> GuestLoginTest.latestDialog() instanceof LoginDialog && GuestLoginTest.latestDialog().isShowing());
        ((View)GuestLoginTest.view(GuestLoginTest.latestDialog(), "ch_dialog_login_guest")).performClick();
        GuestLoginTest.await("login success", () -> heard.user != null);
        AccountEndpoints.Account guest = AccountEndpoints.store((StandInServer)this.server).account(heard.user[0]);
        Assert.assertTrue(guest.guest);
        Assert.assertEquals(guest.userId, heard.user[1]);
        Assert.assertEquals(heard.user[0], SpUtil.getString((Context)this.app, (String)"guest_user", (String)""));
        Assert.assertEquals(guest.passwd, StandInServer.md5((String)SpUtil.getString((Context)this.app, (String)"guest_pwd", (String)"")));
        GuestLoginTest.await("the guest's real-name tip", () -> GuestLoginTest.latestDialog() instanceof AuthTipGuestDialog && GuestLoginTest.latestDialog().isShowing());
    }
}
