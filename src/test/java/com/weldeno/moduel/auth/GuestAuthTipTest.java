/*
 * Follows a guest login with visitor_mode at "1". The guest button on the login dialog leads to
 * the guest's real-name tip, and the tip's cancel button opens the guest real-name form.
 * Submitting a 25-year-old's ID posts smrz/identity with scene 21 for the logged-in user, then
 * opens the save-credentials dialog.
 */
package com.weldeno.moduel.auth;

import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.utils.SpUtil;

import org.junit.Test;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;

/** A guest's real-name tip: it leads to the real-name form, then to the save-credentials dialog. */
public class GuestAuthTipTest extends SdkTestBase {

    @Test
    public void guestRealNameTipOpensTheFormAndOffersTheCredentials() {
        server.settings.put("visitor_mode", "1");
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the login dialog", () -> AuthTests.shown(LoginDialog.class) != null);
        view(AuthTests.shown(LoginDialog.class), "ch_dialog_login_guest").performClick();
        await("the guest's real-name tip", () -> AuthTests.shown(AuthTipGuestDialog.class) != null);
        // Here it is the tip's cancel button, not its ok button, that opens the form.
        view(AuthTests.shown(AuthTipGuestDialog.class), "ch_dialog_auth_cancel").performClick();

        await("the guest real-name form", () -> AuthTests.shown(AuthGuestDialog.class) != null);
        AuthGuestDialog form = AuthTests.shown(AuthGuestDialog.class);
        AuthTests.fill(form, "赵六", AuthTests.idNumber(25));
        view(form, "ch_dialog_auth_ok").performClick();
        await("the save-credentials dialog", () -> AuthTests.shown(SavePwdDialog.class) != null);
        assertEquals("21", server.calls("smrz/identity").get(0).get("scene"));
        // heard.user[1] is the user id the login reported, and the identity call must carry the
        // same id as ui.
        assertEquals(heard.user[1], server.calls("smrz/identity").get(0).get("ui"));
        SavePwdDialog save = AuthTests.shown(SavePwdDialog.class);
        // The save dialog's password field must show the guest password the SDK stored in
        // preferences under guest_pwd.
        assertEquals(SpUtil.getString(app, "guest_pwd", ""),
                ((TextView) view(save, "ch_dialog_save_edit_pwd")).getText().toString());
    }
}
