/*
 * Checks how login picks its first dialog and how it treats repeated calls. The first test goes
 * through WeldeNo.login: plan 3 opens the phone form, and a second call 100 ms later opens nothing
 * and never reaches its listener. After a login and a 3-second wait, a third call hands the live
 * session to its listener at once. The second test sets SdkParams and GameParams directly and
 * calls LoginHelper.doLogin. A stored user list beats plan 3 and opens the password form, and plan
 * 1 on a device that cannot send SMS falls back to registration.
 */
package com.weldeno.moduel.login;

import android.widget.EditText;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;

import org.junit.Test;

import java.util.Collections;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginRoutingTest extends SdkTestBase {

    @Test
    public void loginFollowsThePlanDropsAQuickSecondCallAndReturnsTheLiveSession() throws Exception {
        server.settings.put("login_method", 3);
        AccountEndpoints.store(server).create("player01", StandInServer.md5("secret1"), null);
        GameActivity game = initSdk();

        Accounts.Heard first = new Accounts.Heard();
        WeldeNo.login(game, first, true, true);
        await("the phone login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog) latestDialog();
        // The plan read from the server makes the first dialog the phone form.
        assertEquals(BaseLoginDialog.LoginType.PHONE, dialog.loginType);

        Accounts.Heard second = new Accounts.Heard();
        WeldeNo.login(game, second, true, true);
        settle(100);
        // The quick second call opens nothing new: the same dialog is still the latest.
        assertSame(dialog, latestDialog());

        view(dialog, "ch_dialog_login_back").performClick();
        // The back button turns the phone form into the account-and-password form.
        assertEquals(BaseLoginDialog.LoginType.NORMAL, dialog.loginType);
        ((EditText) view(dialog, "ch_dialog_login_edit_user")).setText("player01");
        ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).setText("secret1");
        view(dialog, "ch_dialog_login_entergame").performClick();
        await("login success", () -> first.user != null);
        assertEquals("player01", first.user[0]);

        settle(3000);
        Accounts.Heard third = new Accounts.Heard();
        WeldeNo.login(game, third, true, true);
        // No wait is needed: the third listener already holds the same user array as the first, so
        // the session is delivered during the call.
        assertArrayEquals(first.user, third.user);
        // The dropped second call never reaches its listener, even after the login.
        assertNull(second.user);
    }

    @Test
    public void aStoredAccountWinsOverThePlanAndAnUnmetPlanFallsToRegistration() throws Exception {
        GameActivity game = initSdk();
        UserInfo stored = new UserInfo();
        stored.userName = "player01";
        SdkParams.getInstance().setLoginType(3);
        GameParams.getInstance().saveUserList(Collections.singletonList(stored));
        // Runs the routing directly, with the second argument false here and true in the next
        // case.
        LoginHelper.doLogin(game, false);
        assertTrue(latestDialog() instanceof LoginDialog);
        assertEquals(BaseLoginDialog.LoginType.NORMAL, ((LoginDialog) latestDialog()).loginType);
        latestDialog().dismiss();

        // type 1 (SMS) on a device that cannot send SMS
        SdkParams.getInstance().setLoginType(1);
        // Null clears the stored list, so only the plan decides the next dialog.
        GameParams.getInstance().saveUserList(null);
        LoginHelper.doLogin(game, true);
        assertTrue(latestDialog() instanceof LoginDialog);
        assertEquals(BaseLoginDialog.LoginType.REGISTER, ((LoginDialog) latestDialog()).loginType);
    }
}
