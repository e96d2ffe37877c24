/*
 * Checks the real-name prompt shown after login when the server settings put auth_login at 1 and
 * show_auth_tip at 2. The test checks the prompt's text and its cancel label, then submits a
 * 15-year-old's ID. The stored login auth data must then mark the player as verified and under
 * age.
 */
package com.weldeno.moduel.auth;

import android.widget.Button;
import android.widget.TextView;

import com.weldeno.internal.GameParams;

import org.junit.Test;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The real-name prompt after login (show_auth_tip 2): a minor's ID is accepted and the prompt closes. */
public class AfterLoginAuthTest extends SdkTestBase {

    @Test
    public void realNamePromptAfterLogin() {
        server.settings.put("auth_login", 1);
        server.settings.put("show_auth_tip", 2);
        GameActivity game = initSdk();
        Accounts.login(this, game);
        await("the real-name prompt", () -> AuthTests.shown(AuthSFZDialog.class) != null);
        AuthSFZDialog form = AuthTests.shown(AuthSFZDialog.class);
        assertTrue(((TextView) view(form, "ch_dialog_auth_content")).getText().toString().startsWith("您已获得1小时试玩体验"));
        assertEquals("稍后", ((Button) view(form, "ch_dialog_auth_cancel")).getText().toString());

        AuthTests.fill(form, "王芳", AuthTests.idNumber(15));
        view(form, "ch_dialog_auth_ok").performClick();
        await("the prompt closed", () -> !form.isShowing());
        // Scene 2 tags the identity call made from the after-login prompt; the other tests expect
        // 1 during login, 4 before payment, 11 from the gift guide and 21 for a guest.
        assertEquals("2", server.calls("smrz/identity").get(0).get("scene"));
        LoginAuthData auth = GameParams.getInstance().getLoginAuthData();
        assertTrue(auth.authState);
        // The 15-year-old is stored with isUnderAge 1; the adult tests expect 2.
        assertEquals(1, auth.isUnderAge);
        // Once the player is verified, the auth data no longer asks for the real name after login.
        assertFalse(auth.authAfterLogin());
    }
}
