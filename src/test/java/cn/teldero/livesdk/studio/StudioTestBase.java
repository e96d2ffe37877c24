package cn.teldero.livesdk.studio;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.live.LiveTestBase;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.teldero.livesdk.studio.view.LiveStudioView;
import cn.teldero.livesdk.studio.view.adapter.GiftsPresentAdapter;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * A player in a live room: the game enables live, the player logs in, enters the game, opens live from the window
 * (LiveManager.start) on Wi-Fi and taps a room card of the live home.
 */
public abstract class StudioTestBase extends LiveTestBase {

    private final Set<String> danmakuSeen = new LinkedHashSet<>();

    /** Opens the live home and taps the room card at position; returns the room screen. */
    protected LiveStudioView openRoom(int position) {
        network(ConnectivityManager.TYPE_WIFI);
        enableLive(0);
        enterGame();
        LiveManager.getInstance().start(game, LiveManager.FROM_WINDOW);
        await("live home", () -> homeShown() && liveList().getAdapter() != null
                && liveList().getAdapter().getItemCount() > position
                && liveList().findViewHolderForAdapterPosition(position) != null);
        liveList().findViewHolderForAdapterPosition(position).itemView.performClick();
        await("the room screen", () -> studioView() != null && studioView().isShown());
        return studioView();
    }

    /**
     * Draws the room's danmaku layer once and returns every danmaku seen on it so far, as "name: text" (call it in
     * an await: a danmaku stays on screen for a few seconds).
     */
    protected Set<String> danmaku() {
        LiveStudioView room = studioView();
        if (room != null && room.danmakuPanel() != null) {
            View layer = (View) room.danmakuPanel();
            if (layer.getWidth() > 0 && layer.getHeight() > 0) {
                layer.draw(new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            for (BaseDanmaku item : room.danmakuPanel().getCurrentVisibleDanmakus().getCollection()) {
                Object name = item.tag instanceof Map ? ((Map<?, ?>) item.tag).get("name") : null;
                danmakuSeen.add(name + ": " + item.text);
            }
        }
        return danmakuSeen;
    }

    /** The gift popup's gift names, in its order. */
    protected List<String> giftNames() {
        GiftsPresentAdapter gifts = (GiftsPresentAdapter) ((RecyclerView) shownView("wml_recycler_list")).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gifts.getItemCount(); i++) {
            names.add(gifts.getItem(i).gift().getName());
        }
        return names;
    }

    /** Taps the gift of the gift popup. */
    protected void pickGift(String name) {
        RecyclerView list = (RecyclerView) shownView("wml_recycler_list");
        int position = giftNames().indexOf(name);
        list.scrollToPosition(position);
        await("the gift " + name, () -> list.findViewHolderForAdapterPosition(position) != null);
        settle(600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(100);
    }

    /** Whether a shown dialog over the game shows the text. */
    protected static boolean dialogShows(String text) {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The view under root that shows exactly text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The room screen over the game, or null. */
    protected LiveStudioView studioView() {
        return findIn((ViewGroup) game.getWindow().getDecorView(), LiveStudioView.class);
    }

    /** The room's video view, or null. */
    protected PLVideoTextureView video() {
        LiveStudioView room = studioView();
        return room == null ? null : findIn(room, PLVideoTextureView.class);
    }

    /** A shown view by id name in any window (the popups over the room), or null. */
    protected static View shownView(String idName) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            View found = root != null ? root.findViewById(com.weldeno.plugin.RR.id.get(idName)) : null;
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T child(View root, String idName) {
        return (T) root.findViewById(com.weldeno.plugin.RR.id.get(idName));
    }

    protected static String text(View root, String idName) {
        View v = child(root, idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
