/*
 * Tests how the game SDK starts the live SDK and bridges to it. It covers opening live on entering
 * when the server's setting asks, the setting missing an app secret, the float ball's guide and
 * the pay page after closing, and how the mobile-data alert and a charge notice drive the home.
 * Each test sets up the game through LiveTestBase, then acts through views, SDK calls or the
 * network helper. It polls views and recorded server calls with await; stat events come from
 * stat/liveData calls.
 */
package com.weldeno.moduel.live;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.data.FloatType;
import com.weldeno.moduel.web.Pages;
import com.weldeno.moduel.window.PortraitWindow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.teldero.imsdk.imsdk.NotificationMessageObserver;
import cn.teldero.livesdk.WMLiveSdk;
import cn.teldero.livesdk.WMLiveSdkFactory;
import cn.teldero.livesdk.home.view.dialog.NetAlertDialog;
import cn.teldero.livesdk.home.view.widget.TopNavBar;
import standin.server.LiveEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveManagerTest extends LiveTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private PLVideoTextureView centredVideo() {
        // Asks for the holder at the list's current item; when that position is not laid out the
        // holder is null, and so is the result.
        RecyclerView.ViewHolder holder = liveList().findViewHolderForAdapterPosition(liveList().getCurrentItem());
        return holder == null ? null : findIn((ViewGroup) holder.itemView, PLVideoTextureView.class);
    }

    /**
     * Scans only the nav bar's direct children, each of which must be a TextView or the cast
     * throws; returns the first text starting with U币, such as U币: 100, or null.
     */
    private String coins() {
        TopNavBar bar = view(game, "wml_home_top_nav");
        for (int i = 0; i < bar.getChildCount(); i++) {
            String text = ((TextView) bar.getChildAt(i)).getText().toString();
            if (text.startsWith("U币")) {
                return text;
            }
        }
        return null;
    }

    private boolean stat(String et) {
        // True when any recorded stat/liveData call carries the given et value.
        return server.calls("stat/liveData").stream().anyMatch(call -> call.get("et").equals(et));
    }

    @Test
    public void enteringTheGameOpensLiveWhenTheServerAsksAndSwitchingAccountSignsOut() {
        // A pop flag of 1 opens the home on entering, without a menu tap; the first stat call's ev
        // must then be 1.
        enableLive(1);
        enterGame();
        awaitHome();
        await("the open_live stat", () -> stat("open_live"));
        assertEquals("1", server.calls("stat/liveData").get(0).get("ev"));
        assertTrue(WMLiveSdk.isAvailable());

        // A one-element array lets the callback set a flag that the await reads.
        boolean[] switched = {false};
        WeldeNo.onSwitchAccount(game, () -> switched[0] = true);
        await("the live session ended with the game's", () -> !WMLiveSdk.isAvailable() && !homeShown());
        await("the switch finished", () -> switched[0]);
    }

    @Test
    public void withoutTheLiveAppTheWindowKeepsItsServiceIconAndLiveDoesNotStart() {
        // This setting has app_key k and game_id g but no app secret or pop flag; with it, the
        // window's service label must not read 直播.
        server.settings.put("live", "{\"show_live_icon\":1,\"show_live_menu\":1,\"app_key\":\"k\",\"game_id\":\"g\"}");
        enterGame();
        await("the float ball", () -> Pages.ball(game) != null);
        Pages.touch(Pages.ball(game), 10, 10, 10, 10);
        await("the window", () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        assertNotEquals("直播", ((TextView) view(latestDialog(), "kf_text")).getText().toString());

        // Even a push start must do nothing: after half a second, no api/sdk/init call has been
        // made.
        LiveManager.getInstance().start(game, LiveManager.FROM_PUSH);
        settle(500);
        assertTrue(LiveEndpoints.calls(server, "api/sdk/init").isEmpty());
    }

    @Test
    public void closingLiveBringsTheBallsGuideAndTheRechargeEntranceOpensThePayPage() {
        enableLive(0);
        enterGame();
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        awaitHome();
        await("the ball", () -> Pages.ball(game) != null);
        // the home's state reaches the SDK 600 ms after its last change; closing before that records no open
        await("the open_live stat", () -> stat("open_live"));

        // the ball plays its start guide (under Robolectric the animation ends at once; the ball logs the view it builds)
        view(game, "wml__home_close").performClick();
        // Matches the FloatBallLayout log line that ends with createView and the start type.
        await("the ball's start guide", () -> ShadowLog.getLogsForTag("FloatBallLayout").stream()
                .anyMatch(log -> log.msg.endsWith("createView " + FloatType.TYPE_START)));
        await("the close_live stat", () -> stat("close_live"));

        // a recharge entrance of the live screens (bridge 1002) opens the game's pay page with the user's data
        WMLiveSdkFactory.getSdkInstance().clickRechange();
        // The recharge starts the game's WebActivity with the pay URL from enableLive and
        // with_data set to 1.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("com.weldeno.ui.act.WebActivity", page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "center/payView", page.getStringExtra("url"));
        assertEquals(1, page.getIntExtra("with_data", 0));
        await("the click_pay stat", () -> stat("click_pay"));
    }

    @Test
    public void onMobileDataThePreviewStopsUntilThePlayerAgreesAndARechargeRefreshesTheCoins() {
        openHome();
        await("the preview", () -> centredVideo() != null && centredVideo().isPlaying());
        await("the coins", () -> "U币: 100".equals(coins()));

        // On mobile data the home raises a NetAlertDialog and the centred preview must already be
        // stopped.
        network(ConnectivityManager.TYPE_MOBILE);
        await("the mobile-data alert", () -> latestDialog() instanceof NetAlertDialog && latestDialog().isShowing());
        assertFalse(centredVideo().isPlaying());
        Dialog alert = latestDialog();
        // The continue button is found by its text through a depth-first walk of the dialog's
        // decor view.
        Button keep = findButton(alert.getWindow().getDecorView(), "继续播放");
        keep.performClick();
        assertFalse(alert.isShowing());
        await("the preview again", () -> centredVideo().isPlaying());

        // the pay server credits the recharge, and the IM service tells the SDK
        LiveEndpoints.user(server, player[1]).coin += 60;
        ((NotificationMessageObserver) WMLiveSdkFactory.getSdkInstance())
                .onNotificationMessage("{\"type\":\"charge\",\"text\":{\"total_amount\":\"60\"}}");
        // player[1] is the user id, so the server account goes from 100 to 160 coins, and the bar
        // shows it once the charge notice is handled.
        await("the coins refreshed", () -> "U币: 160".equals(coins()));
    }

    /**
     * Checks a view before its children and returns the first Button whose text equals the given
     * text; null when none matches.
     */
    private static Button findButton(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
