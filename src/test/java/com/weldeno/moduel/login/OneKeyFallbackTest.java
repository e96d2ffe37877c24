package com.weldeno.moduel.login;

import android.app.Activity;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginDialog;
import org.junit.Assert;
import org.junit.Test;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class OneKeyFallbackTest
extends SdkTestBase {
    @Test
    public void withoutASimNumberOneKeyLoginFallsBackToThePhoneDialog() throws Exception {
        this.server.settings.put("login_method", 2);
        this.server.settings.put("login_method2", 3);
        GameActivity game = this.initSdk();
        WeldeNo.login((Activity)game, (LoginCallBack)new Accounts.Heard(), (boolean)true, (boolean)true);
        OneKeyFallbackTest.await("the phone login dialog", () -> OneKeyFallbackTest.latestDialog() instanceof LoginDialog && OneKeyFallbackTest.latestDialog().isShowing());
        Assert.assertEquals(BaseLoginDialog.LoginType.PHONE, ((LoginDialog)OneKeyFallbackTest.latestDialog()).loginType);
        Assert.assertTrue(this.server.calls("flash/login").isEmpty());
    }
}
