/*
 * Checks that a request turned away for an invalid token is sent again after one token refresh.
 * The test waits for the server to go quiet, then changes the account's token on the server and
 * calls updateLevel. It expects two roleLevel calls, the first with the login token and the second
 * with the refreshed one, a single refreshToken call, and the new token stored in GameParams.
 */
package com.weldeno.moduel.game;

import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.AuthTests;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;

public class TokenRefreshTest extends SdkTestBase {

    @Test
    public void anInvalidTokenIsRefreshedAndTheSameRequestSentOnceMore() {
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        AuthTests.enterGame(game);
        // No other request may meet the invalid token first (a second refresh within 10 s is refused).
        final long[] quiet = {-1, 0};
        await("the game's requests done", () -> {
            if (server.calls().size() != quiet[0]) {
                quiet[0] = server.calls().size();
                quiet[1] = System.currentTimeMillis();
            }
            // Quiet means no new call for 1.5 s.
            return System.currentTimeMillis() - quiet[1] > 1500;
        });
        AccountEndpoints.Account account = AccountEndpoints.store(server).account(user[0]);
        // The server now refuses the token the SDK holds; after the refresh, account.token holds
        // the value the later assertions compare against.
        account.token = "expired";

        final List<String> heard = new ArrayList<>();
        WeldeNo.updateLevel("勇者", 4, new UpdateRoleCallBack() {
            @Override
            public void success() {
                heard.add("success");
            }

            @Override
            public void failed(String msg) {
                heard.add("failed " + msg);
            }
        });
        await("the game hears", () -> !heard.isEmpty());
        // The game hears only success; the refused first attempt is not passed on.
        assertEquals("[success]", heard.toString());
        List<StandInServer.Call> levels = server.calls("game/roleLevel");
        assertEquals(2, levels.size());
        assertEquals(user[2], levels.get(0).get("t"));
        assertEquals(account.token, levels.get(1).get("t"));
        assertEquals("4", levels.get(1).get("rl"));
        List<StandInServer.Call> refreshes = server.calls("sdk/refreshToken");
        assertEquals(1, refreshes.size());
        assertEquals(user[0], refreshes.get(0).get("un"));
        assertEquals(account.token, GameParams.getInstance().getProperty("token"));
    }
}
