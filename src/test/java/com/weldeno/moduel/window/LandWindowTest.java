/*
 * Runs the user-center window under the landscape qualifier, where a tap on the docked ball yields
 * a LandWindow. The first test walks the tab list, the signed data in the page address, red-dot
 * reporting and the auth shortcut. It then checks the panel's resizing as the visible display
 * height changes and the leftward swipe that closes the window. The second test enters a game with
 * live settings and checks that live takes the service slot. It also checks that the service dot
 * and entry move into the "more" dialog, and that the settings and skin dialogs change the page
 * and the header background.
 */
package com.weldeno.moduel.window;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.web.Pages;
import com.weldeno.plugin.RR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static com.weldeno.moduel.window.WindowTest.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J15-J17: the user-center window in a landscape game. */
@Config(qualifiers = "land")
public class LandWindowTest extends SdkTestBase {

    GameActivity game;

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private LandWindow tapTheBall() {
        // The cast holds only because the class runs with the "land" qualifier.
        return (LandWindow) Pages.tapTheBall(game);
    }

    @Test
    public void tapOnTheBallOpensTheLandWindowWhichASwipeToTheLeftCloses() {
        // Marks the gift tab as having news, which the window reports when it opens that tab.
        server.settings.put("red_tabs", "gift");
        game = initSdk();
        Pages.login(this, game);
        LandWindow window = tapTheBall();

        ListView tabs = view(window, "window_tab_listview");
        assertEquals(5, tabs.getAdapter().getCount());
        // The first tab's page, without its data parameter.
        assertEquals(PAGES + "gift/sdkGifts", Pages.address(Pages.page(window)));
        // Pages.data fails unless the fields' "sn" signature matches, then yields "mit" as "2".
        assertEquals("2", Pages.data(Pages.page(window)).get("mit"));
        // the first tab had news: opening it on show reports it (the gift tab's type)
        await("the dot reported", () -> server.calls("sdk/reddot").size() == 1);
        // The gift tab reports with type "5".
        assertEquals("5", server.calls("sdk/reddot").get(0).get("type"));
        assertEquals(View.VISIBLE, view(window, "bound_image").getVisibility());
        assertEquals(View.VISIBLE, view(window, "auth_image").getVisibility());

        // The item at position 2 loads the activity page.
        tabs.performItemClick(null, 2, 2);
        Pages.awaitPage(window, PAGES + "activity/activityView");
        view(window, "auth_image").performClick();
        Pages.awaitPage(window, PAGES + "center/realName");

        // J25: the keyboard comes up over the panel: the panel keeps above it, and takes the screen again after
        View panel = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        Rect frame = new Rect();
        panel.getWindowVisibleDisplayFrame(frame);
        // The full visible height before the keyboard; halving and restoring it must drive the
        // panel's layout height to the same values.
        int shown = frame.height();
        Pages.visibleHeight(panel, shown / 2);
        await("the panel above the keyboard", () -> panel.getLayoutParams().height == shown / 2);
        Pages.visibleHeight(panel, shown);
        await("the panel back", () -> panel.getLayoutParams().height == shown);

        // Down at (400, 100), a move to (200, 105) and up at (40, 110): a 360 px swipe to the left
        // with little vertical drift. The window is already closed when dispatch returns.
        Pages.touch(panel, 400, 100, 200, 105, 40, 110);
        assertFalse(window.isShowing());
    }

    @Test
    public void withLiveOnMoreHoldsServiceWithItsDotAndSettingsAndSkinTilesChangeTheHeader() throws Exception {
        server.settings.put("unread_service", 1);
        // The live icon is on and the live menu off; the icon is what takes the service slot.
        server.settings.put("live", new JSONObject().put("show_live_icon", 1).put("show_live_menu", 0)
                .put("app_key", "live-app-key").put("app_secret", "live-app-secret").put("game_id", "g-live")
                .toString());
        game = initSdk();
        Pages.login(this, game);
        final boolean[] entered = {false};
        WeldeNo.enterGame(game, "s1", "一区", "r1", "勇者", 10, new EnterGameCallBack() {
            @Override
            public void success() {
                entered[0] = true;
            }

            @Override
            public void exit() {
            }
        });
        // The window is opened only after the enter-game callback succeeds.
        await("enter game", () -> entered[0]);
        LandWindow window = tapTheBall();

        // the service slot holds live, so the service dot moves into "more"
        assertEquals("直播", ((TextView) view(window, "kf_text")).getText().toString());
        // Hidden in the window because the service dot now shows inside the "more" dialog.
        assertEquals(View.GONE, view(window, "kf_red").getVisibility());
        view(window, "set_image").performClick();
        MenuMoreLDialog more = (MenuMoreLDialog) latestDialog();
        assertEquals(View.VISIBLE, view(more, "kf_red").getVisibility());
        view(more, "layout_kf").performClick();
        // Choosing the service entry closes the "more" dialog, then loads the kefu page and
        // reports the service dot with type "3".
        assertFalse(more.isShowing());
        Pages.awaitPage(window, PAGES + "center/kefu");
        await("the dot reported", () -> server.calls("sdk/reddot").size() == 1);
        assertEquals("3", server.calls("sdk/reddot").get(0).get("type"));
        view(window, "set_image").performClick();
        view(latestDialog(), "layout_set").performClick();
        Pages.awaitPage(window, PAGES + "center/setting");

        view(window, "theme_image").performClick();
        ChooseSkinLDialog skins = (ChooseSkinLDialog) latestDialog();
        // The fourth skin is hidden; picking the third sets the header background from
        // ch_skin_red_bg_l.
        assertEquals(View.GONE, view(skins, "theme4").getVisibility());
        view(skins, "theme3").performClick();
        assertEquals(RR.drawable.get("ch_skin_red_bg_l"),
                shadowOf(view(window, "bg_image").getBackground()).getCreatedFromResId());
    }
}
