/*
 * Robolectric tests of the in-game push campaigns. Each test sets server settings that pick which
 * promote modes the server returns, enters the game, and then watches dialogs, the overlay windows
 * and the float ball. Between checks it advances the main looper's clock with pass so that timed
 * slides, bubbles and countdowns run. Campaigns load on entering the game and on the heartbeat
 * alarm; heartbeat rewinds the loader's private lastRequestTime by 31 s so the 30 s gap check lets
 * the alarm load again. Server call logs are checked for what each show, close, click and stat
 * report carries.
 */
package com.weldeno.moduel.push;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.control.WebPushDialog;
import com.weldeno.moduel.push.gift.GiftPushView;
import com.weldeno.moduel.push.view.FloatTipDialog;
import com.weldeno.moduel.push.view.MsgPushView;
import com.weldeno.moduel.push.view.PicPushDialog;
import com.weldeno.moduel.web.Pages;
import com.weldeno.moduel.window.PortraitWindow;
import com.weldeno.plugin.RR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.server.OverlayEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends SdkTestBase {

    /**
     * The web push test expects the dialog's page at this prefix followed by the campaign id c2.
     */
    private static final String PAGES = "https://wap.vendor.example/promote/";

    /**
     * Set by enterGame, or directly by a test that logs in through the dialog; windows() and the
     * ball lookups read it, so the game must have started first.
     */
    private GameActivity game;

    @After
    public void gameExits() throws Exception {
        // Runs after every test, passed or failed, since each test starts its own game.
        exitGame();
    }

    /** A new player logs in and enters the game (the pushes load on entering). */
    private void enterGame() {
        game = initSdk();
        Accounts.login(this, game);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to flip the flag.
        final boolean[] entered = {false};
        WeldeNo.enterGame(game, "1", "一区", "r1", "勇者", 10, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        // Only success() sets the flag; exit() does nothing, so a failed enter leaves await to
        // time out.
        await("enterGame", () -> entered[0]);
    }

    /** Runs the main looper's clock on, as if that much time passed in the game. */
    private static void pass(long millis) {
        // idleFor moves the main looper's clock forward and runs every message that falls due
        // within that time, including delayed posts such as banner slides and countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game's heartbeat alarm goes off, more than the 30 s the push load waits for after the last one. */
    private void heartbeat() throws Exception {
        // pushDataLoader and lastRequestTime are private, so they are reached by reflection;
        // renaming either field breaks this helper.
        Field loaderField = PushHelper.class.getDeclaredField("pushDataLoader");
        loaderField.setAccessible(true);
        Object loader = loaderField.get(PushHelper.getInstance());
        Field time = loader.getClass().getDeclaredField("lastRequestTime");
        time.setAccessible(true);
        // If the last load was at time T and now is a few ms later, the stored time becomes T −
        // 31,000, so the gap is over 30 s and the alarm causes a load.
        time.setLong(loader, time.getLong(loader) - 31_000);
        heartbeatAlarm();
    }

    private void heartbeatAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Looks for the alarm whose saved intent has the heartbeat action and fires only the first
        // match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("action_ch_game_heart".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                return;
            }
        }
        // If the heartbeat was never scheduled, the test fails here instead of silently skipping
        // the load.
        throw new AssertionError("no heartbeat alarm");
    }

    /** The overlay windows on the game (banners, balls). */
    private List<View> windows() {
        // The shadow window manager keeps the views added as windows, which is where banners and
        // ball layouts live.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    /**
     * More than one FloatBallLayout window can be up at once (the float ball and the picture
     * ball), so the wanted one is found by a child id only it contains.
     */
    private FloatBallLayout ballWith(String idName) {
        for (View view : windows()) {
            if (view instanceof FloatBallLayout && view.findViewById(RR.id.get(idName)) != null) {
                return (FloatBallLayout) view;
            }
        }
        return null;
    }

    private static String text(View root, String idName) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(RR.id.get(idName))).getText().toString();
    }

    private static StandInServer.Call last(List<StandInServer.Call> calls) {
        // Throws on an empty list, so callers use it only after a report is known to exist.
        return calls.get(calls.size() - 1);
    }

    /** A tap on an overlay's view, at its middle (screen coordinates, as the overlays read them). */
    private static void tap(View root, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // A target at screen (100, 40) that is 60 by 20 is tapped at (130, 50).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        Pages.touch(root, x, y, x, y);
    }

    /** The window of a banner once it slid in and takes touches. */
    private <T extends View> T bannerIn(final Class<T> type) {
        // A height above zero means the window has been laid out; the extra 600 ms of looper time
        // covers the slide-in before any touch is sent.
        await("the banner", () -> window(type) != null && window(type).getHeight() > 0);
        pass(600);
        return window(type);
    }

    @Test
    public void pushesLoadOnEnteringTheGameAndOnTheHeartbeatAndShowByPromoteMode() throws Exception {
        // promote_modes lists the mode of each campaign the server returns, in order; here there
        // is a single mode 2 campaign.
        server.settings.put("promote_modes", "2");
        server.settings.put("promote_text", "周末登录送双倍经验");
        enterGame();

        // promote mode 2: the top banner, with the campaign's text and picture
        MsgPushView banner = bannerIn(MsgPushView.class);
        assertEquals("周末登录送双倍经验", text(banner, "ch_layout_msg_push_tv_content"));
        ImageView icon = banner.findViewById(RR.id.get("ch_layout_msg_push_img_icon"));
        await("the pushed picture", () -> icon.getDrawable() instanceof GlideDrawable);
        // The load on entering is marked first with game state 0; the heartbeat load below reports
        // 0 and 2.
        StandInServer.Call first = server.calls("sdk/promote").get(0);
        assertEquals("1", first.get("is_first"));
        assertEquals("0", first.get("game_state"));
        // Log ids number the campaigns in server list order: L1 for the first entry, L2 for the
        // second, and so on.
        assertEquals("L1", server.calls("sdk/promote_show").get(0).get("log_id"));

        // a new campaign (mode 6: the web page dialog) comes with the next heartbeat
        server.settings.put("promote_modes", "2,6");
        heartbeat();
        await("the web push dialog", () -> latestDialog() instanceof WebPushDialog && latestDialog().isShowing());
        StandInServer.Call second = server.calls("sdk/promote").get(1);
        assertEquals("0", second.get("is_first"));
        assertEquals("2", second.get("game_state"));
        // Pages reads the address last loaded into the dialog's WebView and splits it into the
        // address and its data.
        String page = Pages.loaded(Pages.web(latestDialog().getWindow().getDecorView()));
        assertEquals(PAGES + "c2", Pages.address(page));
        assertEquals("1", Pages.data(page).get("scene"));
    }

    @Test
    public void picturePushClosesByItsButtonAndReleasesTheHeldBanner() {
        // One load carries two campaigns: the picture (mode 1, L1) and then the banner (mode 2,
        // L2).
        server.settings.put("promote_modes", "1,2");
        enterGame();

        await("the picture", () -> latestDialog() instanceof PicPushDialog && latestDialog().isShowing());
        Dialog picture = latestDialog();
        // Window focus is delivered by hand before the picture's size is checked.
        picture.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        ImageView image = view(picture, "ch_dialog_pic_push_img");
        assertEquals(View.VISIBLE, image.getVisibility());
        // Taller than wide: the portrait picture, since this test runs in the default orientation.
        assertTrue(image.getDrawable().getIntrinsicHeight() > image.getDrawable().getIntrinsicWidth());
        assertEquals("L1", server.calls("sdk/promote_show").get(0).get("log_id"));
        // the banner of the same load waits while the picture shows
        assertNull(window(MsgPushView.class));

        // Closing the picture reports promote_close for L1, and only then does the held banner
        // slide in.
        view(picture, "ch_dialog_pic_push_close").performClick();
        assertEquals("L1", server.calls("sdk/promote_close").get(0).get("log_id"));
        assertEquals("限时活动进行中", text(bannerIn(MsgPushView.class), "ch_layout_msg_push_tv_content"));
        await("the banner's show report", () -> server.calls("sdk/promote_show").size() == 2);
        assertEquals("L2", server.calls("sdk/promote_show").get(1).get("log_id"));
        // 400 ms of looper time lets the picture dialog finish closing before isShowing is
        // checked.
        pass(400);
        assertFalse(picture.isShowing());
    }

    @Test
    public void vipBannerTapOpensItsLinkAndPostsReachClick() {
        // The market setting supplies the VIP notice's text and link; no promote modes are set, so
        // the load has no campaign.
        server.settings.put("market", "{\"text\":\"VIP专属福利已到账\",\"link\":\"https://wap.vendor.example/vip/gift\"}");
        enterGame();

        // nothing to push on entering: the VIP notice of the enter-game answer shows instead
        MsgPushView banner = bannerIn(MsgPushView.class);
        assertEquals("VIP专属福利已到账", text(banner, "ch_layout_msg_push_tv_content"));
        // (20, 20) in the banner's coordinates lies inside its content area.
        Pages.touch(banner, 20, 20, 20, 20);
        pass(600);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("https://wap.vendor.example/vip/gift", Pages.address(page.getStringExtra("url")));
        // The push extra of 1 marks the page as opened from a push.
        assertEquals(1, page.getIntExtra("push", 0));
        await("reachClick", () -> !server.calls("sdk/reachClick").isEmpty());
        StandInServer.Call click = server.calls("sdk/reachClick").get(0);
        assertEquals("vip", click.get("reach_type"));
        // Log id "0", since the VIP notice comes with the enter-game answer rather than from a
        // numbered campaign.
        assertEquals("0", click.get("log_id"));
        assertNull(window(MsgPushView.class));
    }

    @Test
    @Config(qualifiers = "land")
    public void webPushCloseLeavesAPictureBallOfTheScreensOrientationThatReopensIt() {
        server.settings.put("promote_modes", "6");
        // With this close type, closing the dialog reports stat 1.1 and leaves a picture ball;
        // tapping that ball reports 1.2 and reopens the dialog.
        server.settings.put("promote_close_type", 2);
        enterGame();

        await("the web push dialog", () -> latestDialog() instanceof WebPushDialog && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        assertEquals(RR.layout.get("ch_dialog_push_web_l"), ((WebPushDialog) dialog).getLayoutId());
        view(dialog, "img_close").performClick();
        assertFalse(dialog.isShowing());
        await("stat 1.1", () -> !server.calls("sdk/promote_stat").isEmpty());
        assertEquals("1.1", server.calls("sdk/promote_stat").get(0).get("type"));

        // the ball at the other edge shows the landscape picture (wide) in a landscape game
        await("the picture ball", () -> ballWith("img_icon") != null && ballWith("img_icon").getWidth() > 0);
        FloatBallLayout ball = ballWith("img_icon");
        View picture = ball.findViewById(RR.id.get("img_icon"));
        // Width above height in the layout params: the landscape picture.
        assertTrue(picture.getLayoutParams().width > picture.getLayoutParams().height);

        // The tap goes through screen coordinates because the ball reads touch positions that way.
        tap(ball, picture);
        await("stat 1.2", () -> server.calls("sdk/promote_stat").size() == 2);
        assertEquals("1.2", server.calls("sdk/promote_stat").get(1).get("type"));
        // A different dialog object must appear; the closed one is not shown again.
        await("the dialog again", () -> latestDialog() != dialog && latestDialog() instanceof WebPushDialog
                && latestDialog().isShowing());
        assertNull(ballWith("img_icon"));
    }

    @Test
    public void ballShowsThePushedBubbleImageAndCountdownAndThenTheBallReturns() throws Exception {
        server.settings.put("promote_modes", "4");
        // The campaign ends 12 s out, so the mode 5 countdown starts at 00:12.
        server.settings.put("promote_end_time", 12);
        enterGame();

        // mode 4: a message bubble beside the ball, for 5 s
        await("the bubble", () -> Pages.ball(game) != null && Pages.ball(game).findViewById(RR.id.get("close")) != null);
        FloatBallLayout ball = Pages.ball(game);
        assertEquals("今日活动：登录领好礼", text(ball, "text"));
        // 6000 ms passes the 5 s the bubble stays, so it closes by itself, and that timed close
        // also reports promote_close.
        pass(6000);
        await("the ball again", () -> ball.findViewById(RR.id.get("ch_layout_fb_nor_front")) != null);
        assertEquals("L1", server.calls("sdk/promote_close").get(0).get("log_id"));

        // mode 3: a picture beside the ball, for 5 s
        server.settings.put("promote_modes", "4,3");
        heartbeat();
        await("the picture", () -> ball.findViewById(RR.id.get("icon")) instanceof ImageView
                && ((ImageView) ball.findViewById(RR.id.get("icon"))).getDrawable() != null);
        // Mode 3 shows the picture with the text view hidden.
        assertEquals(View.GONE, ball.findViewById(RR.id.get("text")).getVisibility());
        pass(6000);
        await("the ball again", () -> ball.findViewById(RR.id.get("ch_layout_fb_nor_front")) != null);

        // mode 5: a picture with the time left, counting down to the end
        server.settings.put("promote_modes", "4,3,5");
        heartbeat();
        await("the countdown", () -> ball.findViewById(RR.id.get("text")) != null
                && ball.findViewById(RR.id.get("text")).getVisibility() == View.VISIBLE
                && text(ball, "text").contains(":"));
        assertEquals("00:12", text(ball, "text"));
        // One second of looper time moves the countdown from 00:12 to 00:11.
        pass(1000);
        assertEquals("00:11", text(ball, "text"));
        // 13 more seconds, 14 in all, passes the 12 s end, so the ball returns and the mode 5
        // campaign, L3, reports its close.
        pass(13000);
        await("the ball again", () -> ball.findViewById(RR.id.get("ch_layout_fb_nor_front")) != null);
        assertEquals("L3", last(server.calls("sdk/promote_close")).get("log_id"));
    }

    @Test
    public void giftNoticeAfterLoginOpensTheWindowOnTheGiftTab() throws Exception {
        // The account exists only on the server, so login shows the login dialog rather than
        // logging in automatically.
        AccountEndpoints.store(server).create("player01", StandInServer.md5("secret1"), null);
        server.settings.put("gift_id", "g100");
        game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the login dialog", () -> latestDialog() != null && latestDialog().isShowing());
        Dialog login = latestDialog();
        view(login, "ch_dialog_login_back").performClick();
        ((EditText) view(login, "ch_dialog_login_edit_user")).setText("player01");
        ((EditText) view(login, "ch_dialog_login_edit_pwd")).setText("secret1");
        settle(900);
        view(login, "ch_dialog_login_entergame").performClick();
        await("login", () -> heard.user != null);

        GiftPushView notice = bannerIn(GiftPushView.class);
        assertEquals("新手礼包", text(notice, "ch_layout_msg_push_tv_content"));
        assertEquals("礼包已到账，快去领取", text(notice, "ch_layout_msg_push_tv_content2"));
        // Tapping the notice opens the portrait window on the gift tab and reports clickBall.
        Pages.touch(notice, 20, 20, 20, 20);
        pass(600);

        await("the window", () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        await("the gift tab's page", () -> Pages.web(latestDialog().getWindow().getDecorView()) != null
                && Pages.loaded(Pages.web(latestDialog().getWindow().getDecorView())) != null);
        assertEquals(OverlayEndpoints.PAGE_HOST + "gift/sdkGifts",
                Pages.address(Pages.loaded(Pages.web(latestDialog().getWindow().getDecorView()))));
        await("clickBall", () -> !server.calls("stat/clickBall").isEmpty());
        // The gift notice reports ct 6; the task reward notice below reports 5.
        assertEquals("6", server.calls("stat/clickBall").get(0).get("ct"));
        assertNull(window(GiftPushView.class));
    }

    @Test
    public void floatTipShowsOnceAfterAPicturePushClosesAndPointsToTheBall() throws Exception {
        // A single picture campaign: closing it the first time brings the float tip.
        server.settings.put("promote_modes", "1");
        enterGame();

        await("the picture", () -> latestDialog() instanceof PicPushDialog && latestDialog().isShowing());
        view(latestDialog(), "ch_dialog_pic_push_close").performClick();
        pass(400);
        await("the float tip", () -> latestDialog() instanceof FloatTipDialog && latestDialog().isShowing());
        Dialog tip = latestDialog();
        // After 800 ms more, the tip's image view shows the fourth tip drawable.
        pass(800);
        assertEquals(RR.drawable.get("ch_float_tip_dialog_img4"),
                shadowOf(view(tip, "img").getBackground()).getCreatedFromResId());

        // "later": the ball says where the gifts are, and the choice is reported
        view(tip, "ch_dialog_auth_cancel").performClick();
        assertFalse(tip.isShowing());
        await("the ball's bubble", () -> Pages.ball(game) != null && Pages.ball(game).findViewById(RR.id.get("close")) != null);
        assertEquals("点我查看今日最新福利吧！", text(Pages.ball(game), "text"));
        await("buryReport", () -> !server.calls("stat/buryReport").isEmpty());
        // The content field holds a JSON string of its own, parsed here to read the event and the
        // click type.
        JSONObject content = new JSONObject(server.calls("stat/buryReport").get(0).get("content"));
        assertEquals("10001", content.getString("event"));
        assertEquals("1", content.getString("click_type"));

        // the next picture of the day closes without the tip or the bubble
        pass(6000);
        await("the ball again", () -> Pages.ball(game).findViewById(RR.id.get("ch_layout_fb_nor_front")) != null);
        server.settings.put("promote_modes", "1,1");
        // The second load's picture comes from the server's landscape image, so it is checked to
        // be wider than tall.
        server.settings.put("promote_portrait", server.baseUrl() + "push/img/landscape.png");
        heartbeat();
        await("the second picture", () -> latestDialog() instanceof PicPushDialog && latestDialog().isShowing());
        Dialog second = latestDialog();
        // the campaign's own picture, a wide one this time
        second.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        ImageView wide = view(second, "ch_dialog_pic_push_img");
        assertTrue(wide.getDrawable().getIntrinsicWidth() > wide.getDrawable().getIntrinsicHeight());
        view(second, "ch_dialog_pic_push_close").performClick();
        pass(1000);
        assertFalse(second.isShowing());
        // No tip dialog follows the second close, so the closed picture is still the latest
        // dialog.
        assertEquals(second, latestDialog());
        assertNull(Pages.ball(game).findViewById(RR.id.get("close")));
    }

    @Test
    public void theHeartbeatLoadsOnly30sAfterTheLastLoadAndADelayedPushWaitsItsDelay() throws Exception {
        enterGame();
        // The enter-game load is counted first so the alarm's effect is measured from a known
        // count.
        await("the enter-game load", () -> server.calls("sdk/promote").size() == 1);

        // an alarm right after the enter-game load asks for nothing
        heartbeatAlarm();
        settle(300);
        assertEquals(1, server.calls("sdk/promote").size());

        server.settings.put("promote_modes", "4");
        // A 3 s delay: the bubble must not appear until 3000 ms of uptime after the load.
        server.settings.put("promote_delay", 3);
        heartbeat();
        await("the load", () -> server.calls("sdk/promote").size() == 2);
        // Under Robolectric, uptimeMillis follows the looper clock, so the difference measures
        // simulated time.
        long asked = SystemClock.uptimeMillis();
        await("the bubble", () -> Pages.ball(game).findViewById(RR.id.get("close")) != null);
        assertTrue(SystemClock.uptimeMillis() - asked >= 3000);
    }

    @Test
    public void taskRewardNoticeOpensTheTaskTabAndShowsOnlyItsCountADay() throws Exception {
        // A count of 1: the task reward notice shows at most once a day.
        server.settings.put("task_award_count", 1);
        enterGame();

        await("the notice", () -> Pages.ball(game) != null && Pages.ball(game).findViewById(RR.id.get("close")) != null);
        FloatBallLayout ball = Pages.ball(game);
        assertEquals("您有一份任务奖励待领取,前往", text(ball, "text"));
        // Tapping the bubble's text opens the portrait window on the task tab.
        ball.findViewById(RR.id.get("text")).performClick();
        await("the window", () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        await("the task tab's page", () -> Pages.web(latestDialog().getWindow().getDecorView()) != null
                && Pages.loaded(Pages.web(latestDialog().getWindow().getDecorView())) != null);
        assertEquals(OverlayEndpoints.PAGE_HOST + "task/taskView",
                Pages.address(Pages.loaded(Pages.web(latestDialog().getWindow().getDecorView()))));
        await("the reports", () -> !server.calls("stat/clickBall").isEmpty() && !server.calls("sdk/promote_click").isEmpty());
        assertEquals("5", server.calls("stat/clickBall").get(0).get("ct"));
        // pm carries the campaign mode, 4 for the task reward bubble.
        assertEquals("4", server.calls("sdk/promote_click").get(0).get("pm"));

        // the server offers it again the same day: once a day was its count
        heartbeat();
        await("the load", () -> server.calls("sdk/promote").size() == 2);
        settle(500);
        // The second load offers the notice again, but its daily count is used up, so no bubble
        // appears.
        assertNull(ball.findViewById(RR.id.get("close")));
    }
}
