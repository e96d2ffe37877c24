/*
 * Chooses one-key login (method 2) with phone login (method 3) as the second choice. No SIM number
 * is set, so the one-key path is skipped for the phone form and flash/login is never called.
 */
package com.weldeno.moduel.login;

import com.weldeno.external.WeldeNo;

import org.junit.Test;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One-key login without a SIM number falls back to the phone login dialog. */
public class OneKeyFallbackTest extends SdkTestBase {

    @Test
    public void withoutASimNumberOneKeyLoginFallsBackToThePhoneDialog() throws Exception {
        server.settings.put("login_method", 2);
        server.settings.put("login_method2", 3);
        GameActivity game = initSdk();
        WeldeNo.login(game, new Accounts.Heard(), true, true);
        await("the phone login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        assertEquals(BaseLoginDialog.LoginType.PHONE, ((LoginDialog) latestDialog()).loginType);
        assertTrue(server.calls("flash/login").isEmpty());
    }
}
