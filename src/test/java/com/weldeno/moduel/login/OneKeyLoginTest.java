package com.weldeno.moduel.login;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OneKeyLoginTest extends SdkTestBase {

    /**
     * A returning player's launch: init from the game's onCreate (agreement accepted, permissions granted, the
     * device id fetch of the first launch done), so the one-key SDK is set up before the game activity resumes.
     */
    private GameActivity startGameAndInit() {
        grantPermissions();
        SpUtil.putInt(app, "reg_protocol_version", 1000);
        DataStorage.saveOaidLoad(app, "1");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        boolean[] finished = {false};
        WeldeNo.init(controller.get(), new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                finished[0] = true;
            }

            @Override
            public void updateDialogClosed() {
            }

            @Override
            public void exit() {
            }
        });
        controller.start().resume();
        await("initFinished", () -> finished[0]);
        return controller.get();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void oneKeyLoginWithTheSimsNumber() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000003");
        server.settings.put("login_method", 2);
        GameActivity game = startGameAndInit();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);

        await("the one-key auth page", () -> latestDialog() != null && latestDialog().isShowing()
                && button(latestDialog().getWindow().getDecorView(), "一键登录") != null);
        Dialog page = latestDialog();
        button(page.getWindow().getDecorView(), "一键登录").performClick();
        await("login success", () -> heard.user != null);
        assertEquals("13800000003", heard.user[0]);
        assertNotNull(server.calls("flash/login").get(0).get("token"));
    }
}
