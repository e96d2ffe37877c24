/*
 * Checks the two left-side web panels. One is the utility panel opened by the links in the init
 * agreement dialog. The other is the activity panel, opened after login by a server flag or by
 * WeldeNo.showActDialog. awaitPanel waits until the newest dialog is of the wanted type, is
 * showing and has a page loaded, then returns it cast. The tests check each panel's address and
 * posted data, and that a swipe, the back key or an invite address closes it and clears
 * WebDialogMgr's record.
 */
package com.weldeno.moduel.floatview;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.init.RegProtocolDialog;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.Pages;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18, J19: the left web panels (activity panel and utility pages). */
public class WebDialogTest extends SdkTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private static <T extends BaseWebDialog> T awaitPanel(Class<T> type) {
        // Requiring a page means the address assertions never read a panel that has not loaded
        // yet.
        await(type.getSimpleName(), () -> type.isInstance(latestDialog()) && latestDialog().isShowing()
                && Pages.page(latestDialog()) != null);
        return type.cast(latestDialog());
    }

    @Test
    public void agreementLinksOfTheInitDialogOpenTheirPagesInTheUtilityPanel() {
        GameActivity game = startGame();
        // The callbacks are empty because only the agreement dialog that init shows matters here.
        WeldeNo.init(game, new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
            }

            @Override
            public void updateDialogClosed() {
            }

            @Override
            public void exit() {
            }
        });
        await("the agreement", () -> latestDialog() instanceof RegProtocolDialog && latestDialog().isShowing());
        Dialog agreement = latestDialog();
        TextView text = view(agreement, "tv_content");
        // The agreement text carries clickable spans; the test relies on their order, with the
        // privacy page first and the terms page second.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);

        links[0].onClick(text);
        UtilWebDialog privacy = awaitPanel(UtilWebDialog.class);
        assertEquals("https://www.gamesite.example/user/ys", Pages.page(privacy));
        assertEquals(View.VISIBLE, view(privacy, "ch_float_menu_title").getVisibility());
        // a swipe to the left closes the panel; the agreement waits below
        View panel = ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        // A right-to-left swipe through x 300, 150 and 20, with y drifting by only 10 px.
        Pages.touch(panel, 300, 100, 150, 105, 20, 110);
        assertFalse(privacy.isShowing());
        // Closing clears the manager's record as well as hiding the dialog.
        assertFalse(WebDialogMgr.getInstance().isUtilDialogExist());
        assertTrue(agreement.isShowing());

        links[1].onClick(text);
        UtilWebDialog terms = awaitPanel(UtilWebDialog.class);
        assertEquals("https://www.gamesite.example/user/xy", Pages.page(terms));
        // The back key is sent to the dialog directly, as a press from the system would be.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("closed by back", () -> !terms.isShowing());
    }

    @Test
    public void activityPopupAfterLoginOpensTheFloatPanelOnTheLoginsFloatPage() {
        // act_popup turns on the panel after login; float_win is a JSON list of page entries, and
        // the entry's url becomes the panel's address.
        server.settings.put("act_popup", "1");
        server.settings.put("float_win", "[{\"url\":\"https://wap.vendor.example/center/act\",\"method\":\"get\"}]");
        GameActivity game = initSdk();
        String[] player = Pages.login(this, game);

        FloatWebDialog panel = awaitPanel(FloatWebDialog.class);
        assertEquals("https://wap.vendor.example/center/act", Pages.address(Pages.page(panel)));
        Map<String, String> data = Pages.data(Pages.page(panel));
        // The page is sent the player's ids from the login: ui is player[1] and t is player[2].
        assertEquals(player[1], data.get("ui"));
        assertEquals(player[2], data.get("t"));
        await("the popup reported", () -> !server.calls("stat/clickBall").isEmpty());
        // The popup reports ct "1", where a ball tap reports "2".
        assertEquals("1", server.calls("stat/clickBall").get(0).get("ct"));

        // the page's invite address closes the panel for the share sheet
        CHWebView web = Pages.web(panel);
        // The panel handles the invite address itself: it closes and a ShareDialog takes its
        // place.
        assertTrue(Pages.navigate(web, "https://passport.sdkvendor.example/sdk/invite?clip=COME-PLAY"));
        assertFalse(panel.isShowing());
        assertFalse(WebDialogMgr.getInstance().isFloatDialogExist());
        assertEquals(ShareDialog.class, latestDialog().getClass());
        latestDialog().dismiss();

        // the game opens it again; back closes it
        WeldeNo.showActDialog(game);
        FloatWebDialog again = awaitPanel(FloatWebDialog.class);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("closed by back", () -> !again.isShowing() && !WebDialogMgr.getInstance().isFloatDialogExist());
    }
}
