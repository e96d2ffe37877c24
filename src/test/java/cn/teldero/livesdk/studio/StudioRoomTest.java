package cn.teldero.livesdk.studio;

import android.app.Dialog;
import android.app.Instrumentation;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.teldero.livesdk.studio.view.LiveStudioView;
import cn.teldero.livesdk.studio.view.dialog.QuitAlertDialog;
import standin.server.LiveEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StudioRoomTest extends StudioTestBase {

    /**
     * The room opens from the home's card with the anchor, the viewer count and the stream playing; the game going
     * to the background stops the video and coming back restarts it; the quit dialog's confirm closes the room, and
     * the server hears the leave and the game the room's exit.
     */
    @Test
    public void openPauseResumeAndCloseRoom() {
        LiveStudioView room = openRoom(0);
        await("the stream playing", () -> video() != null && video().isPlaying());
        assertEquals("1001", LiveEndpoints.calls(server, "api/live/info").get(0).get("studio_id"));
        assertEquals("主播1001", text(room, "wml_tv_summary"));
        assertEquals("3501", text(room, "wml_tv_views"));
        assertTrue(LiveStudio.hasStudioPlayback());

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(game);
        host.callActivityOnStop(game);
        await("the video stopped", () -> !video().isPlaying());
        host.callActivityOnRestart(game);
        host.callActivityOnStart(game);
        host.callActivityOnResume(game);
        await("the video playing again", () -> video() != null && video().isPlaying());

        child(studioView(), "wml_btn_nav_close").performClick();
        Dialog quit = latestDialog();
        assertTrue(quit instanceof QuitAlertDialog && quit.isShowing());
        view(quit, "wml_btn_confirm").performClick();
        await("the room closed", () -> studioView() == null);
        assertFalse(LiveStudio.hasStudioPlayback());
        await("the leave", () -> LiveEndpoints.calls(server, "api/live/leave").size() == 1);
        assertEquals("1001", LiveEndpoints.calls(server, "api/live/leave").get(0).get("studio_id"));
        await("the game's exit-room statistic", () -> server.calls("stat/liveData").stream()
                .anyMatch(call -> call.get("et").equals("exit_room")));
    }
}
