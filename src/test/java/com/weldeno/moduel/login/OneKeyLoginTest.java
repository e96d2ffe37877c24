package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.utils.SpUtil;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class OneKeyLoginTest
extends SdkTestBase {
    private GameActivity startGameAndInit() {
        this.grantPermissions();
        SpUtil.putInt((Context)this.app, (String)"reg_protocol_version", (int)1000);
        ComponentController controller = Robolectric.buildActivity(GameActivity.class).create();
        final boolean[] finished = new boolean[]{false};
        WeldeNo.init((Activity)((Activity)controller.get()), (InitCallBack)new InitCallBack(){

            public void initFinished(boolean needUpdate) {
                finished[0] = true;
            }

            public void updateDialogClosed() {
            }

            public void exit() {
            }
        });
        ((ActivityController)controller).start().resume();
        OneKeyLoginTest.await("initFinished", () -> finished[0]);
        return (GameActivity)controller.get();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button)view).getText().toString())) {
            return (Button)view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
                Button found = OneKeyLoginTest.button(((ViewGroup)view).getChildAt(i), text);
                if (found == null) continue;
                return found;
            }
        }
        return null;
    }

    @Test
    public void oneKeyLoginWithTheSimsNumber() throws Exception {
        Shadows.shadowOf((TelephonyManager)this.app.getSystemService("phone")).setLine1Number("13800000003");
        this.server.settings.put("login_method", 2);
        GameActivity game = this.startGameAndInit();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        OneKeyLoginTest.await("the one-key auth page", () -> OneKeyLoginTest.latestDialog() != null && OneKeyLoginTest.latestDialog().isShowing() && OneKeyLoginTest.button(OneKeyLoginTest.latestDialog().getWindow().getDecorView(), "一键登录") != null);
        Dialog page = OneKeyLoginTest.latestDialog();
        OneKeyLoginTest.button(page.getWindow().getDecorView(), "一键登录").performClick();
        OneKeyLoginTest.await("login success", () -> heard.user != null);
        Assert.assertEquals("13800000003", heard.user[0]);
        Assert.assertNotNull(((StandInServer.Call)this.server.calls("flash/login").get(0)).get("token"));
    }
}
