package com.weldeno.moduel.login;

import com.weldeno.moduel.login.OfflineDialog;
import org.junit.Assert;
import org.junit.Test;
import standin.server.AccountEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class OfflineTest
extends SdkTestBase {
    @Test
    public void aLoginElsewhereForcesThisSessionOffline() throws Exception {
        this.server.settings.put("singleLoginConf", 1);
        GameActivity game = this.initSdk();
        String[] user = Accounts.login(this, game);
        OfflineTest.await("a first offline check", () -> !this.server.calls("stat/offline").isEmpty());
        Assert.assertEquals(user[2], ((StandInServer.Call)this.server.calls("stat/offline").get(0)).get("t"));
        Assert.assertFalse(OfflineTest.latestDialog() instanceof OfflineDialog);
        AccountEndpoints.Store store = AccountEndpoints.store((StandInServer)this.server);
        store.startSession(store.account(user[0]), "another-device");
        OfflineTest.await("the offline dialog", () -> OfflineTest.latestDialog() instanceof OfflineDialog && OfflineTest.latestDialog().isShowing());
        int checks = this.server.calls("stat/offline").size();
        OfflineTest.settle(2500L);
        Assert.assertEquals(checks, this.server.calls("stat/offline").size());
    }
}
