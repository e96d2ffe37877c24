package cn.teldero.livesdk.studio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.internal.SdkLifeCycle;

import org.junit.After;
import org.junit.Test;

import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.studio.view.dialog.GiftAmountPickerDialog;
import cn.teldero.livesdk.studio.view.dialog.RechangeDialog;
import standin.server.LiveEndpoints;
import testsupport.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudioGiftTest extends StudioTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    /**
     * The gift popup lists the room's gifts with their pictures (the user's own gifts sorted to one end); a gift is
     * picked, its amount set in the picker, the payment confirmed and the gift sent: the server takes the cost from the
     * balance and the popup keeps the new balance, so a gift it can't pay opens the recharge dialog at once; a gift the
     * server refuses for the balance opens the recharge dialog too, which leads to the game's pay page.
     */
    @Test
    public void pickConfirmSendAndRecharge() {
        server.settings.put("studio.gameCoinIngot", 100);
        openRoom(0);
        child(studioView(), "wml_btn_live_present_gift").performClick();
        await("the gift popup", () -> shownView("wml_recycler_list") != null
                && ((RecyclerView) shownView("wml_recycler_list")).getAdapter() != null);
        assertEquals("[飞机, 星星, 蛋糕, 玫瑰, 爱心]", giftNames().toString());
        RecyclerView gifts = (RecyclerView) shownView("wml_recycler_list");
        await("a gift's picture", () -> gifts.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) child(gifts.findViewHolderForAdapterPosition(0).itemView, "wml_iv_thumbnail"))
                .getDrawable() != null);

        pickGift("玫瑰");
        shownView("wml_tv_amount").performClick();
        Dialog picker = latestDialog();
        assertTrue(picker instanceof GiftAmountPickerDialog && picker.isShowing());
        view(picker, "wml_tv_num_2").performClick();
        view(picker, "wml_btn_num_confirm").performClick();
        assertEquals("2", ((TextView) shownView("wml_tv_amount")).getText().toString());
        shownView("wml_btn_present").performClick();
        await("the payment alert", () -> shownView("wml_gift_alert_yes_btn") != null);
        shownView("wml_box").performClick();
        shownView("wml_gift_alert_yes_btn").performClick();
        await("the gift sent", () -> LiveEndpoints.calls(server, "api/goods/presentdirect").size() == 1);
        assertEquals("gift-rose", LiveEndpoints.calls(server, "api/goods/presentdirect").get(0).get("goods_sn"));
        assertEquals("2", LiveEndpoints.calls(server, "api/goods/presentdirect").get(0).get("amount"));
        await("the thanks", () -> "感谢赠送的礼物，贡献值已增加20".equals(Accounts.toast()));
        assertEquals(80, LiveEndpoints.user(server, player[1]).gameCoinIngot);

        // 10 roses cost 100 of the 80 left: the popup knows and asks for a recharge without sending.
        pickGift("蛋糕");
        pickGift("玫瑰");
        quickPick("10 连击");
        shownView("wml_btn_present").performClick();
        await("the recharge dialog", () -> latestDialog() instanceof RechangeDialog && latestDialog().isShowing());
        assertEquals(1, LiveEndpoints.calls(server, "api/goods/presentdirect").size());
        latestDialog().cancel();

        // The plane's balance is checked by the server only.
        pickGift("飞机");
        shownView("wml_btn_present").performClick();
        await("the server's refusal", () -> latestDialog() instanceof RechangeDialog && latestDialog().isShowing());
        assertEquals("gift-plane", LiveEndpoints.calls(server, "api/goods/presentdirect").get(1).get("goods_sn"));
        view(latestDialog(), "wml_btn_rechange").performClick();
        await("the game's pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(server.baseUrl() + "center/payView", pay.getStringExtra("url"));
        assertEquals(80, LiveEndpoints.user(server, player[1]).gameCoinIngot);
    }

    /** A closed gift popup stops taking the present results' profile; only an open one does. */
    @Test
    public void closedPopupStopsListeningForPresents() {
        openRoom(0);
        int before = profileReaders();
        for (int i = 0; i < 2; i++) {
            child(studioView(), "wml_btn_live_present_gift").performClick();
            await("the gift popup", () -> shownView("wml_recycler_list") != null);
            assertEquals("listeners with the popup open", before + 1, profileReaders());
            shownView("wml_content").performClick();
            await("the gift popup closed", () -> shownView("wml_recycler_list") == null);
        }
        assertEquals("listeners after the popups closed", before, profileReaders());
    }

    /** Broadcasts a present result; returns how many listeners read its profile. */
    private int profileReaders() {
        int[] reads = {0};
        InnerBroadcastManager.broadcast(game, new Intent(InnerBroadcastManager.ACTION_GIFT_PRESENT_SUCCEED) {
            @Override
            public <T extends Parcelable> T getParcelableExtra(String name) {
                reads[0] += "_extra_user_profile".equals(name) ? 1 : 0;
                return super.getParcelableExtra(name);
            }
        });
        settle(0);
        return reads[0];
    }

    private void quickPick(String label) {
        android.view.ViewGroup strip = (android.view.ViewGroup) shownView("wml_ll_gift_batters");
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof TextView
                    && label.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                strip.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no quick pick " + label);
    }
}
