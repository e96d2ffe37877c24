package cn.teldero.livesdk.studio;

import android.app.Dialog;

import org.junit.Test;

import cn.teldero.livesdk.studio.view.LiveVideoButton;
import cn.teldero.livesdk.studio.view.LiveVideoPanel;
import cn.teldero.livesdk.studio.view.dialog.AnchorDetailsPopup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StudioNavigationTest extends StudioTestBase {

    /**
     * The scale button switches between the small video window and the full room (asking which small mode the
     * first time), the quit dialog's "window" shrinks the video and its "audio" leaves the room behind a floating
     * button that brings it back; the gift popup and the anchor card (closed with Back) give the navigation gate
     * back, so the back button still leads to the live home.
     */
    @Test
    public void backQuitModesAndScale() {
        openRoom(0);
        // A room opened from the home's card starts as the small window.
        await("the small window", () -> panel() != null && panel().isScaled());
        child(studioView(), "wml_btn_live_scale").performClick();
        await("the full room", () -> !panel().isScaled());
        child(studioView(), "wml_btn_live_scale").performClick();
        await("the small-mode choice", () -> shownView("wml_gift_alert_watch_btn") != null);
        shownView("wml_gift_alert_watch_btn").performClick();
        await("the small window", () -> panel().isScaled());
        child(studioView(), "wml_btn_live_scale").performClick();
        await("the full room", () -> !panel().isScaled());

        child(studioView(), "wml_btn_nav_close").performClick();
        view(latestDialog(), "wml_btn_mode_play").performClick();
        await("the small window", () -> panel().isScaled());

        child(studioView(), "wml_btn_live_present_gift").performClick();
        await("the gift popup", () -> shownView("wml_recycler_list") != null);
        shownView("wml_content").performClick();
        await("the gift popup closed", () -> shownView("wml_recycler_list") == null);
        child(studioView(), "wml_iv_avatar").performClick();
        Dialog anchor = latestDialog();
        assertTrue(anchor instanceof AnchorDetailsPopup && anchor.isShowing());
        anchor.cancel();
        settle(100);

        child(studioView(), "wml_btn_nav_close").performClick();
        view(latestDialog(), "wml_btn_mode_audio").performClick();
        await("the room hidden behind the floating button", () -> studioView() == null && floatingButton() != null
                && floatingButton().isShown());
        assertTrue(LiveStudio.hasStudioPlayback());
        child(floatingButton(), "img").performClick();
        await("the room again", () -> studioView() != null && studioView().isShown());
        assertFalse(floatingButton() != null && floatingButton().isShown());

        child(studioView(), "wml_btn_nav_back").performClick();
        await("the live home", () -> studioView() == null && homeShown());
        assertFalse(LiveStudio.hasStudioPlayback());
    }

    private LiveVideoPanel panel() {
        return studioView() != null ? studioView().liveVideoPanel() : null;
    }

    private LiveVideoButton floatingButton() {
        return findIn((android.view.ViewGroup) game.getWindow().getDecorView(), LiveVideoButton.class);
    }
}
