package com.weldeno.moduel.login;

import android.app.Activity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.login.SmsLoginDialog;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class SmsRegisterTest
extends SdkTestBase {
    @Test
    public void registerByAnSmsTheDeviceSends() throws Exception {
        this.server.settings.put("login_method", 1);
        this.server.settings.put("notify_mobile", "10690001");
        Shadows.shadowOf(this.app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        Shadows.shadowOf((TelephonyManager)this.app.getSystemService("phone")).setSimState(5);
        Shadows.shadowOf(this.app).grantPermissions("android.permission.SEND_SMS");
        GameActivity game = this.initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        SmsRegisterTest.await("the sms login dialog", () -> SmsRegisterTest.latestDialog() instanceof SmsLoginDialog && SmsRegisterTest.latestDialog().isShowing());
        ((CheckBox)SmsRegisterTest.view(SmsRegisterTest.latestDialog(), "ch_user_protocol")).setChecked(true);
        ((View)SmsRegisterTest.view(SmsRegisterTest.latestDialog(), "ch_sms_login_btn")).performClick();
        ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        Assert.assertEquals("10690001", sms.getDestinationAddress());
        AccountEndpoints.store((StandInServer)this.server).receiveUpstreamSms("13800000004", sms.getText());
        sms.getSentIntent().send(-1);
        SmsRegisterTest.await("login success", () -> heard.user != null);
        Assert.assertEquals("13800000004", heard.user[0]);
        Assert.assertEquals(sms.getText(), ((StandInServer.Call)this.server.calls("register/msgFastReg").get(0)).get("mt"));
        Assert.assertTrue(AccountEndpoints.store((StandInServer)this.server).account("13800000004") != null);
    }
}
