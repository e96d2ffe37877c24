/*
 * Drives the live SDK's floating launcher in Robolectric. Each test reaches the live home or a
 * room through LiveTestBase, leaves it to the launcher, then taps the launcher's views or calls
 * WMLiveSdk's static methods. It then checks views, audio state, prefs and the server calls
 * LiveEndpoints recorded. The room, launcher and home are found by walking the game's decor view
 * or the shadow window manager's views, and results arrive asynchronously, so most checks poll
 * with await.
 */
package com.weldeno.moduel.live;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.web.Pages;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import cn.teldero.livesdk.WMLiveSdk;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.config.Caches;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.home.view.controller.YzAudioPlayerManager;
import cn.teldero.livesdk.studio.view.LiveStudioView;
import standin.server.LiveEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiveLauncherTest extends LiveTestBase {

    /**
     * Destroys the SDK lifecycle singleton after each test, so every test begins by entering the
     * game and signing in again.
     */
    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    /**
     * Depth-first search of the activity's whole view tree; null once the room view has been
     * removed, which the awaits treat as the room being closed.
     */
    private LiveStudioView room() {
        return findIn((ViewGroup) game.getWindow().getDecorView(), LiveStudioView.class);
    }

    private boolean launcherShown() {
        // A launcher missing from the window manager counts as not shown instead of throwing, so
        // awaits can poll this before the launcher exists.
        return launcher() != null && launcher().isShown();
    }

    private View launcherView(String idName) {
        // Throws when no launcher is in the window manager, so call it only after launcherShown
        // has been awaited.
        return launcher().findViewById(com.weldeno.plugin.RR.id.get(idName));
    }

    /** The room of card 0, left with the quit dialog's "audio only": the launcher holds it. */
    private void roomLeftToTheLauncher() {
        openHome();
        // Opens the first card; the reopen test later expects this room to be studio 1001.
        liveList().findViewHolderForAdapterPosition(0).itemView.performClick();
        await("the room", () -> room() != null && room().isShown());
        // Closing the room raises a quit dialog; its audio-only button hands the room to the
        // launcher instead of ending it.
        room().findViewById(com.weldeno.plugin.RR.id.get("wml_btn_nav_close")).performClick();
        view(latestDialog(), "wml_btn_mode_audio").performClick();
        await("the launcher", () -> room() == null && launcherShown());
    }

    @Test
    public void backToTheGameClosesTheHomeAndItsPopupsAndTheLauncherOpensItAgain() {
        openHome();
        // Opens the settings popup and keeps its view, so the test can check that it closes
        // together with the home.
        view(game, "wml_btn_set").performClick();
        View settings = popupView("wml_btn_autoplay");

        // The home must be hidden as soon as the click returns, while the popup, the launcher and
        // the event call follow asynchronously.
        view(game, "wml__home_close").performClick();
        assertFalse(homeShown());
        await("the settings closed with the home", () -> !settings.isShown());
        await("the launcher", this::launcherShown);
        // Exactly one event call must be made, and its event field must be ingame_close.
        await("the close event", () -> LiveEndpoints.calls(server, "api/sdk/event").size() == 1);
        assertEquals("ingame_close", LiveEndpoints.calls(server, "api/sdk/event").get(0).get("event"));

        launcherView("wml_entrance_image").performClick();
        awaitHome();
        assertFalse(launcherShown());
    }

    @Test
    public void theLauncherHoldingARoomPlaysAndStopsItsAudioAndReopensTheRoom() {
        roomLeftToTheLauncher();
        // The status text only changes once the audio is playing, so both are polled in one
        // condition.
        await("the room's audio", () -> YzAudioPlayerManager.instance().isAudioPlaying()
                && "暂停播放".equals(((TextView) launcherView("wml_play_status")).getText().toString()));

        // The first tap pauses synchronously and records status 2; the second tap restarts
        // playback, which is only awaited.
        launcherView("wml_play_layout").performClick();
        assertFalse(YzAudioPlayerManager.instance().isAudioPlaying());
        assertEquals(2, Caches.get().audioPlayStatus);
        launcherView("wml_play_layout").performClick();
        await("the audio again", () -> YzAudioPlayerManager.instance().isAudioPlaying());

        launcherView("wml_entrance_image").performClick();
        await("the room again", () -> room() != null && room().isShown());
        // Index 1 is the reopening's info request, the first having come from entering card 0; it
        // must ask for the same studio, 1001.
        assertEquals("1001", LiveEndpoints.calls(server, "api/live/info").get(1).get("studio_id"));
        assertFalse(launcherShown());
    }

    @Test
    public void theSdksPublicCallsDriveTheLauncherAudioRoomsAndSession() {
        roomLeftToTheLauncher();
        assertTrue(WMLiveSdk.isAvailable());
        // isAutoPlay follows the in-play preference, so turning it off through CommonPrefsHelper
        // flips the public answer.
        assertTrue(WMLiveSdk.isAutoPlay(app));
        CommonPrefsHelper.instance().enableInPlay(app, false);
        assertFalse(WMLiveSdk.isAutoPlay(app));

        // Pausing through the public call records status 4, not the 2 that a launcher tap records.
        WMLiveSdk.toggleLiveAudioPlaying(false);
        assertFalse(YzAudioPlayerManager.instance().isAudioPlaying());
        assertEquals(4, Caches.get().audioPlayStatus);
        WMLiveSdk.toggleLiveAudioPlaying(true);
        await("the audio again", () -> YzAudioPlayerManager.instance().isAudioPlaying());

        // Hiding removes the launcher from the window manager altogether, so launcher() becomes
        // null rather than returning a hidden view.
        WMLiveSdk.toggleLauncherIcon(false);
        await("the launcher hidden", () -> launcher() == null);
        WMLiveSdk.toggleLauncherIcon(true);
        await("the launcher shown", this::launcherShown);

        // fixed at a place: it does not follow a drag
        WMLiveSdk.toggleLauncherFixed(true, 30, 40);
        await("the launcher moved", () -> ((WindowManager.LayoutParams) launcher().getLayoutParams()).x == 30);
        // Feeds a touch sequence over the launcher; after settling, x and y must still be 30 and
        // 40.
        Pages.touch(launcher(), 10, 10, 200, 200, 200, 200);
        settle(200);
        assertEquals(30, ((WindowManager.LayoutParams) launcher().getLayoutParams()).x);
        assertEquals(40, ((WindowManager.LayoutParams) launcher().getLayoutParams()).y);
        // a place past the screen's right edge puts it at the edge, still on the screen
        WMLiveSdk.toggleLauncherFixed(true, 5000, 40);
        // The width must be laid out first. With x 5000 the launcher lands at the screen width
        // minus its own width: on a 1080-pixel screen, a 150-pixel launcher sits at x 930.
        await("the launcher at the right edge", () -> launcher().getWidth() > 0
                && ((WindowManager.LayoutParams) launcher().getLayoutParams()).x
                == ScreenUtil.getScreenSize(app).x - launcher().getWidth());

        // showLiveStudio opens studio 1003 over the game, and WmlHomePopupViewStudio removes that
        // room again.
        WMLiveSdk.showLiveStudio(game, "1003");
        await("room 1003", () -> room() != null && room().isShown());
        WMLiveSdk.WmlHomePopupViewStudio();
        await("room 1003 closed", () -> room() == null);

        WMLiveSdk.enableDebug(true);
        assertTrue(Config.get().isInDebugMode());

        // signed out, the game signs in again on its next start
        WMLiveSdk.signOut();
        // signOut ends availability at once, while the launcher window goes away asynchronously.
        assertFalse(WMLiveSdk.isAvailable());
        await("the launcher gone", () -> launcher() == null);
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        awaitHome();
        // Starting from the menu after signing out initializes the SDK a second time, so two init
        // calls are recorded.
        assertEquals(2, LiveEndpoints.calls(server, "api/sdk/init").size());

        WMLiveSdk.release();
        // release closes the home asynchronously and leaves the SDK unavailable.
        await("the home gone", () -> !homeShown());
        assertFalse(WMLiveSdk.isAvailable());
    }

    @Test
    public void afterASecondSignInTheGamesReturnResumesTheRoomOnce() {
        openHome();
        // signed out and in again: the live SDK is initialized a second time
        WMLiveSdk.signOut();
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        await("the second sign-in", () -> LiveEndpoints.calls(server, "api/sdk/init").size() == 2);
        awaitHome();
        liveList().findViewHolderForAdapterPosition(0).itemView.performClick();
        await("the room", () -> room() != null && room().isShown());

        // the player leaves the game and comes back: the room stops and resumes once
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // Replays leaving and returning to the game through the shadow instrumentation, in the
        // order Android calls these lifecycle methods.
        system.callActivityOnPause(game);
        system.callActivityOnStop(game);
        system.callActivityOnRestart(game);
        system.callActivityOnStart(game);
        system.callActivityOnResume(game);
        // Exactly one LiveStudio log line may start with the resume text, even though the SDK was
        // initialized twice.
        assertEquals(1, ShadowLog.getLogsForTag("LiveStudio").stream()
                .filter(log -> log.msg.startsWith("Resume live studio")).count());
    }
}
