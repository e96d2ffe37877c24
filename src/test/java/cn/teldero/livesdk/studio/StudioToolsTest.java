/*
 * Drives a live room's tool buttons: it opens room 0, dismisses the first-time guide, opens and
 * closes the live settings, and toggles the danmaku shield. Chat is injected through IMService as
 * a room message from sender 42. The test then checks whether the line "name: text" reaches the
 * danmaku panel. guide() finds the guide by walking the game's content view for any view whose
 * class comes from the highlight widget package.
 */
package cn.teldero.livesdk.studio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

import cn.teldero.imsdk.imsdk.IMService;
import cn.teldero.imsdk.imsdk.RoomMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudioToolsTest extends StudioTestBase {

    /**
     * The first room shown points at the gift button; the settings button opens the live settings; the danmaku
     * button hides the danmaku (and drops the room's chat) and shows it again.
     */
    @Test
    public void tipsSettingsAndDanmaku() throws Exception {
        openRoom(0);
        await("the guide over the gift button", () -> guide() != null);
        guide().performClick();
        assertNull(guide());

        child(studioView(), "wml_btn_nav_setting").performClick();
        await("the live settings", () -> shownView("wml_btn_autoplay") != null);
        shownView("wml_btn_back").performClick();
        await("the settings closed", () -> shownView("wml_btn_autoplay") == null);

        View danmaku = (View) studioView().danmakuPanel();
        ImageView shield = child(studioView(), "wml_btn_effect_shield");
        shield.performClick();
        // Hiding is read from the panel's alpha, which is 0 when hidden and 1 when shown.
        await("the danmaku hidden", () -> danmaku.getAlpha() == 0f);
        // The Robolectric shadow records which resource a drawable was created from, so the icon
        // can be compared to the drawable id looked up by name.
        assertEquals(drawable("wml_liveroom_danmu_no"), shadowOf(shield.getDrawable()).getCreatedFromResId());
        say("看不见我");
        // A message that must not appear cannot be awaited, so the test settles for a fixed span
        // before checking that it is absent.
        settle(1000);
        // The expected line is the sender's user_info name from say(), a colon and a space, then
        // the text.
        assertFalse(danmaku().contains("路人丙: 看不见我"));
        shield.performClick();
        await("the danmaku shown", () -> danmaku.getAlpha() == 1f);
        assertEquals(drawable("wml_liveroom_danmu_yes"), shadowOf(shield.getDrawable()).getCreatedFromResId());
        say("看得见我");
        await("the chat as danmaku", () -> danmaku().contains("路人丙: 看得见我"));
    }

    /** The guide's mask over the game, or null. */
    private View guide() {
        return find((ViewGroup) game.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * The search is depth-first, in child order, and returns the first match or null. A subtree
     * that holds a match is searched twice: once to test it and once to return its result.
     */
    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getClass().getName().startsWith("cn.teldero.livesdk.common.view.widget.highlight.")) {
                return child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    private int drawable(String name) {
        // getIdentifier returns 0 when the package has no drawable of that name, so the icon
        // assertions would then fail.
        return app.getResources().getIdentifier(name, "drawable", "com.weldeno.plugin");
    }

    private static void say(String text) throws Exception {
        RoomMessage message = new RoomMessage();
        message.sender = 42;
        message.receiver = 1001;
        // The content is the JSON a chat message carries: a message type, the text, and the
        // sender's display name, which becomes the danmaku line's prefix.
        message.content = new JSONObject().put("type", "message").put("text", text)
                .put("user_info", new JSONObject().put("name", "路人丙").put("avatar", "")).toString();
        // The send must report true; otherwise the later danmaku checks would fail for a reason
        // that has nothing to do with the shield.
        assertTrue(IMService.getInstance().sendRoomMessage(message));
    }
}
