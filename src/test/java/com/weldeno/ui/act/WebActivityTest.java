/*
 * Checks the full-screen page screen. Each test logs a player in and asks the game activity to
 * start the screen through one of its launch methods, then builds the started intent into a live
 * activity with Robolectric and inspects its web view. started() must follow each launch, since it
 * takes the next started intent off the game's queue. The tests cover the launch forms and address
 * handling, sharing through the test server and the system chooser, and the page shrinking when
 * the keyboard covers a tapped field.
 */
package com.weldeno.ui.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weldeno.http.HttpClient;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.Pages;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Core U3: the full-screen page screen; J25: its keyboard workaround. */
public class WebActivityTest extends SdkTestBase {

    /**
     * Every launch in these tests opens this page, so the checks compare loaded addresses against
     * it.
     */
    private static final String PAGE = "https://wap.vendor.example/month/monthView";

    GameActivity game;
    String[] player;

    @After
    public void gameExits() {
        // JUnit runs this before the inherited stopHost, so the SDK is shut down while the server
        // is still up.
        SdkLifeCycle.getInstance().onDestroy();
    }

    private void login() {
        game = initSdk();
        player = Pages.login(this, game);
    }

    /** The screen the game activity was last asked to start, started as the system would. */
    private WebActivity started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch;
        // the component check fails early if the game started some other screen.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static CHWebView web(WebActivity screen) {
        // The web view is found from the decor view, which holds the whole screen's content.
        return Pages.web(screen.getWindow().getDecorView());
    }

    @Test
    public void eachLaunchFormOpensThePageWithOrWithoutItsSignedDataAndTheAuthAddressSetsTheAuthState() {
        login();
        // With only the address, the page loads as is, with no signed data.
        WebActivity.lauch(game, PAGE);
        WebActivity plain = started();
        assertEquals(PAGE, Pages.loaded(web(plain)));

        // With 1 as the first number, the address loads with the player's signed data appended,
        // and un and t match the login.
        WebActivity.lauch(game, PAGE, 1, 0);
        WebActivity withData = started();
        String loaded = Pages.loaded(web(withData));
        assertEquals(PAGE, Pages.address(loaded));
        Map<String, String> data = Pages.data(loaded);
        assertEquals(player[0], data.get("un"));
        assertEquals(player[2], data.get("t"));
        // the title bar shows whatever the caller asked
        assertEquals(View.VISIBLE, view(withData, "layout_title").getVisibility());

        // lauchWithData also adds the data, so only the address part is compared.
        WebActivity.lauchWithData(game, PAGE);
        assertEquals(PAGE, Pages.address(Pages.loaded(web(started()))));

        // getWebData builds the signed address up front, and lauchByPush loads it unchanged.
        String pushed = HttpClient.getWebData(PAGE);
        WebActivity.lauchByPush(game, pushed);
        WebActivity byPush = started();
        assertEquals(pushed, Pages.loaded(web(byPush)));

        // an address on another host is left to the page; the auth-success address is taken over
        LoginAuthData auth = GameParams.getInstance().getLoginAuthData();
        CHWebView web = web(byPush);
        // An address on another host than the auth one is not taken over and leaves authState
        // false; the same path on the auth host sets authState, isUnderAge 1 and the bound-phone
        // property.
        assertFalse(Pages.navigate(web, "https://evilpassport-sdk.example/sdk/auth_identity_success?isUnderAge=1"));
        assertFalse(auth.authState);
        assertTrue(Pages.navigate(web, "https://passport-sdk.example/sdk/auth_identity_success?isUnderAge=1&type=mobile"));
        assertTrue(auth.authState);
        assertEquals(1, auth.isUnderAge);
        assertTrue(GameParams.getInstance().getBooleanProperty("is_bound_phone"));

        // back with no page history closes the screen
        byPush.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(byPush.isFinishing());
    }

    @Test
    public void sharePostsThePageAndOffersTheServersTextToTheSystemShare() throws Exception {
        login();
        WebActivity.lauch(game, PAGE, 1, 1);
        WebActivity screen = started();
        CHWebView web = web(screen);
        // The received title becomes the share title, posted to game/share together with the
        // loaded address.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "超级月卡");

        // no app takes plain text: the share fails with a word
        view(screen, "imgShare").performClick();
        await("the share text", () -> server.calls("game/share").size() == 1);
        assertEquals("超级月卡", server.calls("game/share").get(0).get("title"));
        assertEquals(Pages.loaded(web), server.calls("game/share").get(0).get("url"));
        await("no share app", () -> "分享失败".equals(Pages.toast()));

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        // Registers an app for a text/plain ACTION_SEND so the second try finds a target.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, chat);
        Thread.sleep(900); // past the double-tap guard (wall clock)
        view(screen, "imgShare").performClick();
        // The share goes out as a chooser started for result with request code 1001; its wrapped
        // intent's text is the title, a space, then the address.
        await("the system share", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        Intent shared = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("超级月卡 " + Pages.loaded(web), shared.getStringExtra(Intent.EXTRA_TEXT));
        // both tries are reported as shares
        await("the shares reported", () -> server.calls("stat/buryReport").stream()
                .filter(call -> call.get("content").contains("40004")).count() == 2);
    }

    @Test
    public void whenTheKeyboardHidesTheTappedFieldThePageShrinksAndScrollsIt() throws Exception {
        login();
        WebActivity.lauch(game, PAGE);
        WebActivity screen = started();
        settle(700); // the workaround is set up half a second after the screen shows
        CHWebView web = web(screen);
        // root is the first child of the content frame, and its layout height is what the
        // workaround changes.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The height laid out before any keyboard; it must be positive for the shrink check to
        // mean anything.
        int fullHeight = root.getHeight();
        assertTrue(fullHeight > 0);

        // the player taps a field low on the page, then the keyboard comes up over it
        // (the web view fills its pane; the stand-in web view measures nothing itself)
        int tapY = ((View) web.getParent()).getHeight() - 20;
        // The touch lands 20 pixels above the bottom of the web view's parent, marking the tapped
        // field as low on the page.
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, tapY, 0));
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int shown = frame.height();
        // Halving the visible frame acts as a keyboard covering the lower half; the layout height
        // should drop below fullHeight and the view scroll down.
        Pages.visibleHeight(root, shown / 2);
        await("the page shrunk", () -> root.getLayoutParams().height > 0 && root.getLayoutParams().height < fullHeight);
        await("the field scrolled into view", () -> web.getScrollY() > 0);

        // Restoring the full visible height brings the layout back to at least fullHeight.
        Pages.visibleHeight(root, shown);
        await("the page back to full height", () -> root.getLayoutParams().height >= fullHeight);
    }
}
