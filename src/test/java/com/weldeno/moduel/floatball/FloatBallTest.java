/*
 * Drives the SDK through login with the float ball shown or hidden, then checks where the ball
 * docks, which red-dot view shows, how a drag snaps or hides it, and what fakeUserClick does. Each
 * test gets a logged-in game from loggedIn, which sets the Config before initSdk so the hide flag
 * is in place at start-up. x reads the ball's window position and dot reads one dot's visibility.
 * gameExits ends the SDK lifecycle after each test.
 */
package com.weldeno.moduel.floatball;

import android.view.View;
import android.view.WindowManager;

import com.weldeno.api.Config;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.web.Pages;
import com.weldeno.moduel.window.PortraitWindow;
import com.weldeno.plugin.RR;

import org.junit.After;
import org.junit.Test;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1, J3, J5: the float ball after login. */
public class FloatBallTest extends SdkTestBase {

    @After
    public void gameExits() {
        // JUnit runs this after each test, whether it passed or failed.
        SdkLifeCycle.getInstance().onDestroy();
    }

    private GameActivity loggedIn(boolean hideBall) {
        Config config = new Config();
        // The config has to be set before initSdk runs; loggedIn(true) is how
        // noBallWhenTheGameConfigHidesIt asks for no ball.
        config.hideFloatBall = hideBall;
        WeldeNo.setConfig(config);
        GameActivity game = initSdk();
        Pages.login(this, game);
        return game;
    }

    private static int x(FloatBallLayout ball) {
        // The ball sits in its own window, so its horizontal place is the
        // WindowManager.LayoutParams x rather than a view offset; 0 is the left edge, as the first
        // test expects.
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    private static int dot(FloatBallLayout ball, String side) {
        // Looks the dot's id up by name, e.g. "redViewLeft", and returns View.VISIBLE, INVISIBLE
        // or GONE.
        return ball.findViewById(RR.id.get(side)).getVisibility();
    }

    @Test
    public void loginShowsTheBallAtTheEdgeWithTheWindowsRedDotAndDragSnapsIt() {
        // A server setting read back at login; the red dot awaited below depends on it.
        server.settings.put("flowball_msg", 1);
        GameActivity game = loggedIn(false);
        FloatBallLayout ball = Pages.dockedBall(game);
        assertEquals(0, x(ball));
                // the user center read at login says the ball has news
        await("the red dot", () -> dot(ball, "redViewLeft") == View.VISIBLE);
        // A single userCenter call: the dot comes from the read made at login.
        assertEquals(1, server.calls("sdk/userCenter").size());

        int width = game.getResources().getDisplayMetrics().widthPixels;
        // Drags the ball from (10,10) to 20 px short of the right edge at y 30 and lets go there.
        Pages.touch(ball, 10, 10, width - 20, 30, width - 20, 30);
        // Docked right means the window x equals the screen width and the view is shifted out by
        // half its width, e.g. a 100 px wide ball gives translationX 50.
        await("snapped to the right edge", () -> x(ball) == width && ball.getTranslationX() == (int) (ball.getWidth() / 2f));
        assertFalse(ball.isSlideToLeft());
        // The dot follows the ball to its side: the right dot shows and the left one is gone.
        assertEquals(View.VISIBLE, dot(ball, "redViewRight"));
        assertEquals(View.GONE, dot(ball, "redViewLeft"));
    }

    @Test
    public void noBallWhenTheGameConfigHidesIt() {
        GameActivity game = loggedIn(true);
        // A 1.5 s wait, so a ball that appeared late would still fail the null check.
        settle(1500);
        assertNull(Pages.ball(game));
    }

    @Test
    public void droppedOnTheHideStripTheBallGoesAndFakeUserClickBringsItBackAndTapsIt() {
        GameActivity game = loggedIn(false);
        FloatBallLayout ball = Pages.dockedBall(game);
        int height = game.getResources().getDisplayMetrics().heightPixels;
        // Drops the ball 30 px above the bottom edge, where the hide strip is.
        Pages.touch(ball, 10, 10, 150, height - 30, 150, height - 30);
        await("the ball hidden with a word", () -> Pages.ball(game) == null
                && "隐藏成功，重新登录后可再次显示！".equals(Pages.toast()));

        // A single call both shows the hidden ball again and taps it, which opens the
        // PortraitWindow and sends one click report.
        FloatBallHelper.getInstance().fakeUserClick();
        await("the ball shown again", () -> Pages.ball(game) != null);
        await("the window opened by the tap",
                () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        await("the tap reported", () -> server.calls("stat/clickBall").size() == 1);
        // This path reports ct "2"; the activity popup in WebDialogTest reports "1".
        assertEquals("2", server.calls("stat/clickBall").get(0).get("ct"));
    }

    @Test
    public void fakeUserClickWakesTheDockedBallThenTapsIt() {
        GameActivity game = loggedIn(false);
        FloatBallLayout ball = Pages.dockedBall(game);
        FloatBallHelper.getInstance().fakeUserClick();
        // The first step only wakes the docked ball, bringing its translation back to 0; no click
        // report goes out until the tap that follows.
        await("the ball woken", () -> ball.getTranslationX() == 0);
        assertTrue(server.calls("stat/clickBall").isEmpty());
        await("the window opened by the tap",
                () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        await("the tap reported", () -> server.calls("stat/clickBall").size() == 1);
    }
}
