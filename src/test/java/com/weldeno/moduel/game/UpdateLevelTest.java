/*
 * Calls WeldeNo.updateLevel once before and once after a role enters the game, using one recorder
 * callback that logs what it hears. The first call has to fail with the SDK's no-role message. The
 * second has to succeed, sending the new level and the role id that GameParams holds.
 */
package com.weldeno.moduel.game;

import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.AuthTests;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;

/** WeldeNo.updateLevel: refused before a role has entered the game, reported after. */
public class UpdateLevelTest extends SdkTestBase {

    @Test
    public void updateLevelSucceedsForAnEnteredRoleAndFailsBefore() {
        GameActivity game = initSdk();
        Accounts.login(this, game);
        List<String> heard = new ArrayList<>();
        UpdateRoleCallBack recorder = new UpdateRoleCallBack() {
            @Override
            public void success() {
                heard.add("success");
            }

            @Override
            public void failed(String msg) {
                heard.add("failed " + msg);
            }
        };
        WeldeNo.updateLevel("勇者", 8, recorder);
        await("failed", () -> heard.contains("failed 角色不存在,请先进入游戏"));

        AuthTests.enterGame(game);
        WeldeNo.updateLevel("勇者", 9, recorder);
        await("success", () -> heard.contains("success"));
        // Index 1: one roleLevel call is already on record before this update.
        StandInServer.Call call = server.calls("game/roleLevel").get(1);
        assertEquals("9", call.get("rl"));
        assertEquals(GameParams.getInstance().getGameInfo().sdkRoleId, call.get("ri"));
        // One failure and one success, and nothing else.
        assertEquals(2, heard.size());
    }
}
