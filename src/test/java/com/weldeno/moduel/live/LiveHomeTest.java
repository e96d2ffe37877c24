/*
 * Tests the live home that lists rooms on air. Opening it from the window signs in to the live
 * service once and loads page 1, and the centred card plays a preview. Reaching the last card
 * loads the next page. A card tap asks for its room and either enters it or shows a toast, and an
 * empty list shows a notice that reloads when tapped. Setup comes from LiveTestBase, through
 * enableLive, enterGame, network, openHome and openLiveFromWindow, with liveList and livePage
 * giving the list. video and text read one card through its view holder, and pages lists the
 * livelist requests in order.
 */
package com.weldeno.moduel.live;

import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.view.ViewGroup;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.weldeno.internal.SdkLifeCycle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.teldero.livesdk.studio.view.LiveStudioView;
import standin.server.LiveEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiveHomeTest extends LiveTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    private PLVideoTextureView video(int position) {
        RecyclerView.ViewHolder holder = liveList().findViewHolderForAdapterPosition(position);
        // Null when the card at that position has no holder, i.e. is not laid out; the awaits rely
        // on this to wait for the card.
        return holder == null ? null : findIn((android.view.ViewGroup) holder.itemView, PLVideoTextureView.class);
    }

    private String text(int position, String idName) {
        View card = liveList().findViewHolderForAdapterPosition(position).itemView;
        // Expects the card to be laid out; if it has no holder this throws.
        return ((TextView) card.findViewById(com.weldeno.plugin.RR.id.get(idName))).getText().toString();
    }

    private List<StandInServer.Call> pages() {
        return LiveEndpoints.calls(server, "api/game/livelist");
    }

    @Test
    public void openLiveFromTheWindowListsTheRoomsPreviewsTheCentredCardAndPagesOn() {
        enableLive(0);
        enterGame();
        network(ConnectivityManager.TYPE_WIFI);
        openLiveFromWindow();

        // signed in once with the player's token and role, on the live app of enter-game
        StandInServer.Call signIn = LiveEndpoints.calls(server, "api/sdk/init").get(0);
        // Signs in only once while the home opens and its pages load.
        assertEquals(1, LiveEndpoints.calls(server, "api/sdk/init").size());
        assertEquals(player[2], signIn.get("User-Token"));
        assertEquals(player[1], signIn.get("open_id"));
        // These match the values used at enter game: server "s1" and role "r1".
        assertEquals("s1", signIn.get("server_id"));
        assertEquals("r1", signIn.get("role_id"));
        assertEquals("勇者", signIn.get("role_name"));
        assertEquals("ch-1", signIn.get("op_id"));
        await("the open_live stat", () -> !server.calls("stat/liveData").isEmpty());
        assertEquals("open_live", server.calls("stat/liveData").get(0).get("et"));
        assertEquals("2", server.calls("stat/liveData").get(0).get("ev"));

        // page 1 of the rooms; the centred card previews its stream
        assertEquals("1", pages().get(0).get("page"));
        assertEquals("s1", pages().get(0).get("server_id"));
        // Page 1 holds 10 rooms.
        assertEquals(10, liveList().getAdapter().getItemCount());
        assertEquals("主播1001", text(0, "wml_tv_name"));
        assertEquals("3500", text(0, "wml_tv_watch_count"));
        await("the centred card's preview", () -> video(0) != null && video(0).isPlaying());

        // the last card asks for page 2, which is appended
        liveList().smoothScrollToPosition(9);
        // Page 2 adds 3 rooms: 10 + 3 = 13.
        await("page 2", () -> liveList().getAdapter().getItemCount() == 13);
        assertEquals("2", pages().get(pages().size() - 1).get("page"));
        await("the last card centred", () -> liveList().getCurrentItem() == 9);

        // page 1 again (as the empty notice and the network change ask it) replaces the list and paging starts over
        livePage().updateLives(1);
        await("page 1 again", () -> pages().size() == 3 && liveList().getAdapter().getItemCount() == 10);
        liveList().smoothScrollToPosition(0);
        await("back at the first card", () -> liveList().getCurrentItem() == 0);
        liveList().smoothScrollToPosition(9);
        await("the next page", () -> pages().size() == 4);
        assertEquals("2", pages().get(3).get("page"));
    }

    @Test
    public void aCardTapAsksForItsRoomAndEntersIt() {
        openHome();

        // room 1005's anchor is away: a toast, the home stays, and the next tap is taken
        liveList().smoothScrollToPosition(4);
        // Also waits for card 4's holder, because that card is tapped after the toast.
        await("card 5 centred", () -> liveList().getCurrentItem() == 4
                && liveList().findViewHolderForAdapterPosition(3) != null);
        liveList().findViewHolderForAdapterPosition(4).itemView.performClick();
        await("the away toast", () -> "主播回家了，稍后就来".equals(ShadowToast.getTextOfLatestToast()));
        // Room 1005 is the one the server answers as away.
        assertEquals("1005", LiveEndpoints.calls(server, "api/live/info").get(0).get("studio_id"));
        assertTrue(homeShown());

        liveList().findViewHolderForAdapterPosition(3).itemView.performClick();
        await("the room of card 4", () -> findIn((ViewGroup) game.getWindow().getDecorView(), LiveStudioView.class) != null);
        assertEquals("1004", LiveEndpoints.calls(server, "api/live/info").get(1).get("studio_id"));
        // Entering a room closes the home, so liveList returns null.
        await("the home closed", () -> liveList() == null);
    }

    @Test
    public void theSmallWindowButtonWithNoRoomCentredLeavesCardTapsWorking() {
        // With live.rooms at 0 the list comes back empty and the notice shows.
        server.settings.put("live.rooms", 0);
        enableLive(0);
        enterGame();
        network(ConnectivityManager.TYPE_WIFI);
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        await("the resting notice", () -> view(game, "wml_empty_notice") != null
                && view(game, "wml_empty_notice").isShown());

        // small window, "watch while playing": there is no centred room to enter
        view(game, "wml__home_small").performClick();
        popupView("wml_gift_alert_watch_btn").performClick();
        // The 300 ms wait gives a room request time to go out; none should.
        settle(300);
        assertTrue(LiveEndpoints.calls(server, "api/live/info").isEmpty());

        server.settings.put("live.rooms", 3);
        // Tapping the notice reloads the list, and the server now has 3 rooms.
        view(game, "wml_empty_notice").performClick();
        await("the rooms on air", () -> liveList().isShown() && liveList().getAdapter().getItemCount() == 3
                && liveList().findViewHolderForAdapterPosition(0) != null);
        liveList().findViewHolderForAdapterPosition(0).itemView.performClick();
        await("the room asked for", () -> LiveEndpoints.calls(server, "api/live/info").size() == 1);
        assertEquals("1001", LiveEndpoints.calls(server, "api/live/info").get(0).get("studio_id"));
    }

    @Test
    public void withNoRoomsTheRestingNoticeShowsAndATapReloads() {
        server.settings.put("live.rooms", 0);
        enableLive(0);
        enterGame();
        LiveManager.getInstance().start(game, LiveManager.FROM_MENU);
        TextView notice = view(game, "wml_empty_notice");
        await("the resting notice", () -> view(game, "wml_empty_notice") != null
                && view(game, "wml_empty_notice").isShown());
        // Looked up again after the await, since the first lookup may have run before the notice
        // existed.
        notice = view(game, "wml_empty_notice");
        assertTrue(notice.getText().toString().startsWith("主播回家休息了！"));
        assertFalse(liveList().isShown());

        server.settings.put("live.rooms", 3);
        notice.performClick();
        await("the rooms on air", () -> liveList().isShown() && liveList().getAdapter().getItemCount() == 3);
        assertFalse(notice.isShown());
    }

    @Test
    public void aNudgeThatRecyclesOtherCardsLeavesTheCentredCardsPreviewPlaying() {
        openHome();
        liveList().smoothScrollToPosition(4);
        await("card 5 previewing", () -> liveList().getCurrentItem() == 4 && video(4) != null && video(4).isPlaying());

        // a short swipe snaps back to card 5; cards passed earlier are recycled meanwhile
        liveList().smoothScrollBy(60, 0);
        await("the snap back", () -> liveList().getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(4, liveList().getCurrentItem());
        assertTrue("card 5's preview plays on", video(4).isPlaying());
    }
}
