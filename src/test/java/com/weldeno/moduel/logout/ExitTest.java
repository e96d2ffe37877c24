/*
 * Drives the back-button exit flow twice on a logged-in game that has a logout ad configured. The
 * first time, the dialog's download button closes it without calling the game's exit callback. The
 * second time, the continue-exit button calls the callback, which throws GameExited so the test
 * stops there. Afterwards the user id is null, the server has seen login/userLogout for that user,
 * and the account's token becomes null.
 */
package com.weldeno.moduel.logout;

import android.view.View;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;

import org.junit.Test;

import standin.server.AccountEndpoints;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ExitTest extends SdkTestBase {

    /** Thrown by the game's exit callback, so the test ends before the SDK ends the process. */
    static class GameExited extends RuntimeException {
    }

    @Test
    public void exitAsksFirstShowsTheAdAndEndsWithTheGamesExitCallback() throws Exception {
        server.settings.put("logout_ad_img", server.baseUrl() + "ad.png");
        server.settings.put("logout_ad_link", "https://example.org/ad");
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        // The test waits for the ad request and lets its answer settle, so the dialog opened below
        // can show the image that the visibility check expects.
        await("the logout ad fetched", () -> !server.calls("login/adLogout").isEmpty());
        settle(300);

        // A one-element array lets the lambdas count calls; it must still be 0 after the first
        // dialog closes and be 1 after the second.
        int[] exits = {0};
        WeldeNo.handleBackAction(game, () -> exits[0]++);
        await("the exit dialog", () -> latestDialog() instanceof LogoutDialog && latestDialog().isShowing());
        assertEquals(View.VISIBLE, view(latestDialog(), "ch_dialog_logout_ad_img").getVisibility());
        view(latestDialog(), "ch_dialog_logout_down_app").performClick();
        assertFalse(latestDialog().isShowing());
        assertEquals(0, exits[0]);

        WeldeNo.handleBackAction(game, () -> {
            exits[0]++;
            throw new GameExited();
        });
        await("the exit dialog", () -> latestDialog() instanceof LogoutDialog && latestDialog().isShowing());
        try {
            view(latestDialog(), "ch_dialog_logout_continue_exit").performClick();
            fail("the game's exit callback was not called");
        } catch (GameExited expected) {
            // SdkLifeCycle.stopProgress (System.exit) would come next
        }
        assertEquals(1, exits[0]);
        assertNull(GameParams.getInstance().getUserId());
        await("the session ended on the server", () -> AccountEndpoints.store(server).account(user[0]).token == null);
        assertEquals(user[0], server.calls("login/userLogout").get(0).get("un"));
    }
}
