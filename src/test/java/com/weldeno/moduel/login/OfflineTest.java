/*
 * Turns on singleLoginConf and logs in, after which the SDK regularly calls stat/offline with the
 * session token as t. The test base's exitGame runs after each test. The first test starts a
 * session for the same account from another device. The OfflineDialog must appear and the checks
 * must stop. The second test switches background and foreground three times and expects the checks
 * in the following 3.5 seconds to stay within one running series.
 */
package com.weldeno.moduel.login;

import org.junit.After;
import org.junit.Test;

import standin.server.AccountEndpoints;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineTest extends SdkTestBase {

    @After
    public void gameExits() throws Exception {
        exitGame();
    }

    @Test
    public void aLoginElsewhereForcesThisSessionOffline() throws Exception {
        server.settings.put("singleLoginConf", 1);
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        await("a first offline check", () -> !server.calls("stat/offline").isEmpty());
        // The third element of the login result is sent as the t parameter.
        assertEquals(user[2], server.calls("stat/offline").get(0).get("t"));
        // Before any other session exists, the check does not force this session offline.
        assertFalse(latestDialog() instanceof OfflineDialog);

        AccountEndpoints.Store store = AccountEndpoints.store(server);
        // Starting a session for the same account on another device is what the next check must
        // detect.
        store.startSession(store.account(user[0]), "another-device");
        await("the offline dialog", () -> latestDialog() instanceof OfflineDialog && latestDialog().isShowing());
        int checks = server.calls("stat/offline").size();
        settle(2500);
        // No check is sent in the 2.5 s after the dialog, so polling stops once the session is
        // offline.
        assertEquals(checks, server.calls("stat/offline").size());
        // its one button tears the SDK down and ends the process (SdkLifeCycle.stopProgress), so it is not pressed here
    }

    @Test
    public void goingToTheBackgroundAndBackKeepsOneOfflineCheckAtATime() throws Exception {
        server.settings.put("singleLoginConf", 1);
        GameActivity game = initSdk();
        Accounts.login(this, game);
        await("a first offline check", () -> !server.calls("stat/offline").isEmpty());
        for (int i = 0; i < 3; i++) {
            OfflineManager.getInstance().onBackground();
            OfflineManager.getInstance().onForeground();
        }
        int checks = server.calls("stat/offline").size();
        settle(3500);
        int more = server.calls("stat/offline").size() - checks;
        // The range 1 to 4 allows for timing. Three pairs of background and foreground calls must
        // not leave extra checks running side by side.
        assertTrue("checks in 3.5s: " + more, more >= 1 && more <= 4);
    }
}
