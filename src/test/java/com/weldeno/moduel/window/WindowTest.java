/*
 * Drives the portrait user-center window end to end against the test server. Each test inits the
 * SDK, logs a new player in and taps the float ball to open the window, then checks the window's
 * views, the pages its web pane loads and the calls the server records. Server settings are put
 * before login, which is when the window's data is first asked for. The shared game and player
 * fields are set by login and read by the helpers, so login must come before tapTheBall.
 */
package com.weldeno.moduel.window;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.ShareDialog;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.Pages;
import com.weldeno.plugin.RR;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

import standin.server.OverlayEndpoints;
import standin.server.StandInServer;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J17: the user-center window in a portrait game. */
public class WindowTest extends SdkTestBase {

    /**
     * The prefix every expected page address here is built on; the checks compare addresses as
     * PAGES plus a path.
     */
    static final String PAGES = OverlayEndpoints.PAGE_HOST;

    GameActivity game;
    /**
     * Holds the userName, userId and token the login callback heard, in that order; the
     * signed-data checks compare un, ui and t against indexes 0, 1 and 2.
     */
    String[] player;

    /**
     * JUnit runs this before the inherited stopHost, so the SDK life cycle is ended while the
     * server is still up.
     */
    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    /**
     * Inits the SDK with permissions granted and the agreement accepted, then registers a new
     * player through the login dialogs.
     */
    void login() {
        game = initSdk();
        player = Pages.login(this, game);
    }

    /**
     * The cast fails the test if the ball opens anything but the portrait window.
     */
    PortraitWindow tapTheBall() {
        return (PortraitWindow) Pages.tapTheBall(game);
    }

    @Test
    public void tapOnTheBallOpensThePortraitWindowWithTheServersTabsAndTheFirstTabsPage() {
        // The test server puts these into its answers, so the task tab carries a red dot (redDot 1
        // below) and the header's message dot shows.
        server.settings.put("red_tabs", "task");
        server.settings.put("unread_msg", 1);
        login();
        PortraitWindow window = tapTheBall();
        // Each tap on the ball is reported once to stat/clickBall.
        await("the tap reported", () -> server.calls("stat/clickBall").size() == 1);

        // header and buttons from sdk/userCenter
        assertEquals(player[0], ((TextView) view(window, "tv_name")).getText().toString());
        assertEquals(View.VISIBLE, view(window, "message_red").getVisibility());
        assertEquals("更多", ((TextView) view(window, "tv_more")).getText().toString());

        // the server's tabs; the first tab's page opens with the player's signed data
        HorizontalListView tabs = view(window, "listview");
        // The server sends five tabs; index 1 is the task tab, whose entry object is kept to watch
        // its dot change.
        assertEquals(5, tabs.getAdapter().getCount());
        TabEntry task = (TabEntry) tabs.getAdapter().getItem(1);
        assertEquals("任务中心", task.title);
        assertEquals(1, task.redDot);
        // The pane opens on the first tab; Pages.address and Pages.data split its loaded address
        // into the page path and the player's signed data.
        String page = Pages.page(window);
        assertEquals(PAGES + "gift/sdkGifts", Pages.address(page));
        Map<String, String> data = Pages.data(page);
        assertEquals(player[0], data.get("un"));
        assertEquals(player[1], data.get("ui"));
        assertEquals(player[2], data.get("t"));
        // Opening the first tab counts as a menu click with menu_id gift, matching its
        // gift/sdkGifts page.
        await("the first tab counted", () -> server.calls("stat/menuClick").size() == 1);
        assertEquals("gift", server.calls("stat/menuClick").get(0).get("menu_id"));

        CHWebView web = Pages.web(window);
        View progress = view(window, "ch_float_web_dot_progress2");
        // Progress 100 from the chrome client hides the progress bar, while 40 below shows it
        // again.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // a tab with news: its page opens (with its progress bar), the dot goes and the server hears it was seen
        tabs.performItemClick(null, 1, 1);
        Pages.awaitPage(window, PAGES + "task/taskView");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The test expects the dot value to go from 1 to 2 once the tab is opened, with one
        // sdk/reddot call whose type is 4.
        assertEquals(2, task.redDot);
        await("the dot reported", () -> server.calls("sdk/reddot").size() == 1);
        assertEquals("4", server.calls("sdk/reddot").get(0).get("type"));

        // a full-screen tab opens the page screen with data and title; the window stays
        tabs.performItemClick(null, 4, 4);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(PAGES + "month/monthView", screen.getStringExtra("url"));
        assertEquals(1, screen.getIntExtra("with_data", 0));
        assertEquals(1, screen.getIntExtra("show_title", 0));
        assertEquals(PAGES + "task/taskView", Pages.address(Pages.page(window)));
        // a header button opens its page in the pane
        view(window, "message").performClick();
        Pages.awaitPage(window, PAGES + "center/message");
    }

