/*
 * Checks reports the SDK posts to the server. One is a signed sdk/errorEvent sent when enterGame
 * is refused for a missing role id; the others are the stat calls made by registration and by the
 * floating window. The error event is verified by recomputing its sn in assertSigned. The stat
 * calls are tied together by rc, which must stay the same across the login's stat/beforeCreateRole
 * posts and the window's stat/eventLog posts.
 */
package com.weldeno.moduel.bury;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.web.Pages;
import com.weldeno.moduel.window.PortraitWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReportsTest extends SdkTestBase {

    @After
    public void gameExits() throws Exception {
        exitGame();
    }

    /** The error event's sn as the SDK's server checks it: upper MD5 of the sorted k=v of its outer fields + app key. */
    private static void assertSigned(Map<String, String> fields) {
        String[] keys = fields.keySet().toArray(new String[0]);
        // The keys are sorted in String order, and sn itself is left out of the text it signs.
        Arrays.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("sn")) {
                // For example, the fields d=x, g=5 and sn give the text "d=x&g=5", and the app key
                // is appended to it before hashing.
                text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(fields.get(key));
            }
        }
        // The MD5 hex is upper-cased with an English locale, so the comparison does not depend on
        // the default locale.
        assertEquals(StandInServer.md5(text + APP_KEY).toUpperCase(Locale.ENGLISH), fields.get("sn"));
    }

    @Test
    public void refusedEnterGamePostsItsSignedErrorEvent() throws Exception {
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        // the game reports a role without an id: the server refuses it
        WeldeNo.enterGame(game, "1", "一区", "", "勇者", 10, new EnterGameCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void exit() {
            }
        });

        await("the error event", () -> !server.calls("sdk/errorEvent").isEmpty());
        StandInServer.Call call = server.calls("sdk/errorEvent").get(0);
        assertSigned(call.fields);
        assertEquals(String.valueOf(APP_ID), call.get("g"));
        // The event travels as a JSON string in d, and its userId must match the id that login
        // reported.
        JSONObject event = new JSONObject(call.get("d"));
        assertEquals(30001, event.getInt("event_name"));
        assertEquals("进入游戏失败", event.getString("event_msg"));
        assertEquals("缺少参数 cr", event.getString("event_value"));
        assertEquals(user[1], event.getString("userId"));
    }

    @Test
    public void loginAndTheWindowPostTheirStats() {
        GameActivity game = initSdk();
        Accounts.login(this, game);

        // the registration dialog: shown, then "next"
        List<StandInServer.Call> login = server.calls("stat/beforeCreateRole");
        assertFalse(login.isEmpty());
        String session = login.get(0).get("rc");
        // Every registration stat carries et 2000 and the same rc; that rc then marks the window's
        // events as belonging to the same session.
        for (StandInServer.Call call : login) {
            assertEquals("2000", call.get("et"));
            assertEquals(session, call.get("rc"));
        }

        // the window: a button, then closed
        await("the ball", () -> Pages.ball(game) != null && Pages.ball(game).getTranslationX() != 0);
        Pages.touch(Pages.ball(game), 5, 5, 5, 5);
        await("the window", () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        view(latestDialog(), "message").performClick();
        await("the button's count", () -> !server.calls("stat/eventLog").isEmpty());
        StandInServer.Call button = server.calls("stat/eventLog").get(0);
        assertEquals("f", button.get("et"));
        // A button press is logged with et f and ev 1, under the same rc as the login stats.
        assertEquals("1", button.get("ev"));
        assertEquals(session, button.get("rc"));
        view(latestDialog(), "closeView").performClick();
        // Closing the window adds a second eventLog call, its stay, whose ev must parse as a
        // non-negative number.
        await("the stay", () -> server.calls("stat/eventLog").size() == 2);
        StandInServer.Call stay = server.calls("stat/eventLog").get(1);
        assertEquals("e", stay.get("et"));
        assertTrue(Long.parseLong(stay.get("ev")) >= 0);
    }
}
