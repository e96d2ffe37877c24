/*
 * Checks account switching on a logged-in session. Right after onSwitchAccount the user id is
 * already null, and a login requested meanwhile does not report at once, because the switch's
 * finish callback has not fired yet. When finish fires it records the dialog then showing, and
 * that dialog must be AutoLoginDialog. This proves the waiting login ran first against the
 * reloaded account, and it then succeeds as the same user with the same second field.
 */
package com.weldeno.moduel.login;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SwitchAccountTest extends SdkTestBase {

    @Test
    public void switchAccountClearsTheSessionReloadsTheAccountsThenRunsTheWaitingLogin() throws Exception {
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        settle(3000);

        List<String> heard = new ArrayList<>();
        Accounts.Heard login = new Accounts.Heard();
        WeldeNo.onSwitchAccount(game, () -> heard.add("finish, dialog " + latestDialog().getClass().getSimpleName()));
        assertNull(GameParams.getInstance().getUserId());
        WeldeNo.login(game, login, true, true);
        assertTrue(heard.isEmpty());

        await("switch finished", () -> !heard.isEmpty());
        // the waiting login ran before finish and found the reloaded account
        assertEquals("finish, dialog AutoLoginDialog", heard.get(0));
        await("the waiting login's success", () -> login.user != null);
        assertEquals(user[0], login.user[0]);
        assertEquals(user[1], login.user[1]);
    }
}
