package com.weldeno.moduel.logout;

import android.app.Activity;
import android.view.View;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.logout.LogoutDialog;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class ExitTest
extends SdkTestBase {
    @Test
    public void exitAsksFirstShowsTheAdAndEndsWithTheGamesExitCallback() throws Exception {
        this.server.settings.put("logout_ad_img", this.server.baseUrl() + "ad.png");
        this.server.settings.put("logout_ad_link", "https://example.org/ad");
        GameActivity game = this.initSdk();
        String[] user = Accounts.login(this, game);
        ExitTest.await("the logout ad fetched", () -> !this.server.calls("login/adLogout").isEmpty());
        ExitTest.settle(300L);
        int[] exits = new int[]{0};
        WeldeNo.handleBackAction((Activity)game, () -> {
            exits[0] = exits[0] + 1;
        });
        ExitTest.await("the exit dialog", () -> ExitTest.latestDialog() instanceof LogoutDialog && ExitTest.latestDialog().isShowing());
        Assert.assertEquals(0L, ((View)ExitTest.view(ExitTest.latestDialog(), "ch_dialog_logout_ad_img")).getVisibility());
        ((View)ExitTest.view(ExitTest.latestDialog(), "ch_dialog_logout_down_app")).performClick();
        Assert.assertFalse(ExitTest.latestDialog().isShowing());
        Assert.assertEquals(0L, exits[0]);
        WeldeNo.handleBackAction((Activity)game, () -> {
            exits[0] = exits[0] + 1;
            throw new GameExited();
        });
        ExitTest.await("the exit dialog", () -> ExitTest.latestDialog() instanceof LogoutDialog && ExitTest.latestDialog().isShowing());
        try {
            ((View)ExitTest.view(ExitTest.latestDialog(), "ch_dialog_logout_continue_exit")).performClick();
            Assert.fail("the game's exit callback was not called");
        }
        catch (GameExited gameExited) {
            // empty catch block
        }
        Assert.assertEquals(1L, exits[0]);
        Assert.assertNull(GameParams.getInstance().getUserId());
        ExitTest.await("the session ended on the server", () -> AccountEndpoints.store((StandInServer)this.server).account((String)user[0]).token == null);
        Assert.assertEquals(user[0], ((StandInServer.Call)this.server.calls("login/userLogout").get(0)).get("un"));
    }

    static class GameExited
    extends RuntimeException {
        GameExited() {
        }
    }
}
