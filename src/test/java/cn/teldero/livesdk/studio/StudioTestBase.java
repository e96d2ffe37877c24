package cn.teldero.livesdk.studio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.live.LiveTestBase;

import cn.teldero.livesdk.studio.view.LiveStudioView;

/**
 * A player in a live room: the game enables live, the player logs in, enters the game, opens live from the window
 * (LiveManager.start) and taps the first room of the home list.
 */
public abstract class StudioTestBase extends LiveTestBase {

    /** Opens the live home and taps the room card at position; returns the room screen. */
    protected LiveStudioView openRoom(int position) {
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

    /** The room screen over the game, or null. */
    protected LiveStudioView studioView() {
        return find((ViewGroup) game.getWindow().getDecorView(), LiveStudioView.class);
    }

    /** The room's video view, or null. */
    protected PLVideoTextureView video() {
        LiveStudioView room = studioView();
        return room == null ? null : find(room, PLVideoTextureView.class);
    }

    protected String text(View root, String idName) {
        View v = root.findViewById(com.weldeno.plugin.RR.id.get(idName));
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                return (T) child;
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
