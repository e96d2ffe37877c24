/*
 * Base of a live studio. It keeps what LiveStudio builds on: the room id and numeric roomId, the
 * server's studioId, the StudioWrapper with the room's details, the host Activity (held weakly,
 * from open until recycle), the visible and keep-audio flags, the module bridge and the studio
 * repository. A studio made from a room id loads its details in open, and prepareStudio calls
 * onStudioPrepared once the details are there. enterIMRoom joins the room on the IM service; room
 * messages come back through onRoomMessage and reach onReceiveRoomMsg as parsed JSON, and
 * sendTextMessage sends the user's chat into the room. syncStudioVisibleStat reports the visible and
 * playing state to the SDK through bridge code 909.
 */
package cn.teldero.livesdk.studio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.JSONObject;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.imsdk.imsdk.IMService;
import cn.teldero.imsdk.imsdk.RoomMessage;
import cn.teldero.imsdk.imsdk.RoomMessageObserver;
import cn.teldero.livesdk.ILiveModuleBridge;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.GossipState;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.model.StudioWrapper;

import java.lang.ref.WeakReference;

public abstract class LiveStudioSuper implements ILiveStudio, RoomMessageObserver {

    private static final String TAG = "LiveStudioSuper";

    /** The studio is on screen. */
    protected static final int FLAGS_MASK_VISIBLE = 0x1;
    /** The studio keeps playing its sound while hidden. */
    protected static final int FLAGS_MASK_KEEP_AUDIO = 0x2;

    protected StudioWrapper studio;
    protected ILiveStudioRepo studioRepo;
    protected int stateFlags;
    /** Server id of the room, as the live API names it. */
    protected String studioId;
    /** The room id as a number, the IM room and the id the gossip notices name; 0 if not numeric. */
    protected int roomId;
    /** The user's IM id, the sender of the user's own room messages. */
    protected long imUid;
    protected ILiveModuleBridge moduleBridge;

    private final String studioRoom;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    private boolean closed;
    private boolean detailsLoading;
    /** prepareStudio ran before the details were loaded. */
    private boolean preparePending;
    /** When the IM room was entered; older room messages are replays. */
    private long imEnterTime;

    private final Runnable enterRoomTask = new Runnable() {
        @Override
        public void run() {
            if (closed) {
                return;
            }
            imUid = resolveImUid();
            imEnterTime = System.currentTimeMillis();
            IMService.getInstance().enterRoom(roomId, LiveStudioSuper.this);
        }
    };

    protected LiveStudioSuper(String studioRoom) {
        this.studioRoom = studioRoom;
        this.studioId = studioRoom;
        this.roomId = parseRoomId(studioRoom);
        this.studio = new StudioWrapper(null);
    }

    protected LiveStudioSuper(StudioDetails details) {
        this(details != null ? details.getId() : null);
        studio.setDetails(details);
    }

    // ========== Hooks ==========

    /** The details are there and the studio panel is up. Runs on the UI thread. */
    protected abstract void onStudioPrepared();

    /** Result of validateGossipProhibit. Runs on the UI thread. */
    protected abstract void onGossipStateValidate(GossipState gossipState);

    /**
     * A message sent into this studio's room.
     *
     * @param message    the message JSON: type, user_info {name, avatar}, text
     * @param text       its text field as a string
     * @param justOnline true for a message sent before this studio entered the room
     */
    protected abstract void onReceiveRoomMsg(RoomMessage room, JSONObject message, String text, boolean justOnline);

    // ========== ILiveStudio ==========

    @Override
    public void injectModuleBridge(ILiveModuleBridge bridge) {
        moduleBridge = bridge;
    }

    @Override
    public String studioRoom() {
        return studioRoom;
    }

    @Override
    public StudioDetails studioDetails() {
        return studio.details();
    }

    @Override
    public void getAnchorAttrs(String[] attrs) {
        if (attrs == null) {
            return;
        }
        StudioDetails details = studio.details();
        AnchorInfo anchor = details != null ? details.getAnchor() : null;
        String nickname = details != null ? details.getNickname() : null;
        String avatar = details != null ? details.getAvatar() : null;
        if (anchor != null) {
            nickname = StringUtils.value(nickname, anchor.getNickname());
            avatar = StringUtils.value(avatar, anchor.getAvatar());
        }
        if (attrs.length > 0) {
            attrs[0] = StringUtils.value(nickname);
        }
        if (attrs.length > 1) {
            attrs[1] = StringUtils.value(avatar);
        }
    }

    @Override
    public boolean isVisibleToUser() {
        return (stateFlags & FLAGS_MASK_VISIBLE) == FLAGS_MASK_VISIBLE;
    }

    /**
     * Keeps act and, for a studio opened by room id, starts loading the room's details.
     */
    @Override
    public void open(Activity act) {
        closed = false;
        activityRef = new WeakReference<>(act);
        if (studio.details() == null) {
            loadDetails();
        }
    }

    @Override
    public void close() {
        closed = true;
        preparePending = false;
        mainHandler.removeCallbacks(enterRoomTask);
    }

    // ========== For LiveStudio ==========

    /**
     * Calls onStudioPrepared now, or once the room's details have been loaded.
     */
    protected void prepareStudio(View container) {
        if (closed) {
            return;
        }
        if (studio.details() != null) {
            onStudioPrepared();
        } else {
            preparePending = true;
            loadDetails();
        }
    }

