/*
 * Enables visitor mode, opens the login dialog and presses its guest button. The test then looks
 * up the account the server made from the name the listener heard.
 */
package com.weldeno.moduel.login;

import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.auth.AuthTipGuestDialog;
import com.weldeno.utils.SpUtil;

import org.junit.Test;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Guest login: the server makes a guest account for the device and the SDK keeps its credentials. */
public class GuestLoginTest extends SdkTestBase {

    @Test
    public void guestLoginMakesAGuestAccountForTheDevice() throws Exception {
        // With visitor_mode "1" the login dialog shows the guest button pressed below.
        server.settings.put("visitor_mode", "1");
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_login_guest").performClick();

        await("login success", () -> heard.user != null);
        // Looks the account up by the name the listener received, so the check fails if the server
        // made no guest account.
        AccountEndpoints.Account guest = AccountEndpoints.store(server).account(heard.user[0]);
        assertTrue(guest.guest);
        assertEquals(guest.userId, heard.user[1]);
        // Shared preferences keep the guest's plain password, while the server holds its md5;
        // hashing the kept value must give the server's hash.
        assertEquals(heard.user[0], SpUtil.getString(app, "guest_user", ""));
        assertEquals(guest.passwd, StandInServer.md5(SpUtil.getString(app, "guest_pwd", "")));
        // A real-name tip for the guest follows a successful guest login.
        await("the guest's real-name tip", () -> latestDialog() instanceof AuthTipGuestDialog && latestDialog().isShowing());
    }
}
