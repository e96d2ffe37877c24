/*
 * With no plan setting and nothing remembered, login opens the registration form prefilled with a
 * generated name starting "wd" and a password of at least six characters. Entering the game shows
 * a dialog to save these credentials, and the listener hears nothing until its OK saves a
 * screenshot. The server account then holds md5 of the generated password. After a switch-account,
 * the next login succeeds and offers to replace the generated password. Entering a matching pair
 * updates both the server account and the local row.
 */
package com.weldeno.moduel.login;

import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.ui.widget.CHAlertDialog;

import org.junit.Test;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends SdkTestBase {

    @Test
    public void registrationSavesTheCredentialsThenOffersToResetTheDefaultPassword() throws Exception {
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the registration dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog) latestDialog();
        assertEquals(BaseLoginDialog.LoginType.REGISTER, dialog.loginType);
        String name = ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString();
        String password = ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).getText().toString();
        assertTrue(name.startsWith("wd") && password.length() >= 6);
        view(dialog, "ch_dialog_login_entergame").performClick();

        await("the save-credentials dialog", () -> latestDialog() instanceof SavePwdDialog && latestDialog().isShowing());
        assertEquals(name, ((TextView) view(latestDialog(), "ch_dialog_save_edit_account")).getText().toString());
        assertEquals(password, ((TextView) view(latestDialog(), "ch_dialog_save_edit_pwd")).getText().toString());
        // The login is not reported while the save-credentials dialog is open.
        assertNull(heard.user);
        view(latestDialog(), "ch_dialog_alert_ok").performClick();
        await("login success after the screenshot", () -> heard.user != null);
        // Pressing OK saves a screenshot, which is reported by a toast, and then completes the
        // login.
        assertTrue(Accounts.toast().startsWith("截图已保存"));
        AccountEndpoints.Account account = AccountEndpoints.store(server).account(name);
        assertEquals(StandInServer.md5(password), account.passwd);
        assertEquals(account.userId, heard.user[1]);

        // the next account login of this player offers to replace the generated password
        boolean[] finished = {false};
        WeldeNo.onSwitchAccount(game, () -> finished[0] = true);
        await("switch finished", () -> finished[0]);
        // Waits out the interval in which a repeated login call is dropped, so the next call is
        // handled.
        settle(3000);
        Accounts.Heard again = new Accounts.Heard();
        WeldeNo.login(game, again, true, true);
        // The prompt comes after the login itself has been reported.
        await("the reset prompt", () -> again.user != null && latestDialog() instanceof CHAlertDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_alert_ok").performClick();
        assertTrue(latestDialog() instanceof RegisterAlertDialog);
        ((EditText) view(latestDialog(), "ch_register_alert_edit1")).setText("newpass1");
        ((EditText) view(latestDialog(), "ch_register_alert_edit2")).setText("newpass1");
        view(latestDialog(), "ch_dialog_alert_ok").performClick();
        await("the password changed", () -> "修改成功".equals(Accounts.toast()));
        // The server now holds md5 of the new password, and the local row is updated to the same
        // hash.
        assertEquals(StandInServer.md5("newpass1"), account.passwd);
        assertEquals(account.passwd, UserDBHelper.getUser(app, name).passwd);
    }
}
