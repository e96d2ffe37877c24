/*
 * Tests the remembered-account path from start to finish. The account is created on the server and
 * saved in the local user database before initSdk, so the SDK finds it at start and logs in
 * automatically with the stored hash. After a switch-account, the auto-login dialog's change-user
 * button opens the password dialog prefilled with that account. The account is then deleted
 * through the drop-down, which empties the form. Typing the password again logs in and writes the
 * hash back to the database.
 */
package com.weldeno.moduel.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.plugin.RR;

import org.junit.Test;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoLoginTest extends SdkTestBase {

    @Test
    public void autoLoginWithTheRememberedAccountAndChangeAccountOpensTheLoginDialog() throws Exception {
        // The same hash goes into the server account and the remembered row, so the automatic
        // login can send it unchanged; the assertion on "pw" below checks that.
        String passwd = StandInServer.md5("secret1");
        AccountEndpoints.Account account = AccountEndpoints.store(server).create("player01", passwd, null);
        UserInfo remembered = new UserInfo();
        remembered.userName = "player01";
        remembered.passwd = passwd;
        UserDBHelper.addUser(app, remembered);
        GameActivity game = initSdk();

        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        // checked at once: its spinner keeps the looper busy, so waiting would only see it after the login
        assertTrue(latestDialog() instanceof AutoLoginDialog && latestDialog().isShowing());
        assertEquals("欢迎回来, player01", ((TextView) view(latestDialog(), "ch_dialog_username")).getText().toString());
        // The welcome dialog was checked before this wait. Once heard.user is set, its second
        // element holds the user id.
        await("auto login success", () -> heard.user != null);
        assertEquals(account.userId, heard.user[1]);
        assertEquals(passwd, server.calls("login/normalLogin").get(0).get("pw"));

        boolean[] finished = {false};
        // The callback is the only signal that the switch is over, so a one-element array stands
        // in for a local variable the lambda could not assign.
        WeldeNo.onSwitchAccount(game, () -> finished[0] = true);
        await("switch finished", () -> finished[0]);
        // Waits out the interval in which a repeated login call is dropped, as LoginRoutingTest
        // shows, so the next call is not ignored.
        settle(3000);
        Accounts.Heard again = new Accounts.Heard();
        WeldeNo.login(game, again, true, true);
        assertTrue(latestDialog() instanceof AutoLoginDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_change_user").performClick();
        assertTrue(latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        LoginDialog dialog = (LoginDialog) latestDialog();
        assertEquals("player01", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());
        // The password field shows a fixed mask, not the stored hash.
        assertEquals("###pwd###", ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).getText().toString());

        // the remembered accounts' drop-down can forget one
        view(dialog, "ch_dialog_login_operate").performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(RR.id.ch_pop_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player01", ((TextView) row.findViewById(RR.id.ch_list_username)).getText().toString());
        // This is the only remembered row, so deleting it removes the database entry, hides the
        // drop-down opener and clears the user field, as the next three assertions check.
        row.findViewById(RR.id.ch_list_delete).performClick();
        assertNull(UserDBHelper.getUser(app, "player01"));
        assertEquals(View.GONE, view(dialog, "ch_dialog_login_operate").getVisibility());
        assertEquals("", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());

        ((EditText) view(dialog, "ch_dialog_login_edit_user")).setText("player01");
        ((EditText) view(dialog, "ch_dialog_login_edit_pwd")).setText("secret1");
        view(dialog, "ch_dialog_login_entergame").performClick();
        await("login success", () -> again.user != null);
        assertEquals(account.userId, again.user[1]);
        // The typed password is hashed before it is stored, so the row holds md5 of "secret1"
        // again.
        assertEquals(passwd, UserDBHelper.getUser(app, "player01").passwd);
    }
}
