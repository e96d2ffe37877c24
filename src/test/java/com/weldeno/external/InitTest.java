/*
 * Exercises SDK initialization against the base class's server: the agreement dialog, the
 * permission tip and system request, the sdk/init post and the calls that follow it, plus
 * setConfig and the splash activity. Each test records InitCallBack events as strings in heard,
 * then waits on those strings or on the server's recorded calls. The first test asserts that no
 * sdk/init call is made before the permission result is delivered, so init reaches the server only
 * after that step.
 */
package com.weldeno.external;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.weldeno.api.Config;
import com.weldeno.api.InitCallBack;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.init.RegProtocolDialog;
import com.weldeno.ui.act.SplashActivity;
import com.weldeno.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeldeNo.init: the user agreement, the permission request, sdk/init; setConfig; the splash screen. */
public class InitTest extends SdkTestBase {
    /**
     * Holds callback events as text, for example "initFinished false". It is cleared before a
     * second init, so a wait cannot match the first run's event.
     */
    private final List<String> heard = new ArrayList<>();

    private InitCallBack recorder() {
        return new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                heard.add("initFinished " + needUpdate);
            }

            @Override
            public void updateDialogClosed() {
                heard.add("updateDialogClosed");
            }

            @Override
            public void exit() {
                heard.add("exit");
            }
        };
    }

    @Test
    public void firstInitShowsAgreementAsksPermissionsAndPostsInit() {
        GameActivity game = startGame();
        WeldeNo.init(game, recorder());
        await("agreement dialog", () -> latestDialog() instanceof RegProtocolDialog && latestDialog().isShowing());
        Dialog agreement = latestDialog();
        // Accepting the agreement is what moves init on to the permission tip.
        view(agreement, "ch_dialog_btn_ok").performClick();
        await("permission tip", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Even the tip's negative button leads on to the system request, which the shadow keeps as
        // the last requested permission.
        await("the system permission request", () -> shadowOf(game).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
        assertTrue(server.calls("sdk/init").isEmpty());
        // Robolectric never answers a permission request itself. The test therefore grants the
        // permissions in the shadow app and then delivers the result to the activity by hand, with
        // one GRANTED entry for each requested permission.
        grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        await("initFinished", () -> heard.contains("initFinished false"));
        assertEquals(1, server.calls("sdk/init").size());
        // The g field carries the app id as a decimal string.
        assertEquals(String.valueOf(APP_ID), server.calls("sdk/init").get(0).get("g"));
        await("device activation", () -> server.calls("stat/deviceActive").size() == 1);
        await("remote config", () -> server.calls("sdk/pushInit").size() == 1);

        // A second init shows no dialog and posts sdk/init again.
        heard.clear();
        Dialog before = latestDialog();
        WeldeNo.init(game, recorder());
        await("second initFinished", () -> heard.contains("initFinished false"));
        // The latest dialog is the same one as before the second init, so that init opened no new
        // dialog.
        assertSame(before, latestDialog());
        assertFalse(agreement.isShowing());
        assertEquals(2, server.calls("sdk/init").size());
    }

    @Test
    public void storageAskedBeforeWithThePhoneHeldStillFinishesInit() {
        // Phone state is already granted and an agreement version is already stored, so the test
        // expects init to finish without any dialog being clicked.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        SpUtil.putInt(app, "reg_protocol_version", 1000);
        // Storage is marked as already asked, which is the case this test covers. The finally
        // block clears the mark so that later tests start unasked.
        WeldeNo.setPermissionRequested("android.permission.WRITE_EXTERNAL_STORAGE", true);
        try {
            WeldeNo.init(startGame(), recorder());
            // nothing is left to ask for: no tip and no system request, init goes on
            await("initFinished", () -> heard.contains("initFinished false"));
            assertEquals(1, server.calls("sdk/init").size());
        } finally {
            WeldeNo.setPermissionRequested("android.permission.WRITE_EXTERNAL_STORAGE", false);
        }
    }

    @Test
    public void setConfigDecidesTheFloatBall() {
        assertTrue(SdkLifeCycle.getInstance().showFloatBall());
        Config config = new Config();
        config.hideFloatBall = true;
        WeldeNo.setConfig(config);
        assertFalse(SdkLifeCycle.getInstance().showFloatBall());
        config.hideFloatBall = false;
        // The SDK reads the config object itself: changing the field on the same instance after
        // setConfig turns the ball back on without another setConfig call.
        assertTrue(SdkLifeCycle.getInstance().showFloatBall());
    }

    @Test
    public void splashShowsTheImageRunsInitAndCloses() {
        grantPermissions();
        GameActivity game = startGame();
        SplashActivity.lauch(game);
        // The splash is started from the game activity. Its intent is taken from the game's shadow
        // and used to build the splash activity by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.weldeno.activiy.PortraitActivity", started.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, view(splash, "layout_img").getVisibility());
        await("agreement dialog", () -> latestDialog() instanceof RegProtocolDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_btn_ok").performClick();
        // The splash finishes only once the agreement is accepted and init has run. The single
        // sdk/init call shows that init ran once.
        await("splash closes after init", () -> splash.isFinishing());
        assertEquals(1, server.calls("sdk/init").size());
    }
}
