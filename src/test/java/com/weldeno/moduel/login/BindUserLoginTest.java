/*
 * Two accounts are created on one phone number, and login_method 3 makes the SDK start with the
 * phone dialog. The number is entered, then the SMS code the server recorded for it. That leads to
 * the bound-account dialog, whose drop-down lists both accounts. Picking the second row and
 * entering the game logs in as that account, and the request carries its stored password hash,
 * which the player never typed.
 */
package com.weldeno.moduel.login;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.external.WeldeNo;
import com.weldeno.plugin.RR;

import org.junit.Test;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Phone login with several accounts bound to the phone: the player picks one from the list. */
public class BindUserLoginTest extends SdkTestBase {

    @Test
    public void chooseAmongTheAccountsBoundToThePhone() throws Exception {
        String phone = "13800000002";
        AccountEndpoints.Store store = AccountEndpoints.store(server);
        store.create("alpha01", StandInServer.md5("alpha-pw"), phone);
        AccountEndpoints.Account beta = store.create("beta002", StandInServer.md5("beta-pw"), phone);
        // Setting 3 opens the phone form first; LoginRoutingTest asserts the PHONE type for the
        // same value.
        server.settings.put("login_method", 3);
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the phone login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        ((EditText) view(latestDialog(), "ch_dialog_login_edit_user")).setText(phone);
        view(latestDialog(), "ch_dialog_login_entergame").performClick();
        await("the code dialog", () -> latestDialog() instanceof LoginCodeDialog && latestDialog().isShowing());
        ((EditText) view(latestDialog(), "edit_text_view")).setText(store.lastSmsCode(phone));

        await("the bound accounts", () -> latestDialog() instanceof BindUserLoginDialog && latestDialog().isShowing());
        BindUserLoginDialog dialog = (BindUserLoginDialog) latestDialog();
        // The first bound account is preselected in the name field.
        assertEquals("alpha01", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());
        view(dialog, "ch_dialog_login_del_layout").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(RR.id.ch_pop_list);
        // Two rows, one for each account created on this phone; row 1 is the second one created.
        assertEquals(2, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(RR.id.ch_list_username);
        assertEquals("beta002", row.getText().toString());
        // Selects row 1 with id 1, which must replace the preselected name, as the next assertion
        // checks.
        list.performItemClick(row, 1, 1);
        assertEquals("beta002", ((EditText) view(dialog, "ch_dialog_login_edit_user")).getText().toString());
        view(dialog, "ch_dialog_login_entergame").performClick();

        await("login success", () -> heard.user != null);
        assertEquals("beta002", heard.user[0]);
        assertEquals(beta.userId, heard.user[1]);
        // No password was typed, so the login sends the stored hash of the chosen account.
        assertEquals(beta.passwd, server.calls("login/normalLogin").get(0).get("pw"));
    }
}
