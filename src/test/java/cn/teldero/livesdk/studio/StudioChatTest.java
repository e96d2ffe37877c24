package cn.teldero.livesdk.studio;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.teldero.imsdk.imsdk.IMService;
import cn.teldero.imsdk.imsdk.RoomMessage;
import cn.teldero.imsdk.imsdk.SystemMessageObserver;
import cn.teldero.livesdk.YZLiveEmbeddedV1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StudioChatTest extends StudioTestBase {

    /**
     * The room replays its chat history (an unreadable item is skipped), the send button opens the chat input and
     * the text sent goes through the IM room into the danmaku; other viewers' messages, gifts and follows become
     * danmaku; a server mute disables the chat input until chat is allowed again (for all rooms, or for this room);
     * a mute for other rooms leaves it.
     */
    @Test
    public void chatHistorySendReceiveAndMute() throws Exception {
        server.settings.put("studio.history.1001", new JSONArray()
                .put(message("message", "老观众的话", "路人甲"))
                .put(new JSONObject().put("text", "没有类型").put("userInfo", new JSONObject().put("name", "路人坏")))
                .put(message("message", "第三条", "路人乙")).toString());
        openRoom(0);
        await("the history replayed past the bad item",
                () -> danmaku().contains("路人甲: 老观众的话") && danmaku().contains("路人乙: 第三条"));

        child(studioView(), "wml_btn_live_danmaku_send").performClick();
        await("the chat input", () -> shownView("et_content") != null);
        ((EditText) shownView("et_content")).setText("主播好");
        shownView("tv_submit").performClick();
        await("the message sent as danmaku", () -> danmaku().contains("勇者: 主播好"));
        assertTrue(shownView("et_content") == null);

        room("message", "欢迎", new JSONObject().put("name", "路人丙").put("avatar", ""));
        room("gift", new JSONObject().put("name", "玫瑰").put("count", 3).put("userName", "路人丙")
                .put("userAvatar", "").toString(), null);
        room("liked", new JSONObject().put("nickname", "路人丁").put("avatar", "").toString(), null);
        await("the room's messages as danmaku", () -> danmaku().contains("路人丙: 欢迎")
                && danmaku().contains("路人丙: 送给主播玫瑰 X 3") && danmaku().contains("路人丁: 路人丁 关注了 主播1001 主播"));

        TextView input = child(studioView(), "wml_tv_gossip_holder");
        String hint = input.getText().toString();
        im().onSystemMessage(new JSONObject().put("type", "disable_send_msg")
                .put("text", new JSONObject().put("rooms", "1001").put("endtime", 600)).toString());
        await("chat muted", () -> !input.isEnabled());
        assertEquals("禁言中，暂时无法发言", input.getText().toString());
        assertFalse(child(studioView(), "wml_btn_live_danmaku_send").isEnabled());
        im().onSystemMessage(new JSONObject().put("type", "enable_send_msg")
                .put("text", new JSONObject().put("rooms", "")).toString());
        await("chat allowed again", () -> input.isEnabled() && hint.equals(input.getText().toString()));

        // muted again, then allowed again by a message that names this room
        im().onSystemMessage(new JSONObject().put("type", "disable_send_msg")
                .put("text", new JSONObject().put("rooms", "1001").put("endtime", 600)).toString());
        await("chat muted again", () -> !input.isEnabled());
        im().onSystemMessage(new JSONObject().put("type", "enable_send_msg")
                .put("text", new JSONObject().put("rooms", "1001")).toString());
        await("chat allowed again for this room", () -> input.isEnabled() && hint.equals(input.getText().toString()));
        assertTrue(child(studioView(), "wml_btn_live_danmaku_send").isEnabled());

        // a mute for other rooms, one of whose ids holds this room's, leaves chat allowed here
        im().onSystemMessage(new JSONObject().put("type", "disable_send_msg")
                .put("text", new JSONObject().put("rooms", "11001,1002").put("endtime", 600)).toString());
        settle(500);
        assertTrue(input.isEnabled());
    }

    private static JSONObject message(String type, String text, String name) throws Exception {
        return new JSONObject().put("type", type).put("text", text)
                .put("userInfo", new JSONObject().put("name", name).put("avatar", ""));
    }

    /** Another viewer (IM id 42) sends into room 1001. */
    private static void room(String type, String text, JSONObject user) throws Exception {
        RoomMessage message = new RoomMessage();
        message.sender = 42;
        message.receiver = 1001;
        JSONObject content = new JSONObject().put("type", type).put("text", text);
        if (user != null) {
            content.put("user_info", user);
        }
        message.content = content.toString();
        assertTrue(IMService.getInstance().sendRoomMessage(message));
    }

    /** The IM server's system messages reach the live SDK through its observer. */
    private static SystemMessageObserver im() {
        return (SystemMessageObserver) YZLiveEmbeddedV1.getInstance();
    }
}
