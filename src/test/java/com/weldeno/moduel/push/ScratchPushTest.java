/*
 * Decompiled with CFR 0.152.
 */
package com.weldeno.moduel.push;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class ScratchPushTest
extends SdkTestBase {
    @Test
    public void scratch() {
        this.server.settings.put("promote_modes", "1,2");
        GameActivity game = this.initSdk();
        Accounts.login(this, game);
        final boolean[] entered = new boolean[]{false};
        WeldeNo.enterGame((Activity)game, (String)"1", (String)"\u4e00\u533a", (String)"r1", (String)"role", (int)10, (EnterGameCallBack)new EnterGameCallBack(){

            public void success() {
                entered[0] = true;
            }

            public void exit() {
            }
        });
        ScratchPushTest.await("enterGame", () -> entered[0]);
        ScratchPushTest.settle(3000L);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("DIALOG " + d + " " + d.isShowing());
        }
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl)Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            System.out.println("WINVIEW " + v + " " + v.getWidth() + "x" + v.getHeight());
        }
        System.out.println("CALLS " + this.server.calls().size());
        for (StandInServer.Call c : this.server.calls()) {
            System.out.println("CALL " + c.path + " " + (String)c.fields.get("is_first"));
        }
    }
}