    @Test
    public void theWindowClosesByBackOutsideTapAndCloseButtonAndReopensOnTheLastTab() {
        login();
        PortraitWindow window = tapTheBall();
        ((HorizontalListView) view(window, "listview")).performItemClick(null, 2, 2);
        Pages.awaitPage(window, PAGES + "activity/activityView");

        // Back sent to the window closes it, and the time spent is reported as a stat/eventLog
        // call whose et is e.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("closed by back", () -> !window.isShowing());
        await("the time in the window reported", () -> server.calls("stat/eventLog").stream()
                .anyMatch(call -> "e".equals(call.get("et"))));

        // The reopened window is a new instance, yet it lands on the activity tab chosen before
        // closing.
        PortraitWindow second = reopen(window);
        assertEquals(PAGES + "activity/activityView", Pages.address(Pages.page(second)));
        long now = SystemClock.uptimeMillis();
        // A touch down at (-300, -300) lies outside the window's bounds, which closes it.
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -300, -300, 0));
        await("closed by a tap outside", () -> !second.isShowing());

        PortraitWindow third = reopen(second);
        view(third, "closeView").performClick();
        await("closed by its button", () -> !third.isShowing());
    }

    /**
     * Taps the float ball again and waits for a new, showing portrait window with a page loaded;
     * comparing against the closed window makes sure the checks that follow run on the new one.
     */
    private PortraitWindow reopen(PortraitWindow closed) {
        FloatBallHelper.getInstance().callOnClick();
        await("the window again", () -> latestDialog() != closed && latestDialog() instanceof PortraitWindow
                && latestDialog().isShowing() && Pages.page(latestDialog()) != null);
        assertNotSame(closed, latestDialog());
        return (PortraitWindow) latestDialog();
    }

    @Test
    public void skinTilesChangeTheHeaderAndMoreOpensItsEntries() {
        // window_skin makes the test server send a custom skin, which the header loads through
        // Glide, hence the GlideDrawable background checks.
        server.settings.put("window_skin", true);
        login();
        PortraitWindow window = tapTheBall();
        View header = view(window, "layout_top");
        // a new custom skin from the server is put on at once
        await("the custom skin", () -> header.getBackground() instanceof GlideDrawable);

        // The skin picker shows theme4 for the custom skin; theme2 closes the picker and puts the
        // ch_skin_black_bg_p drawable on the header.
        view(window, "theme").performClick();
        ChooseSkinPDialog skins = (ChooseSkinPDialog) latestDialog();
        assertEquals(View.VISIBLE, view(skins, "theme4").getVisibility());
        view(skins, "theme2").performClick();
        assertFalse(skins.isShowing());
        assertEquals(RR.drawable.get("ch_skin_black_bg_p"), shadowOf(header.getBackground()).getCreatedFromResId());

        view(window, "theme").performClick();
        // Picking theme4 again brings the Glide-loaded custom skin back.
        view(latestDialog(), "theme4").performClick();
        await("the custom skin again", () -> header.getBackground() instanceof GlideDrawable);

        // the new player has neither phone nor real name: "more" offers both, with dots, and settings
        assertEquals(View.VISIBLE, view(window, "more_red").getVisibility());
        // The more dialog shows dots on the auth and phone entries and hides layout_kf.
        view(window, "more").performClick();
        MenuMoreDialog more = (MenuMoreDialog) latestDialog();
        assertEquals(View.VISIBLE, view(more, "auth_red").getVisibility());
        assertEquals(View.VISIBLE, view(more, "phone_red").getVisibility());
        assertEquals(View.GONE, view(more, "layout_kf").getVisibility());
        // Each entry closes the more dialog and loads its center page in the window's pane, so the
        // dialog is opened anew before each pick.
        view(more, "layout_auth").performClick();
        assertFalse(more.isShowing());
        Pages.awaitPage(window, PAGES + "center/realName");
        view(window, "more").performClick();
        view(latestDialog(), "layout_phone").performClick();
        Pages.awaitPage(window, PAGES + "center/mobile");
        view(window, "more").performClick();
        view(latestDialog(), "layout_set").performClick();
        Pages.awaitPage(window, PAGES + "center/setting");

        // the pages report phone and real name done: "more" becomes settings
        Pages.js(Pages.web(window), "setPhoneBoundState", 1, null);
        Pages.js(Pages.web(window), "setAuthState", 1, null);
        assertEquals("设置", ((TextView) view(window, "tv_more")).getText().toString());
        assertEquals(View.GONE, view(window, "more_red").getVisibility());
    }

    @Test
    public void aUserCenterAnswerThatArrivesAfterASwitchOfAccountIsNotKeptForTheNextPlayer() {
        login();
        // Login asks for the window's data, which sets sWindowCtrl; disposing it gives the test a
        // clean start.
        await("the user center of the login", () -> WindowCtrl.sWindowCtrl != null);
        WindowCtrl.sWindowCtrl.dispose();
        // Counts the sdk/userCenter calls so far, so the wait below spots the one getData makes.
        int asked = server.calls("sdk/userCenter").size();
        // the window's data is asked for, and the player switches account before the answer comes
        WindowCtrl.getData(game, null);
        // The switch is made before the main looper runs again, so the answer can only be handled
        // after it.
        WeldeNo.onSwitchAccount(game, () -> { });
        await("the answer", () -> server.calls("sdk/userCenter").size() == asked + 1);
        // settle lets the reply be handled on the main looper; sWindowCtrl staying null shows the
        // answer was not kept.
        settle(500);
        assertNull(WindowCtrl.sWindowCtrl);
    }

    @Test
    public void windowPagesGetTheForumCookieAndTheirInviteAndAuthAddressesAreTakenOver() {
        login();
        PortraitWindow window = tapTheBall();
        CHWebView web = Pages.web(window);

        // J24: a forum page gets the player's cookies and loads
        assertFalse(Pages.navigate(web, PAGES + "forum/thread?id=7"));
        String cookies = CookieManager.getInstance().getCookie("wap.vendor.example/forum");
        // wap_token is the upper-case MD5 of the userId wrapped in the fixed text shown, as
        // computed by StandInServer.md5.
        assertTrue(cookies.contains("wap_token=" + StandInServer.md5("CH#" + player[1] + "%WAP").toUpperCase()));
        // wap_data is cut from the cookie string up to the next semicolon and decoded by
        // Pages.data as a data query parameter; fr is sdk and t the token.
        String wapData = cookies.substring(cookies.indexOf("wap_data=") + "wap_data=".length()).split(";")[0].trim();
        Map<String, String> data = Pages.data("x?data=" + wapData);
        assertEquals("sdk", data.get("fr"));
        assertEquals(player[2], data.get("t"));

        // the real-name page's success address sets the auth state
        assertTrue(Pages.navigate(web, "https://passport-sdk.vendor.example/sdk/auth_identity_success?type=mobile&isUnderAge=2"));
        assertTrue(GameParams.getInstance().getLoginAuthData().authState);
        assertEquals(2, GameParams.getInstance().getLoginAuthData().isUnderAge);
        assertTrue(GameParams.getInstance().getBooleanProperty("is_bound_phone"));

        // the invite page's address closes the window and opens the share sheet with the text copied
        assertTrue(Pages.navigate(web, "https://passport-sdk.vendor.example/sdk/invite?clip=JOIN-ME-42"));
        assertFalse(window.isShowing());
        assertEquals(ShareDialog.class, latestDialog().getClass());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JOIN-ME-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
