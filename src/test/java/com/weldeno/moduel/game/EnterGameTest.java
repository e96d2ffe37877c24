/*
 * Checks WeldeNo.enterGame across a network failure. With the server stopped, the call raises a
 * retry dialog and says nothing to the game's callback. After the server restarts and the positive
 * button is pressed, the request goes through, the callback hears success once, and GameParams
 * holds the role. The callback writes what it hears into a list, so the test can prove there was
 * no exit and no second success.
 */
package com.weldeno.moduel.game;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.http.okhttp.OkHttpManager;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeldeNo.enterGame: the role it stores, and the retry dialog after a failed request. */
public class EnterGameTest extends SdkTestBase {

    @Test
    public void enterGameStoresTheRoleAndOffersARetryAfterAFailure() throws Exception {
        GameActivity game = initSdk();
        Accounts.login(this, game);
        // Stopping the server before enterGame makes the first request fail.
        server.stop();
        List<String> heard = new ArrayList<>();
        // Server id "7", server name, role id "r1", role name and level 3; the request sends these
        // as ps, cr and rl.
        WeldeNo.enterGame(game, "7", "七区", "r1", "勇者", 3, new EnterGameCallBack() {
            @Override
            public void success() {
                heard.add("success");
            }

            @Override
            public void exit() {
                heard.add("exit");
            }
        });
        await("the retry dialog", () -> AuthTests.shown(AlertDialog.class) != null);
        AlertDialog retry = AuthTests.shown(AlertDialog.class);
        assertTrue(shadowOf(retry).getMessage().toString().startsWith("获取数据失败"));
        assertTrue(heard.isEmpty());

        // Points the SDK at the restarted server before the retry is pressed.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.start());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("enter success", () -> heard.contains("success"));
        StandInServer.Call call = server.calls("game/enterGame").get(0);
        assertEquals("7", call.get("ps"));
        assertEquals("r1", call.get("cr"));
        assertEquals("3", call.get("rl"));
        GameInfo info = GameParams.getInstance().getGameInfo();
        assertEquals("r1", info.roleId);
        assertEquals("勇者", info.roleName);
        // These two are only checked to be all digits.
        assertTrue(info.serverId.matches("\\d+"));
        assertTrue(info.sdkRoleId.matches("\\d+"));
        // Exactly one callback: the failed attempt reported nothing and the retry reported success
        // once.
        assertEquals(1, heard.size());
    }
}
