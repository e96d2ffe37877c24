package com.weldeno.moduel.game;

import android.app.Activity;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.game.GameInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Assert;
import org.junit.Test;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class GameJobsTest
extends SdkTestBase {
    private final List<String> heard = new ArrayList<String>();

    private EnterGameCallBack enterRecorder() {
        return new EnterGameCallBack(){

            public void success() {
                GameJobsTest.this.heard.add("enter success");
            }

            public void exit() {
                GameJobsTest.this.heard.add("enter exit");
            }
        };
    }

    private UpdateRoleCallBack levelRecorder() {
        return new UpdateRoleCallBack(){

            public void success() {
                GameJobsTest.this.heard.add("level success");
            }

            public void failed(String msg) {
                GameJobsTest.this.heard.add("level failed " + msg);
            }
        };
    }

    @Test
    public void enterGameStoresTheRoleAndUpdatesItsLevel() {
        GameActivity game = this.initSdk();
        Accounts.login(this, game);
        WeldeNo.enterGame((Activity)game, (String)"7", (String)"七区", (String)"r1", (String)"勇者", (int)3, (EnterGameCallBack)this.enterRecorder());
        GameJobsTest.await("enter success", () -> this.heard.contains("enter success"));
        StandInServer.Call call = (StandInServer.Call)this.server.calls("game/enterGame").get(0);
        Assert.assertEquals("7", call.get("ps"));
        GameInfo info = GameParams.getInstance().getGameInfo();
        Assert.assertEquals("r1", info.roleId);
        WeldeNo.updateLevel((String)"勇者", (int)9, (UpdateRoleCallBack)this.levelRecorder());
        GameJobsTest.await("level success", () -> this.heard.contains("level success"));
        Assert.assertEquals("9", ((StandInServer.Call)this.server.calls("game/roleLevel").get(0)).get("rl"));
    }
}
