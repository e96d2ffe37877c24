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
import org.junit.Assert;
import org.junit.Test;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public class FloatBallTest
extends SdkTestBase {
    private GameActivity loggedIn(boolean hideBall) {
        Config config = new Config();
        config.hideFloatBall = hideBall;
        WeldeNo.setConfig((Config)config);
        this.server.settings.put("act_popup", "2");
        GameActivity game = this.initSdk();
        Accounts.login(this, game);
        return game;
    }

    private static FloatBallLayout dockedBall(GameActivity game) {
        FloatBallTest.await("the ball docked half off the edge", () -> Pages.ball(game) != null && Pages.ball(game).getTranslationX() != 0.0f);
        return Pages.ball(game);
    }

    private static int x(FloatBallLayout ball) {
        return ((WindowManager.LayoutParams)ball.getLayoutParams()).x;
    }

    private static int dot(FloatBallLayout ball, String side) {
        return ball.findViewById(RR.id.get((String)side)).getVisibility();
    }

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    @Test
    public void loginShowsTheBallAtTheEdgeWithTheWindowsRedDotAndDragSnapsIt() {
        this.server.settings.put("flowball_msg", 1);
        GameActivity game = this.loggedIn(false);
        FloatBallLayout ball = FloatBallTest.dockedBall(game);
        Assert.assertEquals(0L, FloatBallTest.x(ball));
        Assert.assertEquals((float)(-ball.getWidth()) / 2.0f, ball.getTranslationX(), 0.5f);
        Assert.assertEquals(1L, this.server.calls("sdk/userCenter").size());
        Assert.assertEquals(0L, FloatBallTest.dot(ball, "redViewLeft"));
        int width = game.getResources().getDisplayMetrics().widthPixels;
        Pages.touch((View)ball, 10.0f, 10.0f, width - 20, 30.0f, width - 20, 30.0f);
        FloatBallTest.await("snapped right", () -> FloatBallTest.x(ball) == width && ball.getTranslationX() > 0.0f);
        Assert.assertFalse(ball.isSlideToLeft());
        Assert.assertEquals(0L, FloatBallTest.dot(ball, "redViewRight"));
        Assert.assertEquals(8L, FloatBallTest.dot(ball, "redViewLeft"));
    }

    @Test
    public void noBallWhenTheGameConfigHidesIt() {
        GameActivity game = this.loggedIn(true);
        FloatBallTest.settle(1500L);
        Assert.assertNull(Pages.ball(game));
    }

    @Test
    public void droppedOnTheHideStripTheBallGoesAndFakeUserClickBringsItBackAndTapsIt() {
        GameActivity game = this.loggedIn(false);
        FloatBallLayout ball = FloatBallTest.dockedBall(game);
        int height = game.getResources().getDisplayMetrics().heightPixels;
        Pages.touch((View)ball, 10.0f, 10.0f, 150.0f, height - 30, 150.0f, height - 30);
        FloatBallTest.await("the ball hidden", () -> Pages.ball(game) == null);
        Assert.assertEquals("隐藏成功，重新登录后可再次显示！", Pages.toast());
        FloatBallHelper.getInstance().fakeUserClick();
        FloatBallTest.await("the ball shown again", () -> Pages.ball(game) != null);
        FloatBallTest.await("the window opened by the tap", () -> FloatBallTest.latestDialog() instanceof PortraitWindow && FloatBallTest.latestDialog().isShowing());
        Assert.assertEquals("2", ((StandInServer.Call)this.server.calls("stat/clickBall").get(0)).get("ct"));
    }

    @Test
    public void fakeUserClickWakesTheDockedBallThenTapsIt() {
        GameActivity game = this.loggedIn(false);
        FloatBallLayout ball = FloatBallTest.dockedBall(game);
        FloatBallHelper.getInstance().fakeUserClick();
        FloatBallTest.await("the ball woken", () -> ball.getTranslationX() == 0.0f);
        Assert.assertTrue(this.server.calls("stat/clickBall").isEmpty());
        FloatBallTest.await("the window opened by the tap", () -> FloatBallTest.latestDialog() instanceof PortraitWindow && FloatBallTest.latestDialog().isShowing());
        Assert.assertEquals(1L, this.server.calls("stat/clickBall").size());
    }
}
