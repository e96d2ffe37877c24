package com.weldeno.moduel.login;

import android.app.Activity;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import java.util.ArrayList;
import org.junit.Assert;
import org.junit.Test;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class SwitchAccountTest
extends SdkTestBase {
    @Test
    public void switchAccountClearsTheSessionReloadsTheAccountsThenRunsTheWaitingLogin() throws Exception {
        GameActivity game = this.initSdk();
        String[] user = Accounts.login(this, game);
        SwitchAccountTest.settle(3000L);
        ArrayList heard = new ArrayList();
        Accounts.Heard login = new Accounts.Heard();
        WeldeNo.onSwitchAccount((Activity)game, () -> heard.add("finish, dialog " + SwitchAccountTest.latestDialog().getClass().getSimpleName()));
        Assert.assertNull(GameParams.getInstance().getUserId());
        WeldeNo.login((Activity)game, (LoginCallBack)login, (boolean)true, (boolean)true);
        Assert.assertTrue(heard.isEmpty());
        SwitchAccountTest.await("switch finished", () -> !heard.isEmpty());
        Assert.assertEquals("finish, dialog AutoLoginDialog", heard.get(0));
        SwitchAccountTest.await("the waiting login's success", () -> login.user != null);
        Assert.assertEquals(user[0], login.user[0]);
        Assert.assertEquals(user[1], login.user[1]);
    }
}
