/*
 * Drives a live room to check the fans rankings, the anchor card and the report. It opens the
 * first room card, finds the rankings empty, then sends a cake through the gift popup and payment
 * alert and finds the player ranked. The report helper goes from the avatar to the anchor card and
 * on to the report dialog. It runs twice: the first report is accepted, the second refused, and
 * both reach the server.
 */
package cn.teldero.livesdk.studio;

import android.app.Dialog;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.teldero.livesdk.studio.view.dialog.AnchorDetailsPopup;
import cn.teldero.livesdk.studio.view.dialog.ReportDialog;
import standin.server.LiveEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StudioAnchorTest extends StudioTestBase {

    /**
     * The fans rankings say no one has given yet, then list the player after a gift; the anchor card shows the
     * anchor and leads to the report, which the server takes once and refuses the second time.
     */
    @Test
    public void rankingsAnchorCardAndReport() {
        openRoom(0);
        child(studioView(), "wml_btn_live_rankings").performClick();
        await("no fans yet", () -> ShadowToast.showedToast("还没有人给主播送过礼物"));

        child(studioView(), "wml_btn_live_present_gift").performClick();
        await("the gift popup", () -> shownView("wml_recycler_list") != null);
        pickGift("蛋糕");
        shownView("wml_btn_present").performClick();
        await("the payment alert", () -> shownView("wml_gift_alert_yes_btn") != null);
        shownView("wml_gift_alert_yes_btn").performClick();
        // Waiting for exactly one gift request means the server holds the gift before the rankings
        // are asked for again.
        await("the gift sent", () -> LiveEndpoints.calls(server, "api/goods/presentdirect").size() == 1);
        shownView("wml_content").performClick();
        await("the gift popup closed", () -> shownView("wml_recycler_list") == null);

        child(studioView(), "wml_btn_live_rankings").performClick();
        await("the rankings", () -> dialogShows("主播1001 的粉丝贡献榜"));
        assertTrue(dialogShows("1.  勇者") && dialogShows("66"));
        // Index 1 is the second rankings request, after the empty one, and it names the anchor's
        // account.
        assertEquals("anchor1001", LiveEndpoints.calls(server, "api/fire/rank").get(1).get("account"));
        latestDialog().cancel();

        report();
        await("the report taken", () -> ShadowToast.showedToast("举报成功"));
        // The plug option checked in the report dialog is sent as reason 3.
        assertEquals("3", LiveEndpoints.calls(server, "api/anchor/report").get(0).get("reason"));
        report();
        await("the second report refused", () -> ShadowToast.showedToast("已提交过，禁止重复提交"));
        assertEquals(2, LiveEndpoints.calls(server, "api/anchor/report").size());
    }

    private void report() {
        settle(100);
        child(studioView(), "wml_iv_avatar").performClick();
        // Dialogs are read right after the click that opens them.
        Dialog card = latestDialog();
        assertTrue(card instanceof AnchorDetailsPopup && card.isShowing());
        assertEquals("主播1001", text(card.getWindow().getDecorView(), "wml_tv_name"));
        view(card, "wml_btn_live_report").performClick();
        Dialog report = latestDialog();
        // The report dialog replaces the card, so the card must be hidden while it shows.
        assertTrue(report instanceof ReportDialog && report.isShowing() && !card.isShowing());
        ((CompoundButton) view(report, "wml_radio_report_option_plug")).setChecked(true);
        view(report, "wml_btn_confirm").performClick();
        await("the report dialog closed", () -> !report.isShowing());
    }
}
