package com.weldeno.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.weldeno.api.Config;
import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.init.RegProtocolDialog;
import com.weldeno.ui.act.SplashActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import standin.server.StandInServer;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class InitTest
extends SdkTestBase {
    private final List<String> heard = new ArrayList<String>();

    private InitCallBack recorder() {
        return new InitCallBack(){

            public void initFinished(boolean needUpdate) {
                InitTest.this.heard.add("initFinished " + needUpdate);
            }

            public void updateDialogClosed() {
                InitTest.this.heard.add("updateDialogClosed");
            }

            public void exit() {
                InitTest.this.heard.add("exit");
            }
        };
    }

    @Test
    public void firstInitShowsAgreementAsksPermissionsAndPostsInit() {
        GameActivity game = this.startGame();
        WeldeNo.init((Activity)game, (InitCallBack)this.recorder());
        InitTest.await("agreement dialog", () -> InitTest.latestDialog() instanceof RegProtocolDialog && InitTest.latestDialog().isShowing());
        Dialog agreement = InitTest.latestDialog();
        Object ok = InitTest.view(agreement, "ch_dialog_btn_ok");
        ((View)ok).performClick();
        InitTest.await("permission tip", () -> InitTest.latestDialog() instanceof AlertDialog && InitTest.latestDialog().isShowing());
        ((AlertDialog)InitTest.latestDialog()).getButton(-2).performClick();
        InitTest.await("the system permission request", () -> Shadows.shadowOf(game).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(game).getLastRequestedPermission();
        Assert.assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
        Assert.assertTrue(this.server.calls("sdk/init").isEmpty());
        this.grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, 0);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        InitTest.await("initFinished", () -> this.heard.contains("initFinished false"));
        Assert.assertEquals(1L, this.server.calls("sdk/init").size());
        Assert.assertEquals(String.valueOf(1001), ((StandInServer.Call)this.server.calls("sdk/init").get(0)).get("g"));
        InitTest.await("device activation", () -> this.server.calls("stat/deviceActive").size() == 1);
        InitTest.await("remote config", () -> this.server.calls("sdk/pushInit").size() == 1);
        this.heard.clear();
        Dialog before = InitTest.latestDialog();
        WeldeNo.init((Activity)game, (InitCallBack)this.recorder());
        InitTest.await("second initFinished", () -> this.heard.contains("initFinished false"));
        Assert.assertSame(before, InitTest.latestDialog());
        Assert.assertFalse(agreement.isShowing());
        Assert.assertEquals(2L, this.server.calls("sdk/init").size());
    }

    @Test
    public void setConfigDecidesTheFloatBall() {
        Assert.assertTrue(SdkLifeCycle.getInstance().showFloatBall());
        Config config = new Config();
        config.hideFloatBall = true;
        WeldeNo.setConfig((Config)config);
        Assert.assertFalse(SdkLifeCycle.getInstance().showFloatBall());
        config.hideFloatBall = false;
        Assert.assertTrue(SdkLifeCycle.getInstance().showFloatBall());
    }

    @Test
    public void splashShowsTheImageRunsInitAndCloses() {
        this.grantPermissions();
        GameActivity game = this.startGame();
        SplashActivity.lauch((Activity)game);
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        Assert.assertEquals("com.weldeno.activiy.PortraitActivity", started.getComponent().getClassName());
        SplashActivity splash = (SplashActivity)Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        Assert.assertEquals(0L, ((View)InitTest.view((Activity)splash, "layout_img")).getVisibility());
        InitTest.await("agreement dialog", () -> InitTest.latestDialog() instanceof RegProtocolDialog && InitTest.latestDialog().isShowing());
        ((View)InitTest.view(InitTest.latestDialog(), "ch_dialog_btn_ok")).performClick();
        InitTest.await("splash closes after init", () -> splash.isFinishing());
        Assert.assertEquals(1L, this.server.calls("sdk/init").size());
    }
}