    /** Leaves the IM room. */
    protected void onStudioClose() {
        mainHandler.removeCallbacks(enterRoomTask);
        IMService.getInstance().leaveRoom(roomId, this);
    }

    /** Lets go of the host Activity; open gives the studio one again. */
    protected void recycle() {
        activityRef = null;
    }

    protected boolean isContextAvailable() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity != null && !activity.isFinishing();
    }

    protected Context getContext() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Tells the SDK whether the studio is on screen and whether it plays (on screen, or hidden with
     * its sound kept).
     */
    protected void syncStudioVisibleStat(boolean visible) {
        if (moduleBridge == null) {
            return;
        }
        boolean playing = visible || (stateFlags & FLAGS_MASK_KEEP_AUDIO) == FLAGS_MASK_KEEP_AUDIO;
        Bundle extra = new Bundle();
        extra.putString("cn.teldero.sdk.live.NOTIFICATION_ACTION", "cn.teldero.sdk.live.NOTIFICATION_LIVE_STUDIO_VISIBILITY");
        extra.putInt("cn.teldero.sdk.live.STATE_LIVE_STUDIO_VISIBLE", visible ? 1 : 0);
        extra.putInt("cn.teldero.sdk.live.STATE_LIVE_PLAYING", playing ? 1 : 0);
        moduleBridge.sendMessage(909, extra);
    }

    /** Joins the room on the IM service after delay milliseconds. */
    protected void enterIMRoom(int delay) {
        mainHandler.removeCallbacks(enterRoomTask);
        mainHandler.postDelayed(enterRoomTask, Math.max(0, delay));
    }

    /**
     * Sends the user's chat text into the room as a "message" with the user's name and avatar. It
     * is refused with a toast while chat is banned, before login, or when the IM service is not
     * connected.
     */
    protected void sendTextMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        StudioWrapper.State state = studio.state();
        if (!state.isGossipEnable()) {
            long remaining = state.gossipBanRemaining();
            toast(remaining > 0 ? String.format("禁言中，%s秒后可发言", remaining) : "禁言中，暂时无法发言");
            return;
        }
        UserInfo user = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (!Config.get().isLogged() || user == null) {
            toast("请先登录直播");
            return;
        }
        JSONObject profile = new JSONObject();
        profile.put("name", StringUtils.value(user.getNickname()));
        profile.put("avatar", StringUtils.value(user.getAvatar()));
        JSONObject payload = new JSONObject();
        payload.put("type", "message");
        payload.put("text", text);
        payload.put("user_info", profile);

        RoomMessage rm = new RoomMessage();
        rm.sender = imUid;
        rm.receiver = roomId;
        rm.content = payload.toJSONString();
        if (!IMService.getInstance().sendRoomMessage(rm)) {
            toast("聊天服务未连接，发送失败");
        }
    }

    /**
     * Answers whether chat is still banned, through onGossipStateValidate. Bans come only from the
     * IM server's notices, and this runs when a notice allows chat again, so it answers not banned.
     */
    protected void validateGossipProhibit() {
        final GossipState state = new GossipState(false, 0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onGossipStateValidate(state);
            }
        });
    }

    // ========== RoomMessageObserver ==========

    @Override
    public void onRoomMessage(RoomMessage rm) {
        if (rm == null || closed || rm.receiver != roomId || TextUtils.isEmpty(rm.content)) {
            return;
        }
        JSONObject message;
        try {
            message = JsonUtils.parseObject(rm.content);
        } catch (Exception e) {
            Logger.e(TAG, "Unreadable room message: " + rm.content, e);
            return;
        }
        if (message == null) {
            return;
        }
        boolean justOnline = rm.timestamp > 0 && rm.timestamp < imEnterTime;
        onReceiveRoomMsg(rm, message, message.getString("text"), justOnline);
    }

    // ========== Internals ==========

    private void loadDetails() {
        if (detailsLoading || TextUtils.isEmpty(studioRoom)) {
            return;
        }
        detailsLoading = true;
        LiveHomeManagerImpl.instance().homeRepo().getLiveInfo(studioRoom, new HttpHelper.HttpCallbackAdapter<StudioDetails>() {
            @Override
            protected YZLiveHttpParser<StudioDetails> provideContentParser() {
                return new YZLiveHttpParser<StudioDetails>() {
                    @Override
                    public BaseResp<StudioDetails> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<StudioDetails>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(final StudioDetails data) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDetailsLoaded(data);
                    }
                });
            }

            @Override
            public void onFinished() {
                super.onFinished();
                detailsLoading = false;
            }
        });
    }

    private void onDetailsLoaded(StudioDetails details) {
        if (closed || details == null) {
            return;
        }
        studio.setDetails(details);
        if (!TextUtils.isEmpty(details.getId())) {
            studioId = details.getId();
        }
        if (preparePending) {
            preparePending = false;
            onStudioPrepared();
        }
    }

    private void toast(String text) {
        Context context = getContext();
        if (context != null) {
            ToastUtil.show(context, text);
        }
    }

    /** The user id of the logged-in profile, when it is a number. */
    private static long resolveImUid() {
        Object user = Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (user instanceof UserInfo) {
            String id = StringUtils.value(((UserInfo) user).getUserId());
            if (id.matches("\\d{1,18}")) {
                return Long.parseLong(id);
            }
        }
        return 0L;
    }

    private static int parseRoomId(String studioRoom) {
        if (studioRoom != null && studioRoom.matches("\\d{1,9}")) {
            return Integer.parseInt(studioRoom);
        }
        return 0;
    }
}
