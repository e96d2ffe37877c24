/*
 * Tests the real-name check that interrupts registration when auth_login and show_auth_tip are
 * both 1. register() is shared with LoginAuthWebTest: it starts login, ticks the dialog's check
 * box and presses enter game, which leaves the login waiting. The test then takes the form through
 * an empty submission, a refused ID and an accepted adult ID. Only after that does the login
 * complete.
 */
package com.weldeno.moduel.auth;

import android.app.Dialog;
import android.widget.CheckBox;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.SavePwdDialog;

import org.junit.Test;

import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginAuthTest extends SdkTestBase {

    /** Registers from the login dialog; the login answer asks for the real name. */
    static Accounts.Heard register(GameActivity game) {
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the registration dialog", () -> AuthTests.shown(LoginDialog.class) != null);
        Dialog dialog = AuthTests.shown(LoginDialog.class);
        ((CheckBox) view(dialog, "ch_dialog_login_cbx")).setChecked(true);
        view(dialog, "ch_dialog_login_entergame").performClick();
        return heard;
    }

    @Test
    public void realNameCheckDuringLoginLetsTheLoginGoOn() {
        server.settings.put("auth_login", 1);
        server.settings.put("show_auth_tip", 1);
        GameActivity game = initSdk();
        Accounts.Heard heard = register(game);
        await("the real-name form", () -> AuthTests.shown(AuthSFZDialog.class) != null);
        AuthSFZDialog form = AuthTests.shown(AuthSFZDialog.class);

        view(form, "ch_dialog_auth_ok").performClick();
        // The empty form is refused with a toast straight away and posts nothing. The count of two
        // identity calls at the end depends on this.
        assertEquals("输入不能为空", Accounts.toast());
        AuthTests.fill(form, "张三", "110101199013401234");
        view(form, "ch_dialog_auth_ok").performClick();
        // The malformed number is refused asynchronously, so the test awaits the toast. The form
        // stays open and login has still reported no user.
        await("the refusal", () -> "身份证号码有误".equals(Accounts.toast()));
        assertTrue(form.isShowing());
        assertNull(heard.user);

        AuthTests.fill(form, "张三", AuthTests.idNumber(30));
        view(form, "ch_dialog_auth_ok").performClick();
        await("the save-credentials dialog", () -> AuthTests.shown(SavePwdDialog.class) != null);
        // Cancelling the save-credentials dialog is what lets the waiting login finish.
        view(AuthTests.shown(SavePwdDialog.class), "ch_dialog_alert_cancel").performClick();
        await("login success", () -> heard.user != null);

        // There are two calls, one for the refused number and one for the accepted number; index 1
        // is the accepted one.
        assertEquals(2, server.calls("smrz/identity").size());
        StandInServer.Call call = server.calls("smrz/identity").get(1);
        assertEquals("1", call.get("scene"));
        assertEquals(heard.user[1], call.get("ui"));
        assertEquals("张三", call.get("rln"));
        LoginAuthData auth = GameParams.getInstance().getLoginAuthData();
        assertTrue(auth.authState);
        // For this adult, isUnderAge is 2; the minors in the other auth tests get 1.
        assertEquals(2, auth.isUnderAge);
    }
}
