package com.weldeno.moduel.live;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.web.Pages;
import com.weldeno.moduel.window.PortraitWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.teldero.livesdk.common.view.YZInnerEntranceViewV1;
import cn.teldero.livesdk.home.view.AllLivePage;
import cn.teldero.livesdk.home.view.widget.scrollview.DiscreteScrollView;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game whose server enables live: init, a new player logs in and enters the game; the enter-game reply carries
 * the live app (setting "live").
 */
public abstract class LiveTestBase extends SdkTestBase {

    public static final String LIVE_KEY = "live-app-key";
    public static final String LIVE_SECRET = "live-app-secret";

    protected GameActivity game;
    /** The logged-in player: userName, userId, token. */
    protected String[] player;

    /** The game server hands out the live app in enter-game; popLiveNow 1 opens live on entering. */
    protected void enableLive(int popLiveNow) {
        try {
            server.settings.put("live", new JSONObject()
                    .put("pop_live_now", popLiveNow)
                    .put("show_live_icon", 1)
                    .put("show_live_menu", 1)
                    .put("app_key", LIVE_KEY)
                    .put("app_secret", LIVE_SECRET)
                    .put("game_id", "g-live")
                    .put("live_channel", "ch-1")
                    .put("pay_url", server.baseUrl() + "center/payView")
                    .put("vip_level", "3")
                    .toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's network becomes Wi-Fi (type 1) or mobile data (type 0), and the system says so. */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** When the last test of the class logged in: the SDK drops a login within 3 s of the one before. */
    private static long lastLogin;

    /** Init, a new player logs in and enters server s1 with role r1. */
    protected void enterGame() {
        game = initSdk();
        long wait = lastLogin + 3100 - System.currentTimeMillis();
        if (wait > 0) {
            settle(wait);
        }
        lastLogin = System.currentTimeMillis();
        player = Accounts.login(this, game);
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
        await("enter game", () -> entered[0]);
    }

    /** Enters the game on wifi and opens the live home from the menu; returns once the home lists its rooms. */
    protected void openHome() {
        enableLive(0);
        enterGame();
        network(ConnectivityManager.TYPE_WIFI);
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        awaitHome();
    }

    /** The player taps the float ball, then the window's live icon; returns once the home lists its rooms. */
    protected void openLiveFromWindow() {
        await("the float ball", () -> Pages.ball(game) != null);
        Pages.touch(Pages.ball(game), 10, 10, 10, 10);
        await("the window", () -> latestDialog() instanceof PortraitWindow && latestDialog().isShowing());
        view(latestDialog(), "kf").performClick();
        awaitHome();
    }

    protected void awaitHome() {
        await("the live home with its rooms", () -> homeShown() && liveList().getAdapter() != null
                && liveList().getAdapter().getItemCount() > 0 && liveList().getCurrentItem() >= 0);
    }

    protected DiscreteScrollView liveList() {
        return view(game, "wml_rcy_home_all_recyclerview");
    }

    protected boolean homeShown() {
        View list = view(game, "wml_rcy_home_all_recyclerview");
        View notice = view(game, "wml_empty_notice");
        return (list != null && list.isShown()) || (notice != null && notice.isShown());
    }

    protected AllLivePage livePage() {
        return findIn((ViewGroup) game.getWindow().getDecorView(), AllLivePage.class);
    }

    /** The floating launcher in the game's window manager, or null. */
    protected YZInnerEntranceViewV1 launcher() {
        WindowManager manager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof YZInnerEntranceViewV1) {
                return (YZInnerEntranceViewV1) view;
            }
        }
        return null;
    }

    /** A view by id name in the windows over the game (popups), the newest window first; fails when none has it. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T popupView(String idName) {
        WindowManager manager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(com.weldeno.plugin.RR.id.get(idName));
            if (found != null && found.isShown()) {
                return (T) found;
            }
        }
        throw new AssertionError("no window shows " + idName);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T findIn(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                return (T) child;
            }
            if (child instanceof ViewGroup) {
                T found = findIn((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
