/*
 * Drives the user-center web view's two JavaScript bridges the way a page would, with the SDK
 * started, a player logged in and the window opened from the float ball. Pages.js calls the
 * "_dsbridge" object's call method by reflection and returns its JSON answer, while the
 * "JSInterface" object is called directly. Each test then checks the effect in GameParams and
 * LoginAuthData, in the server's recorded calls, and in started activities, toasts and view
 * visibility. window() sets the game, player and window fields, so each test calls it first.
 * @After destroys the SDK.
 */
package com.weldeno.moduel.web;

import android.content.Intent;
import android.view.View;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.window.BaseWindow;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.act.WebActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;

import standin.server.StandInServer;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: what the user center's pages ask of the SDK through CHWebView's bridges. */
public class BridgeTest extends SdkTestBase {

    /**
     * Handed to the page-opening calls; the tests compare it with the "url" extra of the started
     * activity.
     */
    private static final String PAGE = "https://wap.vendor.example/month/monthView";

    GameActivity game;
    /**
     * The tests read index 0 as the user name, 1 as the user id and 2 as the token.
     */
    String[] player;

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private BaseWindow window() {
        // The order matters: SDK start, then login (Pages.login sleeps out the SDK's 3-second
        // guard between logins), then the tap on the docked ball.
        game = initSdk();
        player = Pages.login(this, game);
        return Pages.tapTheBall(game);
    }

    @Test
    public void dsBridgeCallsOfAPageReachTheSdkAndAnswerThroughItsCallback() throws Exception {
        // The server reports an unread message, so the message dot has a state for
        // setSystemMsgRedState to clear.
        server.settings.put("unread_msg", 1);
        BaseWindow window = window();
        CHWebView web = Pages.web(window);

        // Code 0 only acknowledges the call; because a callback stub is given, the data comes
        // later as evaluated JavaScript calling window.cb1 and then deleting it.
        assertEquals(0, Pages.js(web, "getBaseInfo", null, "cb1").getInt("code"));
        await("the answer to the page", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("try{window.cb1(") && script.endsWith("delete window.cb1;"));
        // the page gets the info as a JSON string
        String argument = script.substring("try{window.cb1(".length(), script.indexOf(");}catch"));
        JSONObject info = new JSONObject((String) new JSONTokener(argument).nextValue());
        assertEquals(player[0], info.getString("user_name"));
        assertEquals(player[1], info.getString("user_id"));
        assertEquals(player[2], info.getString("token"));
        assertEquals(APP_ID, info.getInt("app_id"));
        assertEquals(APP_KEY, info.getString("app_key"));
        // Only its presence is checked, not its value.
        assertFalse(info.getString("pwd").isEmpty());

        Pages.js(web, "toast", new JSONObject().put("msg", "领取成功").put("type", 1), null);
        await("the toast", () -> "领取成功".equals(Pages.toast()));
        Pages.js(web, "setModifiedPwd", "n3wPass", null);
        // The stored property is readable right after the call, so this bridge method acts
        // synchronously.
        assertEquals("n3wPass", GameParams.getInstance().getProperty("modified_pwd"));
        Pages.js(web, "setUnderAge", 2, null);
        assertEquals(2, GameParams.getInstance().getLoginAuthData().isUnderAge);

        // red dots the page sets reach the ball and the message button
        FloatBallLayout ball = Pages.dockedBall(game);
        View messageDot = window.findViewById(RR.id.get("message_red"));
        // float_ball 1 shows the ball's left dot and is kept as GameParams' float-ball red state.
        Pages.js(web, "setRedState", new JSONObject().put("float_ball", 1).put("system_msg", 1), null);
        await("the ball's dot", () -> ball.findViewById(RR.id.get("redViewLeft")).getVisibility() == View.VISIBLE);
        assertEquals(1, GameParams.getInstance().getFloatBallRedState());
        Pages.js(web, "setSystemMsgRedState", 0, null);
        await("the message dot gone", () -> messageDot.getVisibility() == View.INVISIBLE);
        // Clearing the message dot is reported once to sdk/reddot, with type "1".
        await("the dot reported", () -> server.calls("sdk/reddot").size() == 1);
        assertEquals("1", server.calls("sdk/reddot").get(0).get("type"));

        Pages.js(web, "openFullScreenPage", new JSONObject().put("url", PAGE).put("with_data", 1).put("show_title", 1), null);
        // openFullScreenPage starts WebActivity with the url and with_data extras; show_title is
        // sent but not checked.
        await("the page screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(PAGE, screen.getStringExtra("url"));
        assertEquals(1, screen.getIntExtra("with_data", 0));
        Pages.js(web, "openByBrowser", "https://www.gamesite.example/news", null);
        // Read without waiting, so openByBrowser starts its ACTION_VIEW intent within the bridge
        // call.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.gamesite.example/news", browser.getDataString());

        // An unknown method name answers with code -1 rather than throwing.
        assertEquals(-1, Pages.js(web, "noSuchMethod", null, null).getInt("code"));
        Pages.js(web, "close", null, null);
        await("the window closed", () -> !window.isShowing());
    }

    @Test
    public void theJsInterfaceObjectAnswersThePageAndActsForIt() {
        BaseWindow window = window();
        CHWebView web = Pages.web(window);
        // The object registered under "JSInterface"; its methods are called as the page's script
        // would call them.
        JSInterface page = (JSInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        assertEquals(player[1], page.getUserId());
        assertEquals(player[2], page.getToken());
        assertEquals(APP_ID, page.getAppId());
        assertFalse(page.getAutoToken().isEmpty());

        // Fetched before the setters run; the asserts on this same object show that the setters
        // change the current LoginAuthData in place.
        LoginAuthData auth = GameParams.getInstance().getLoginAuthData();
        page.setAuthState(true);
        page.setPhoneBoundState(true);
        page.setUnderAge(1);
        assertTrue(auth.authState);
        assertEquals(1, auth.isUnderAge);
        assertTrue(GameParams.getInstance().getBooleanProperty("is_bound_phone"));

        page.toast("已复制");
        await("the toast", () -> "已复制".equals(Pages.toast()));
        page.reload(false);
        // reload(false) leads to exactly one reload of the web view.
        await("reloaded", () -> shadowOf(web).getReloadInvocations() == 1);
        page.openInNewPage(PAGE);
        await("the page screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PAGE, shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        page.closePage("1");
        await("the window closed", () -> !window.isShowing());
    }

    @Test
    public void actPayOfAPageOrdersTheActivityItemAndOpensThePayment() throws Exception {
        BaseWindow window = window();
        // The money string "6" reaches the server as "oa" "600", a factor of 100. msg_id arrives
        // as "mid", rwi keeps its name, and type 2 becomes "pt" "2".
        Pages.js(Pages.web(window), "actPay", new JSONObject().put("type", 2).put("money", "6")
                .put("money_desc", "6元礼包").put("msg_id", "m1").put("rwi", "r1"), null);
        await("the order", () -> server.calls("sdkact/cardOrder").size() == 1);
        StandInServer.Call order = server.calls("sdkact/cardOrder").get(0);
        assertEquals("600", order.get("oa"));
        assertEquals("m1", order.get("mid"));
        assertEquals("r1", order.get("rwi"));
        assertEquals("2", order.get("pt"));
        // The payment screen opens only after the order call.
        await("the payment screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
