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
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.studio.ILiveStudio;
import cn.teldero.livesdk.studio.ILiveStudioRepo;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.GossipState;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import java.lang.ref.WeakReference;

public abstract class LiveStudioSuper
implements ILiveStudio,
RoomMessageObserver {
    private static final String TAG = "LiveStudioSuper";
    protected static final int FLAGS_MASK_VISIBLE = 1;
    protected static final int FLAGS_MASK_KEEP_AUDIO = 2;
    protected StudioWrapper studio;
    protected ILiveStudioRepo studioRepo;
    protected int stateFlags;
    protected String studioId;
    protected int roomId;
    protected long imUid;
    protected ILiveModuleBridge moduleBridge;
    private final String studioRoom;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    private boolean closed;
    private boolean detailsLoading;
    private boolean preparePending;
    private long imEnterTime;
    private final Runnable enterRoomTask = new Runnable(){

        @Override
        public void run() {
            if (LiveStudioSuper.this.closed) {
                return;
            }
            LiveStudioSuper.this.imUid = LiveStudioSuper.resolveImUid();
            LiveStudioSuper.this.imEnterTime = System.currentTimeMillis();
            IMService.getInstance().enterRoom(LiveStudioSuper.this.roomId, LiveStudioSuper.this);
        }
    };

    protected LiveStudioSuper(String studioRoom) {
        this.studioRoom = studioRoom;
        this.studioId = studioRoom;
        this.roomId = LiveStudioSuper.parseRoomId(studioRoom);
        this.studio = new StudioWrapper(null);
    }

    protected LiveStudioSuper(StudioDetails details) {
        this(details != null ? details.getId() : null);
        this.studio.setDetails(details);
    }

    protected abstract void onStudioPrepared();

    protected abstract void onGossipStateValidate(GossipState var1);

    protected abstract void onReceiveRoomMsg(RoomMessage var1, JSONObject var2, String var3, boolean var4);

    @Override
    public void injectModuleBridge(ILiveModuleBridge bridge) {
        this.moduleBridge = bridge;
    }

    @Override
    public String studioRoom() {
        return this.studioRoom;
    }

    @Override
    public StudioDetails studioDetails() {
        return this.studio.details();
    }

    @Override
    public void getAnchorAttrs(String[] attrs) {
        String avatar;
        if (attrs == null) {
            return;
        }
        StudioDetails details = this.studio.details();
        AnchorInfo anchor = details != null ? details.getAnchor() : null;
        String nickname = details != null ? details.getNickname() : null;
        String string = avatar = details != null ? details.getAvatar() : null;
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
        return (this.stateFlags & 1) == 1;
    }

    @Override
    public void open(Activity act) {
        this.closed = false;
        this.activityRef = new WeakReference<Activity>(act);
        if (this.studio.details() == null) {
            this.loadDetails();
        }
    }

    @Override
    public void close() {
        this.closed = true;
        this.preparePending = false;
        this.mainHandler.removeCallbacks(this.enterRoomTask);
    }

    protected void prepareStudio(View container) {
        if (this.closed) {
            return;
        }
        if (this.studio.details() != null) {
            this.onStudioPrepared();
        } else {
            this.preparePending = true;
            this.loadDetails();
        }
    }

    protected void onStudioClose() {
        this.mainHandler.removeCallbacks(this.enterRoomTask);
        IMService.getInstance().leaveRoom(this.roomId, this);
    }

    protected void recycle() {
        this.activityRef = null;
    }

    protected boolean isContextAvailable() {
        Activity activity = this.activityRef != null ? (Activity)this.activityRef.get() : null;
        return activity != null && !activity.isFinishing();
    }

    protected Context getContext() {
        return this.activityRef != null ? (Context)this.activityRef.get() : null;
    }

    protected void syncStudioVisibleStat(boolean visible) {
        if (this.moduleBridge == null) {
            return;
        }
        boolean playing = visible || (this.stateFlags & 2) == 2;
        Bundle extra = new Bundle();
        extra.putString("cn.teldero.sdk.live.NOTIFICATION_ACTION", "cn.teldero.sdk.live.NOTIFICATION_LIVE_STUDIO_VISIBILITY");
        extra.putInt("cn.teldero.sdk.live.STATE_LIVE_STUDIO_VISIBLE", visible ? 1 : 0);
        extra.putInt("cn.teldero.sdk.live.STATE_LIVE_PLAYING", playing ? 1 : 0);
        this.moduleBridge.sendMessage(909, extra);
    }

    protected void enterIMRoom(int delay) {
        this.mainHandler.removeCallbacks(this.enterRoomTask);
        this.mainHandler.postDelayed(this.enterRoomTask, Math.max(0, delay));
    }

    protected void sendTextMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        StudioWrapper.State state = this.studio.state();
        if (!state.isGossipEnable()) {
            long remaining = state.gossipBanRemaining();
            this.toast(remaining > 0L ? String.format("禁言中，%s秒后可发言", remaining) : "禁言中，暂时无法发言");
            return;
        }
        UserInfo user = (UserInfo)Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (!Config.get().isLogged() || user == null) {
            this.toast("请先登录直播");
            return;
        }
        JSONObject profile = new JSONObject();
        profile.put("name", (Object)StringUtils.value(user.getNickname()));
        profile.put("avatar", (Object)StringUtils.value(user.getAvatar()));
        JSONObject payload = new JSONObject();
        payload.put("type", (Object)"message");
        payload.put("text", (Object)text);
        payload.put("user_info", (Object)profile);
        RoomMessage rm = new RoomMessage();
        rm.sender = this.imUid;
        rm.receiver = this.roomId;
        rm.content = payload.toJSONString();
        if (!IMService.getInstance().sendRoomMessage(rm)) {
            this.toast("聊天服务未连接，发送失败");
        }
    }

    protected void validateGossipProhibit() {
        final GossipState state = new GossipState(false, 0L);
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                LiveStudioSuper.this.onGossipStateValidate(state);
            }
        });
    }

    @Override
    public void onRoomMessage(RoomMessage rm) {
        JSONObject message;
        if (rm == null || this.closed || rm.receiver != (long)this.roomId || TextUtils.isEmpty(rm.content)) {
            return;
        }
        try {
            message = JsonUtils.parseObject(rm.content);
        }
        catch (Exception e) {
            Logger.e(TAG, "Unreadable room message: " + rm.content, e);
            return;
        }
        if (message == null) {
            return;
        }
        boolean justOnline = rm.timestamp > 0L && rm.timestamp < this.imEnterTime;
        this.onReceiveRoomMsg(rm, message, message.getString("text"), justOnline);
    }

    private void loadDetails() {
        if (this.detailsLoading || TextUtils.isEmpty(this.studioRoom)) {
            return;
        }
        this.detailsLoading = true;
        LiveHomeManagerImpl.instance().homeRepo().getLiveInfo(this.studioRoom, (YZLiveHttpCallback<StudioDetails>)new HttpHelper.HttpCallbackAdapter<StudioDetails>(){

            @Override
            protected YZLiveHttpParser<StudioDetails> provideContentParser() {
                return new YZLiveHttpParser<StudioDetails>(){

                    @Override
                    public BaseResp<StudioDetails> parse(String content) {
                        return (BaseResp)JsonUtils.parseObject(content, new TypeReference<BaseResp<StudioDetails>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(final StudioDetails data) {
                ViewUtils.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        LiveStudioSuper.this.onDetailsLoaded(data);
                    }
                });
            }

            @Override
            public void onFinished() {
                super.onFinished();
                LiveStudioSuper.this.detailsLoading = false;
            }
        });
    }

    private void onDetailsLoaded(StudioDetails details) {
        if (this.closed || details == null) {
            return;
        }
        this.studio.setDetails(details);
        if (!TextUtils.isEmpty(details.getId())) {
            this.studioId = details.getId();
        }
        if (this.preparePending) {
            this.preparePending = false;
            this.onStudioPrepared();
        }
    }

    private void toast(String text) {
        Context context = this.getContext();
        if (context != null) {
            ToastUtil.show(context, text);
        }
    }

    private static long resolveImUid() {
        String id2;
        Object user = Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (user instanceof UserInfo && (id2 = StringUtils.value(((UserInfo)user).getUserId())).matches("\\d{1,18}")) {
            return Long.parseLong(id2);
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
