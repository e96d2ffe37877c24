/*
 * Runs one live-streaming room on top of a host Activity: it opens and dismisses the studio panel,
 * joins the IM room and turns incoming room messages into danmaku, and answers navigation and
 * toolbar actions such as gifts, follow, report, rankings, definition changes and mini-window
 * modes. A static weak reference holds the single current studio, so instantiate, prohibitGossip
 * and onStudioOpen can reuse it or close it. Network callbacks hand their results back through
 * StudioHandler, which runs on the main looper, or through ViewUtils.runOnUiThread. State changes
 * reach StudioObserver instances through StudioSubscriber, filtered by tags. Background threads
 * poll the viewer count, replay recent history as danmaku and upload enter and leave records kept
 * in a local SQLite table. open must run before the other members, because it sets the static
 * Activity, the database and the floating video button that they use.
 */
package cn.teldero.livesdk.studio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.crypt.Base64;
import cn.teldero.android.framework.json.JSONObject;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.imsdk.imsdk.RoomMessage;
import cn.teldero.imsdk.imsdk.RoomMessageObserver;
import cn.teldero.livesdk.common.callback.PopDismissListenerAdapter;
import cn.teldero.livesdk.common.callback.PopDismissSysUiCallback;
import cn.teldero.livesdk.common.listener.NetStateChangeListener;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.InnerBroadcastManager;
import cn.teldero.livesdk.common.util.IssuanceUtils;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.RequestException;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.util.media.LivePlayerHolder;
import cn.teldero.livesdk.common.view.widget.YZLiveLoadingProgress;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.config.WMLiveDanmakuConfig;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.home.model.HistoryData;
import cn.teldero.livesdk.home.model.HistoryItems;
import cn.teldero.livesdk.home.model.PostData;
import cn.teldero.livesdk.home.model.PostExtraInfo;
import cn.teldero.livesdk.home.view.AllLivePage;
import cn.teldero.livesdk.home.view.controller.ConnChangeAlertCallback;
import cn.teldero.livesdk.home.view.dialog.NetAlertDialog;
import cn.teldero.livesdk.home.view.popup.GiftPopup;
import cn.teldero.livesdk.home.view.widget.util.MyDBHelper;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.Danmaku;
import cn.teldero.livesdk.studio.model.ExtendInfo;
import cn.teldero.livesdk.studio.model.FansRankings;
import cn.teldero.livesdk.studio.model.GiftInfo;
import cn.teldero.livesdk.studio.model.GiftPresent;
import cn.teldero.livesdk.studio.model.GiftShelves;
import cn.teldero.livesdk.studio.model.Goods;
import cn.teldero.livesdk.studio.model.GossipState;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.model.StudioPlaybacks;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;
import cn.teldero.livesdk.studio.util.StudioObserver;
import cn.teldero.livesdk.studio.util.barrage.LiveDanmakuCache;
import cn.teldero.livesdk.studio.view.IStudioPage;
import cn.teldero.livesdk.studio.view.IYZLiveStudioComponent;
import cn.teldero.livesdk.studio.view.LiveVideoButton;
import cn.teldero.livesdk.studio.view.NavigationPanel;
import cn.teldero.livesdk.studio.view.ToolsBottomPanel;
import cn.teldero.livesdk.studio.view.dialog.AnchorDetailsPopup;
import cn.teldero.livesdk.studio.view.dialog.MiniTypeChoosePopup;
import cn.teldero.livesdk.studio.view.dialog.RechangeDialog;
import cn.teldero.livesdk.studio.view.dialog.ReportDialog;
import cn.teldero.livesdk.studio.view.dialog.StudioRankingsFragment;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorCallback;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorHolder;
import cn.teldero.livesdk.studio.view.floatingeditor.FloatEditorPopup;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Generic live studio player.
 *
 */
public class LiveStudio extends LiveStudioSuper implements ILiveStudioLand, NavigationPanel.NavigationListener, ToolsBottomPanel.ToolbarListener, LiveDanmakuCache.DanmakuPipe, RoomMessageObserver, EditorCallback {

    private static final String TAG = "LiveStudio";
    /**
     * Static Activity set by open and read by the static helpers hideNavigationBar,
     * hidesoftkeyboard and hideBoard, and by the gift and editor popups. Until open has run it is
     * null, so those helpers need open to have happened first.
     */
    private static Activity mActivity;
    /**
     *进入直播间的时间
     * */
    private static long enterTime = 0;
    /**
     * Public static flag. initStudio and resume set it to true; dismiss, close and stop set it to
     * false. Because it is static, it tracks the most recent studio rather than any one instance.
     */
    public static boolean isInLiveStudio = true;
    private Handler handler;       // studio main thread handler.
    private StudioRankingsFragment rankingsFragment;
    private NetStateChangeListener connChangedObserver;
    private CountDownTimer gossipTimer;     // 禁言倒计时器
    /**
     * Audio-only player that dismiss creates lazily when the keep-audio flag is set. onStudioOpen
     * and close recycle it and set it back to null, so it exists only while the studio is hidden
     * but still playing sound.
     */
    private LivePlayerHolder livePlayerHolder;
    private static GiftPopup presentPopup;
    /**
     * Buffers danmaku before they reach the screen. initStudio caps its window at 10, and batches
     * it releases come back through onDanmakuOutflow.
     */
    private LiveDanmakuCache danmakuCache;
    private Dialog reportDialog;
    private AnchorDetailsPopup anchorDetailsPopup;
    private StudioSubscriber studioSubscriber;
    /**
     * Static floating button that the first open adds to the content container. It is shown when
     * the studio is dismissed with audio kept, and tapping it calls open again. When the studio
     * closes or is dismissed without audio, the button is removed and set to null, so the next
     * open builds a new one.
     */
    private static LiveVideoButton videoButton;
    private MyDBHelper dbHelper;
    /**
     * Writable database that open obtains. open and close insert records into it,
     * RecordUploadThread reads them every 10 seconds, and postData deletes the uploaded rows after a
     * successful upload.
     */
    private SQLiteDatabase db;
    FloatEditorPopup mFloatEditorPopup;
    /**
     * close clears this flag. After that, the upload loop in RecordUploadThread stops once its next
     * non-empty batch has been sent.
     */
    private boolean exitSDK = true;
    /**
     * Loop condition for RecordUploadThread. initStudio sets it to true, and it becomes false only
     * after close has cleared exitSDK and a batch has been posted.
     */
    private boolean isPostData = true;
    /** The upload thread started by open, if any. */
    private RecordUploadThread postThread;
    /**
     * Set from the studio status in open (status 2 gives true) and cleared by dismiss and stop.
     * ViewCountThread keeps polling the viewer count only while it stays true.
     */
    private boolean isLive = false;
    /**
     * Keeps HistoryDanmakuThread replaying history items. open sets it to true; dismiss, an empty
     * result or reaching the end of the items sets it to false.
     */
    private boolean isStartGetHistory = true;
    /**
     * Toggled by the effects tool. A value of true means closeBarrage has set the danmaku alpha to
     * 0.
     */
    public boolean isShowDunmu = false;
    /** the reference of current playback. */
    private static WeakReference<ILiveStudio> sCurPlayback;

    /**
     * Instantiate LiveStudio instance.
     * @param studioRoom The studio room id.
     * @return LiveStudio.
     * @throws IllegalArgumentException The studio room id should not be null or blank.
     */
    @NonNull
    static ILiveStudio instantiate(String studioRoom) {
        if (TextUtils.isEmpty(studioRoom)) {
            throw new IllegalArgumentException("Studio room id could not be empty.");
        }

        // Reuses the current studio when it plays the same room id. A studio playing a different
        // room is closed first, so that only one studio plays at a time. For example, asking for
        // room "A" while "A" is current returns the existing object, whereas asking for "B" closes
        // "A" and builds a new studio.
        ILiveStudio studio = null;
        if (sCurPlayback != null) {
            studio = (ILiveStudio) sCurPlayback.get();
        }

        if (studio != null) {
            if (TextUtils.equals(studio.studioRoom(), studioRoom)) {
                return studio;
            } else {
                LiveStudio liveStudio = (LiveStudio) studio;
                liveStudio.close();
            }
        }

        return new LiveStudio(studioRoom);
    }

    /**
     * Instantiate LiveStudio instance.
     * @param studio The studio details wrapped by <code>cn.teldero.livesdk.studio.model.StudioDetails</code>.
     * @return LiveStudio.
     */
    @NonNull
    static ILiveStudio instantiate(StudioDetails studio) {
        // Always builds a new studio without looking at the current one. onStudioOpen closes any
        // other current playback when this studio opens.
        return new LiveStudio(studio);
    }

    /**
     * 是否有正在播放的直播间
     * */
    public static boolean hasStudioPlayback() {
        return ((sCurPlayback != null) && (sCurPlayback.get() != null));
    }

    @Override
    protected void onStudioPrepared() {
        // Each LiveStudioHelper flag is read once and reset here, so a later prepare does not
        // repeat the mini-window switch it requested.
        LiveStudioHelper.bindAnchorAndStudio(studio.details());

        // 自动以小窗模式出现
        if (LiveStudioHelper.goMini) {
            toMini();
            LiveStudioHelper.goMini = false;
        }

        // 小窗模式看直播
        if (LiveStudioHelper.goMiniWatch) {
            toMiniWatch();
            LiveStudioHelper.goMiniWatch = false;
        }

        // 小窗模式听直播
        if (LiveStudioHelper.goMiniVideo) {
            toMiniVideo();
            LiveStudioHelper.goMiniVideo = false;
            // The alert is shown only together with the mini-video switch, and its flag is then
            // reset in the same way.
            if (LiveStudioHelper.goMiniVideoNeedAlert) {
                videoButton.showAlert();
                LiveStudioHelper.goMiniVideoNeedAlert = false;
            }
        }
    }

    /**
     * Return current playback in LiveStudio instance.
     * @return the instance of <code>LiveStudio</code> which is just playing.
     */
    @Nullable
    public static ILiveStudio getCurrPlayback() {
        return sCurPlayback != null ? sCurPlayback.get() : null;
    }

    /**
     * 禁言
     * @param room 直播间id
     * @param linked 是否被禁言
     * @param duration 时长
     */
    public static void prohibitGossip(int room, boolean linked, long duration) {
        // Does nothing when no studio is playing. A room value of -1 applies to whatever studio is
        // current; any other value must match that studio's roomId. A linked value of true
        // disables gossip for the given duration.
        if (!hasStudioPlayback()) {
            return;
        }
        Logger.d(TAG, String.format("Studio prohibit >>>>> %s %s %s", room, linked, duration));
        ILiveStudio studio = sCurPlayback.get();
        if (room == -1 || room == ((LiveStudio) studio).roomId) {
            studio.enableGossip(!linked, duration);
        }
    }

    /**
     *
     * @param studioRoom
     *            The studio room id.
     */
    private LiveStudio(String studioRoom) {
        super(studioRoom);
        // Both constructors share this setup: the main-thread handler, the repository and the
        // danmaku cache.
        initStudio();
    }

    /**
     *
     * @param studio
     *            The studio details.
     */
    private LiveStudio(StudioDetails studio) {
        super(studio);
        initStudio();
    }

    /**
     * 初始化直播间
     */
    private void initStudio() {
        // The flags are reset because isInLiveStudio is static and may still hold a value left by
        // an earlier studio.
        isInLiveStudio = true;
        exitSDK = true;
        isPostData = true;
        // StudioHandler runs on the main looper and keeps only a weak reference to this studio, so
        // queued messages do not keep a closed studio in memory.
        handler = new StudioHandler(this);
        studioRepo = LiveStudioManagerImpl.instance().studioRepo();
        danmakuCache = new LiveDanmakuCache(this);
        danmakuCache.setWindowSizeLimit(10);
    }

    /**
     * 获取观看次数
     */
    private void getViewCount() {
        // Fetches anchor info for the studio account and shows the watch count in the navigation
        // panel. ViewCountThread calls it once a minute while the room is live.
        LiveHomeManagerImpl.instance().homeRepo().anchorInfo(studio.details().getAccount(), new HttpHelper.HttpCallbackAdapter<AnchorInfo>() {
            @Override
            protected YZLiveHttpParser<AnchorInfo> provideContentParser() {
                return new YZLiveHttpParser<AnchorInfo>() {
                    @Override
                    public BaseResp<AnchorInfo> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<AnchorInfo>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(AnchorInfo data) {
                String views = "";
                // Counts below 10000 are shown as they are. Larger counts keep all digits except
                // the last four, add a dot and one more digit, and append the ten-thousand unit.
                // For example, 123456 becomes "12" + "." + "3" + "万", that is "12.3万", while 9999
                // stays "9999".
                if (data.getWatchNum() < 10000) {
                    views = "" + data.getWatchNum();
                } else {
                    views = "" + data.getWatchNum();
                    views = views.substring(0,views.length()-4) + "." + views.substring(views.length()-4,views.length()-3) + "万";
                }
                NavigationPanel.showViewCount(views);
            }

            @Override
            public void onFailure(String err, Exception e) {
                super.onFailure(err, e);
                if (e instanceof RequestException) {
                    RequestException re = (RequestException) e;
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * 上传数据
     */
    private void postData(String data, String uuid, final long maxRowId) {
        // Uploads the Base64 batch that RecordUploadThread builds. Success deletes the rows of
        // postdatabase that were read for this batch, and failure leaves the rows in place for the
        // next round. maxRowId is the highest rowid read for this batch.
        studioRepo.postData(data, uuid, new HttpHelper.HttpCallbackAdapter<GiftShelves>() {
            @Override
            protected YZLiveHttpParser<GiftShelves> provideContentParser() {
                return new YZLiveHttpParser<GiftShelves>() {
                    @Override
                    public BaseResp<GiftShelves> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<GiftShelves>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(GiftShelves data) {
                db.execSQL("delete from postdatabase where rowid <= ?", new Object[]{maxRowId});
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    @Override
    public void open(final Activity act) {
        // The superclass open runs first, so studio and studioId are available to the steps that
        // follow.
        super.open(act);
        mActivity = act;
        ScreenUtil.getScreenSize(mActivity);
        // The button size is 44dp converted to pixels. The floating button's right and bottom
        // margins are twice this value.
        videoButonSize = ScreenUtil.dpToPx(44);

        // Fetch configuration from contextual configuration.
        WMLiveDanmakuConfig.get().reset();
        if (studio != null) {
            WMLiveDanmakuConfig.get().loadPrefs(studio.danmakuPrefs());
        }

        // 数据库创建
        dbHelper = new MyDBHelper(act, "WisePostData1.db", null, 3);
        db = dbHelper.getWritableDatabase();

        LiveStudioHelper.showStudioPanel(act, this);
        syncStudioVisibleStat(true);

        // Waiting for current anim completed.
        final View container = act.getWindow().getDecorView().findViewById(android.R.id.content);
        // prepareStudio runs 300 ms after open returns, while onStudioOpen below runs at once. The
        // IM room and the current playback registration therefore come before the panel is
        // prepared.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareStudio(container);
            }
        }, 300);
        onStudioOpen();

        // 数据库用户数据记录
        StudioDetails studioDetails = null;
        if (studio != null) {
            studioDetails = studio.details();
        }
        if (studioDetails != null) {
            // Status 2 marks the room as live, which keeps ViewCountThread polling. The record is
            // inserted with table type 1, which RecordUploadThread later uploads as the enter event.
            if (studioDetails.getStatus() == 2) {
                isLive = true;
            } else {
                isLive = false;
            }
            dbHelper.insertPostData(db, 1, studioDetails.getAccount(), studioId);
        }
        isStartGetHistory = true;
        // Every call to open starts a new view-count thread and a new history fetch, while the
        // upload thread is started only when none is running for this studio.
        if (postThread == null || !postThread.isAlive()) {
            postThread = new RecordUploadThread();
            postThread.start();
        }
        new ViewCountThread().start();
        getHistory();

        // The static button is built only once while it exists. It is anchored bottom-right in the
        // content FrameLayout and hidden until dismiss keeps audio. Its click reopens the studio
        // and hides the button again. Any exception raised while reopening is swallowed.
        if (null == videoButton) {
            videoButton = (LiveVideoButton) View.inflate(mActivity, ResUtil.getLayoutId(mActivity, "wml_studio_panel_button"), null);
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT);
            layoutParams.setMargins(0, 0, videoButonSize*2, videoButonSize*2);
            ((FrameLayout)container).addView(videoButton, layoutParams);
            videoButton.setVisibility(View.GONE);
            ImageView img = (ImageView) videoButton.findViewById(ResUtil.getViewId(mActivity, "img"));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        open(mActivity);
                        videoButton.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    private int videoButonSize;

    @UiThread
    @Override
    public void dismiss() {
        // Hides the studio without closing the session. With the keep-audio flag set, playback
        // continues as audio only behind the floating button.
        isInLiveStudio = false;

        isStartGetHistory = false;
        isLive = false;
        LiveStudioHelper.closeStudioPanel();

        danmakuCache.clear();

        // Keep-audio branch. The player is created only once per dismissed period. It uses a 10000
        // ms timeout, mediacodec set to 0, no looping and a partial wake lock so sound can
        // continue with the screen off, and it plays the studio's audio playback path.
        if ((stateFlags & FLAGS_MASK_KEEP_AUDIO) == FLAGS_MASK_KEEP_AUDIO) {
            Context context = isContextAvailable() ? getContext() : null;
            if ((null == livePlayerHolder) && (null != context)) {
                AVOptions options = new AVOptions();
                options.setInteger("timeout", 10 * 1000);
                options.setInteger("mediacodec", 0);
                PLMediaPlayer mediaPlayer = new PLMediaPlayer(context, options);
                mediaPlayer.setLooping(false);
                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                livePlayerHolder = new LivePlayerHolder(context);
                livePlayerHolder.mountMediaController(mediaPlayer);
            }

            if (null != livePlayerHolder) {
                livePlayerHolder.setMediaPath(studio.details().getPlaybackAudio());
                livePlayerHolder.start();
            }
            videoButton.setVisibility(View.VISIBLE);
        } else {
            // Without keep-audio the floating button is removed from its parent and set to null.
            // If the button is already null, the exception is swallowed, so dismissing twice is
            // harmless.
            try {
                videoButton.setVisibility(View.GONE);
                ((ViewGroup)videoButton.getParent()).removeView(videoButton);
                videoButton = null;
            } catch (Exception e) {

            }

        }

        // The visible flag is cleared before syncStudioVisibleStat, so the sync sees the hidden
        // state. close relies on this flag to decide whether dismiss is still needed.
        stateFlags &= (~FLAGS_MASK_VISIBLE);
        syncStudioVisibleStat(false);

        // The same listener object that onStudioOpen sent under code 921 is handed to the bridge
        // again, here under code 622.
        if (null != connChangedObserver) {
            Bundle exts = new Bundle();
            exts.putSerializable("conn_observer", connChangedObserver);
            moduleBridge.sendMessage(622, exts);
        }

        // A brightness of -1 is applied on the UI thread, and only while a context is still
        // available.
        if (isContextAvailable()) {
            final Context context = getContext();
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenUtil.updateBrightness((Activity) context, -1);
                }
            });
        }

        recycle();
    }

    @Override
    public void close() {
        // Records the leave event with table type 2. It also clears exitSDK, so the upload thread
        // stops after it has sent that record.
        super.close();

        // 数据库用户数据记录
        StudioDetails studioDetails = null;
        if (studio != null) {
            studioDetails = studio.details();
        }
        if (studioDetails != null) {
            dbHelper.insertPostData(db, 2, studioDetails.getAccount(), studioId);
        }
        exitSDK = false;
        isInLiveStudio = false;

        // dismiss runs only if the studio is still visible. A studio already dismissed with audio
        // kept skips straight to releasing the audio player.
        if ((stateFlags & FLAGS_MASK_VISIBLE) == FLAGS_MASK_VISIBLE) {
            dismiss();
        }

        danmakuCache.recycle();
        // Releasing the audio player also clears the keep-audio flag and resyncs the visible
        // state, so a closed studio never reports background audio.
        if (null != livePlayerHolder) {
            livePlayerHolder.recycle();
            livePlayerHolder = null;

            stateFlags &= (~FLAGS_MASK_KEEP_AUDIO);
            syncStudioVisibleStat(false);
        }

        onStudioClose();
        try {
            // Removes the floating button the same way the dismiss branch does. Exceptions from an
            // already null button are ignored.
            videoButton.setVisibility(View.GONE);
            ((ViewGroup)videoButton.getParent()).removeView(videoButton);
            videoButton = null;
        } catch (Exception e) {

        }

    }

    @Override
    public void closeBarrage() {
        // closeBarrage and showBarrage change only the danmaku alpha, from 0 (invisible) to 255
        // (fully opaque). They do not clear the cache.
        studio.danmakuPrefs().setAlpha(0);
    }

    @Override
    public void showBarrage() {
        studio.danmakuPrefs().setAlpha(255);
    }

    @Override
    public void subscribe(StudioObserver observer) {
        // The subscriber is created on the first subscription. Null observers and duplicate
        // observers are ignored.
        if (null == studioSubscriber) {
            studioSubscriber = new StudioSubscriber();
        }
        studioSubscriber.subscribe(observer);
    }

    @Override
    public void enableGossip(boolean enable, long duration) {
        Logger.i(TAG, String.format("Gossip enable: %s, %s", enable, duration));
        // Enabling defers to validateGossipProhibit. Disabling posts message 151 with arg1 0,
        // which marks a prohibition, and the duration as arg2; the long duration is cast to int.
        if (enable) {
            validateGossipProhibit();
        } else {
            if (handler != null) {
                Message message = handler.obtainMessage(151, 0, (int) duration);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void resume() {
        // Coming back from stop restarts the studio playback, and the audio-only player too
        // when the keep-audio flag is set.
        boolean stopped = !isInLiveStudio;
        isInLiveStudio = true;
        if (stopped) {
            LiveStudioHelper.resumePlayback();
            if (((stateFlags & FLAGS_MASK_KEEP_AUDIO) == FLAGS_MASK_KEEP_AUDIO) && null != livePlayerHolder) {
                livePlayerHolder.start();
            }
        }
        Log.i(TAG, "Resume live studio >>>>>");
    }

    @Override
    public void stop() {
        isInLiveStudio = false;
        isLive = false;
        LiveStudioHelper.stopPlayback();
        if (((stateFlags & FLAGS_MASK_KEEP_AUDIO) == FLAGS_MASK_KEEP_AUDIO) && null != livePlayerHolder) {
            livePlayerHolder.stop();
        }
    }

    @Override
    protected void onGossipStateValidate(GossipState gossipState) {
        // A prohibited state disables gossip for its duration. Otherwise message 151 is sent with
        // arg1 -1, which StudioHandler reads as a request to enable gossip.
        if (gossipState.isProhibited()) {
            enableGossip(false, gossipState.getDuration());
        } else if (null != handler) {
            Message message = handler.obtainMessage(151, -1, 0);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onReceiveRoomMsg(RoomMessage room, JSONObject message, String text, boolean justOnline) {
        Logger.d("Receive room msg => " + room);
        // Messages flagged as justOnline, and messages arriving while no studio view exists, are
        // dropped before any parsing.
        if (justOnline) {
            return;
        }

        if (!LiveStudioHelper.hasExistStudioView()) {
            return;
        }

        // feedback is true when the sender is someone other than this user's imUid. It decides
        // which gift alerts are posted, whether follow notices are shown, and whether a message
        // danmaku counts as the user's own.
        boolean feedback = (room.sender != imUid);
        // A missing type defaults to "message", so untyped payloads are shown as chat.
        String type = StringUtils.value(message.getString("type"), "message");
        JSONObject profile = (JSONObject) message.getJSONObject("user_info");
        switch (type) {
            case "message":
                if (studio.state().isEffectEnable() && isVisibleToUser()) {
                    if (!TextUtils.isEmpty(text)) {
                        // Inside the "message" case the type always equals "message", so
                        // contentType here is always 0. Content becomes "name<::>avatar<::>text",
                        // for example "Amy<::>a.png<::>hi", and it stays plain text only when no
                        // name is present.
                        int contentType = TextUtils.equals("message", type) ? 0 : 1;
                        CharSequence content = text;
                        String name = profile != null ? profile.getString("name") : "";
                        String avatar = profile != null ? profile.getString("avatar") : "";
                        if (!TextUtils.isEmpty(name) && contentType == 0) {
                            content = String.format("%s<::>%s<::>%s", name, avatar, text);
                        }
                        addDanmaku(contentType, content, !feedback);
                    }
                }
                break;
            case "gift":        // 直播间弹幕送出礼物信息展示
                if (studio.state().isEffectEnable() && isVisibleToUser()) {
                    try {
                        // The gift payload in text is parsed as GiftInfo and shown as a danmaku in
                        // the same three-part format. Gifts from other users also post message
                        // 479, which makes StudioHandler show the gift alert. Any parse failure is
                        // swallowed, so a malformed gift is simply skipped.
                        GiftInfo gift = JsonUtils.parseObject(text, GiftInfo.class);
                        if (gift != null) {
                            String content = String.format("送给主播%s X %s", StringUtils.value(gift.getName()), gift.getCount()+"");
                            content = String.format("%s<::>%s<::>%s", StringUtils.value(gift.getUserName()), StringUtils.value(gift.getUserAvatar()), content);
                            addDanmaku(0, content, false);

                            if (feedback) {
                                handler.sendMessage(handler.obtainMessage(479, gift));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                break;

            case "liked":
                // Follow notices are shown only for other users and use content type 3, with the
                // anchor's nickname inserted into the text.
                if (feedback && !TextUtils.isEmpty(text)) {
                    UserInfo follower = JsonUtils.parseObject(text, new TypeReference<UserInfo>(){}.getType());
                    if (follower != null) {
                        String name = follower.getNickname();
                        String avatar = follower.getAvatar();
                        String anchor = studio.details().getNickname();
                        String content = String.format("%s 关注了 %s 主播", name, anchor);
                        content = String.format("%s<::>%s<::>%s", name, avatar, content);
                        addDanmaku(3, content, false);
                    }
                }
                break;

            case "income":    // For dollar income.
                break;

            case "offline":
                // An offline message posts 988, which StudioHandler turns into navBack(true), and
                // that closes the studio.
                handler.sendEmptyMessage(988);
                break;
        }
    }

    public void showFloatEditorPopup() {
        // The popup reports to floatEditorCallback. The EditorCallback methods that this class
        // itself implements are empty and receive nothing from it.
        mFloatEditorPopup = new FloatEditorPopup(mActivity, floatEditorCallback,
                new EditorHolder(ResUtil.getLayoutId(mActivity, "wml_fast_reply_floating_layout_1"),
                        ResUtil.getViewId(mActivity, "wml_port_input_layout"),
                        ResUtil.getViewId(mActivity, "tv_submit"),
                        ResUtil.getViewId(mActivity, "et_content")));
        mFloatEditorPopup.show(mActivity);
    }
    public void showGiftPopup() {
        // Checks the network before requesting the gift shelf, so no popup opens while the device
        // is offline.
        if (!cn.teldero.livesdk.home.view.NetWork.NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.show(mActivity, "暂无网络");
            LiveHomePage.exits.set(false);
            return;
        }
        fetchGiftAvailable();
    }

    // For user gift presenting.
    private void fetchGiftAvailable() {
        studioRepo.giftAvailable(new HttpHelper.HttpCallbackAdapter<GiftShelves>() {
            @Override
            protected YZLiveHttpParser<GiftShelves> provideContentParser() {
                return new YZLiveHttpParser<GiftShelves>() {
                    @Override
                    public BaseResp<GiftShelves> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<GiftShelves>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(final GiftShelves data) {
                final UserInfo attrs = data.getProfile();
                final List<Goods> shelves  = data.getShelves();
                if ((shelves != null) && (!shelves.isEmpty())) {
                    // The comparator treats type 4 as smaller than any other type, so those goods
                    // come first; any other pair compares as equal. The popup then opens on the UI
                    // thread, and only when the shelf list is not empty; otherwise the popup guard
                    // is released.
                    Collections.sort(shelves , new Comparator<Goods>() {
                        @Override
                        public int compare(Goods o1, Goods o2) {
                            int lt = o1.getType();
                            int rt = o2.getType();
                            if (lt != rt) {
                                if (lt == 4)
                                    return -1;
                                else if (rt == 4)
                                    return 1;
                            }
                            return 0;
                        }
                    });

                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupGiftPicker(shelves, attrs);
                        }
                    });
                } else {
                    LiveHomePage.exits.set(false);
                }

                // When the user is logged in, the cached profile is refreshed with the coin, point
                // and ingot balances returned alongside the shelf.
                if ((attrs != null) && Config.get().isLogged()) {
                    UserInfo user = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
                    user.setCoin(attrs.getCoin());
                    user.setPoint(attrs.getPoint());
                    user.setGameCoinIngot(attrs.getGameCoinIngot());
                }
            }

            @Override
            public void onFailure(String err, Exception e) {
                super.onFailure(err, e);
                LiveHomePage.exits.set(false);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    public static void hideNavigationBar(){
        // Uses the static Activity, so it fails if open has not yet run.
        View v =  mActivity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        v.setSystemUiVisibility(uiOptions);
    }

    public void popupGiftPicker(List<Goods> shelves, UserInfo attrs) {
        if (shelves == null) {
            return;
        }
        // attrs must not be null, because its game-coin balance is read here. The popup is stored
        // in a static field and gets this studio's handler.
        presentPopup = new GiftPopup(handler, shelves, attrs.getGameCoinIngot())
                .setUserAttrs(attrs)
                .setGiftPresentPopupListener(new GiftPopup.GiftPresentPopupListener() {
                    @Override
                    public void onGiftPresent(Goods goods, int amount, boolean onePush) {
                        // Packs the choice into a Bundle and reads it back, then calls
                        // presentGifts. The toolbar's PRESENT_GIFT path calls presentGift instead,
                        // which posts a different success message and toast.
                        Bundle exts = new Bundle();
                        exts.putInt("cn.teldero.livesdk.studio.EXT_GIFT_GOODS_AMOUNT", amount);
                        exts.putParcelable("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_GOODS", goods);
                        exts.putBoolean("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_CUSTOM", onePush);
                        Parcelable parcelable = exts.getParcelable("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_GOODS");
                        if (parcelable != null && parcelable instanceof Goods) {
                            presentGifts((Goods) parcelable,
                                    exts.getInt("cn.teldero.livesdk.studio.EXT_GIFT_GOODS_AMOUNT"),
                                    exts.getBoolean("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_CUSTOM"));
                        }
                    }

                    @Override
                    public void onPresentBatter(Goods goods, int amount) {
                        if (goods != null && amount > 0) {
                            // A copy is used so that the amount set for the alert does not change
                            // the goods object the popup still holds. The alert is posted as
                            // message 489 only for logged-in users.
                            Goods copy = goods.copy();
                            copy.setAmount(amount);
                            if (Config.get().isLogged()) {
                                GiftInfo giftInfo = new GiftInfo(copy);
                                giftInfo.setUserAttrs((UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE"));
                                handler.sendMessage(handler.obtainMessage(489, giftInfo));
                            }
                        }
                    }

                    @Override
                    public void onClickRechange() {
                        // Code 1002 is the same bridge message that the recharge tool and the
                        // recharge dialogs send.
                        moduleBridge.sendMessage(1002, null);
                    }
                });
        presentPopup.show(mActivity);
    }

    private void presentGifts(final Goods goods, int amount, boolean onePush) {
        if (!Config.get().isLogged()) {
            return;
        }
        String goodsSn = goods.getGoodsSn();
        if ((!TextUtils.isEmpty(goodsSn)) && amount > 0) {
            final UserInfo attrs = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
            final int amt = amount;
            final int price = goods.getPriceShopping();
            // cost is the amount times the unit price, for example 3 × 10 = 30, and it is the
            // number shown in the thank-you toast on success.
            final int cost = amt * price;
            attrs.getCoin();
            try {
                YZLiveHttpCallback<GiftPresent> httpCallback = new HttpHelper.HttpCallbackAdapter<GiftPresent>() {
                    @Override
                    protected YZLiveHttpParser<GiftPresent> provideContentParser() {
                        return new YZLiveHttpParser<GiftPresent>() {
                            @Override
                            public BaseResp<GiftPresent> parse(String content) {
                                return JsonUtils.parseObject(content, new TypeReference<BaseResp<GiftPresent>>(){}.getType());
                            }
                        };
                    }

                    @Override
                    public void onSucceed(GiftPresent data) {
                        ExtendInfo extras = goods.getExtendInfo();
                        if (extras != null) {
                            StringBuilder msgBuilder = new StringBuilder("感谢赠送的礼物，贡献值已增加" + cost);
                            ToastUtil.show(LiveStudio.mActivity, msgBuilder.toString());

                            Intent intent = new Intent();
                            intent.setAction("cn.teldero.sdk.live.action.GIFT_PRESENT");
                            // The broadcast carries the current profile updated with the game-coin
                            // balance from the response, so listeners can update without a refetch.
                            if (data.getUserInfo() != null) {
                                attrs.setGameCoinIngot(data.getUserInfo().getGameCoinIngot());
                            }
                            intent.putExtra("_extra_user_profile", attrs);
                            InnerBroadcastManager.broadcast(LiveStudio.mActivity, intent);
                        }
                    }

                    @Override
                    public void onFailure(String err, Exception e) {
                        super.onFailure(err, e);
                        // Response code 507 opens a recharge dialog, and dismissing that dialog
                        // resets GiftPopup.exits to false. Code 508 shows the out-of-stock toast.
                        // Any other code, or a failure that is not a RequestException, shows
                        // nothing beyond the superclass handling.
                        if (e instanceof RequestException) {
                            RequestException re = (RequestException) e;
                            switch (re.getRespCode()) {
                                case 507:
                                    RechangeDialog dialog = new RechangeDialog.Builder(LiveStudio.this.getContext())
                                            .setOnRechangeListener(new RechangeDialog.OnRechangeListener() {
                                                @Override
                                                public void onClickRechange() {
                                                    LiveStudio.this.moduleBridge.sendMessage(1002, null);
                                                }
                                            })
                                            .build();
                                    dialog.setOnDismissListener(new PopDismissSysUiCallback() {
                                        @Override
                                        protected View mountView() {
                                            GiftPopup.exits.set(false);
                                            return null;
                                        }
                                    });
                                    dialog.show();
                                    break;
                                case 508:
                                    ToastUtil.show(LiveStudio.mActivity, "该商品库存不足");
                                    break;
                            }
                        }
                    }
                };

                // Both branches check the network before each request. The argument order differs:
                // presentGiftDirectly takes roomId before the amount and adds the payment type,
                // while presentGift takes the amount before roomId.
                if (onePush) {
                    // Present the gift directly without pop balance alert.
                    if (!cn.teldero.livesdk.home.view.NetWork.NetworkUtil.isNetworkAvailable(mActivity)) {
                        ToastUtil.show(mActivity, "暂无网络");
                        return;
                    }
                    studioRepo.presentGiftDirectly(studio.details().getAccount(), goodsSn, roomId, amt, goods.getPaymentType(), httpCallback);
                } else {
                    if (!cn.teldero.livesdk.home.view.NetWork.NetworkUtil.isNetworkAvailable(mActivity)) {
                        ToastUtil.show(mActivity, "暂无网络");
                        return;
                    }
                    studioRepo.presentGift(studio.details().getAccount(), goodsSn, amt,roomId, httpCallback);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Callback used by the floating editor. Cancel and submit both reapply the immersive flags
     * through hideBoard and close the popup.
     */
    EditorCallback floatEditorCallback = new EditorCallback() {

        @Override
        public void onAttached(ViewGroup viewGroup) {

        }

        @Override
        public void onCancel() {
            LiveStudio.hideBoard();
            mFloatEditorPopup.close();
        }

        @Override
        public void onSubmit(String content) {
            // Offline submits show a toast and leave the popup open. Text that is exactly empty
            // returns without closing. Whitespace-only text trims to empty, so it is not sent, but
            // the popup still closes.
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ToastUtil.show(getContext(), "暂无网络");
                return;
            }
            if (content.equals("")) {
                return;
            }
            Bundle exts = new Bundle();
            exts.putString("cn.teldero.livesdk.studio.EXT_DANMAKU", content.trim());
            String text = exts.getString("cn.teldero.livesdk.studio.EXT_DANMAKU", "");
            if (!TextUtils.isEmpty(text)) {
                sendTextMessage(text);
            }
            LiveStudio.hideBoard();
            mFloatEditorPopup.close();
        }
    };

    /**
     * These EditorCallback methods are empty. The floating editor reports through
     * floatEditorCallback instead.
     */
    @Override
    public void onCancel() {}

    @Override
    public void onSubmit(String content) {}

    @Override
    public void onAttached(ViewGroup container) {}

    @Override
    protected void onStudioClose() {
        super.onStudioClose();

        // Any report dialog or anchor popup still showing is dismissed, so it does not outlive the
        // studio.
        if (null != reportDialog && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (null != anchorDetailsPopup && anchorDetailsPopup.isShowing()) {
            anchorDetailsPopup.dismiss();
        }

        // The leave request's result is ignored.
        studioRepo.leave(studioId, new HttpHelper.SimpleHttpCallback());
        // Clears the shared weak reference, after which hasStudioPlayback returns false until
        // another studio registers.
        if (null != sCurPlayback) {
            sCurPlayback.clear();
        }

        // 关闭键盘
        hidesoftkeyboard();

        // The studio details go to the bridge under code 571 once the studio has closed.
        Bundle miniExt = new Bundle();
        miniExt.putParcelable("studio", studio.details());
        moduleBridge.sendMessage(571, miniExt);
    }

    @Override
    public void onNavigation(final NavigationPanel navigation, String operation, Bundle exts) {
        switch (operation) {
            case "cn.teldero.livdsdk.studio.OPERATION_NAV_MODE":
            case "cn.teldero.livdsdk.studio.OPERATION_NAV_CLOSE":
                int mode;
                if (null != exts) { // 0 - Close; 1 - Keep audio; 2 - Mini window.
                    mode = exts.getInt("cn.teldero.sdk.live.STUDIO_NAV_MODE");
                } else {
                    mode = 0;
                }

                // For the MODE and CLOSE operations the comparison with NAV_BACK is false, so the
                // default case and mode 1 call navBack(false), which dismisses. Mode 0 closes.
                // Mode 1 sets keep-audio first, so that dismiss starts the audio player. Mode 2
                // repeats the steps of toMiniWatch.
                switch (mode) {
                    default:
                        navBack(TextUtils.equals("cn.teldero.livdsdk.studio.OPERATION_NAV_BACK", operation));
                        break;

                    case 0:
                        close();
                        break;

                    case 1:
                        stateFlags |= FLAGS_MASK_KEEP_AUDIO;
                        navBack(TextUtils.equals("cn.teldero.livdsdk.studio.OPERATION_NAV_BACK", operation));
                        break;

                    case 2:
                        StudioDetails studioDetails = null;
                        if (studio != null) {
                            studioDetails = studio.details();
                        }

                        isMiniMode = true;
                        // 小窗缩小比为 0.5f
                        if ((studio != null) && studio.state().isEffectEnable()) {
                            studio.state().setZoomedOut(0.5f);
                            notifyStudioChanged();
                        }

                        LiveStudioHelper.applyUiMode(true, new IStudioPage.IUiModeCallback() {
                            @Override
                            public void onResumeToFullMode() {
                                if (studio != null) {
                                    studio.state().isEffectEnable();
                                }
                            }
                        });
                        break;
                }
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_NAV_BACK":
                // Here the operation is NAV_BACK, so navBack receives true, which sends bridge
                // code 577 and closes the studio.
                navBack(TextUtils.equals("cn.teldero.livdsdk.studio.OPERATION_NAV_BACK", operation));
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_TRIGGER_FOLLOW":
                triggerFollowChange(navigation);
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_VIEW_ANCHOR":
                // Only one anchor popup is shown at a time. From it, the user can follow the
                // anchor or open the report dialog, and the toolbar stays pinned while it is open.
                if (isContextAvailable() && (anchorDetailsPopup == null || !anchorDetailsPopup.isShowing())) {
                    anchorDetailsPopup = new AnchorDetailsPopup.Builder(getContext())
                            .bindAnchor(studio.details().getAnchor())
                            .setOnAnchorOperateListener(new AnchorDetailsPopup.OnAnchorOperateListener() {
                                @Override
                                public void onAnchorOperate(String operate) {
                                    switch (operate) {
                                        case "cn.teldero.livesdk.live.ANCHOR_FOLLOW":
                                            triggerFollowChange(navigation);
                                            break;
                                        case "cn.teldero.livesdk.live.ANCHOR_REPORT":
                                            showReportDialog();
                                            break;
                                    }
                                }
                            })
                            .build();
                    anchorDetailsPopup.setCanceledOnTouchOutside(false);
                    // Dismissing the popup releases the shared popup guard.
                    anchorDetailsPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LiveHomePage.exits.set(false);
                        }
                    });
                    anchorDetailsPopup.show();
                    LiveStudioHelper.requestStudioToolbarPinned(true);
                }
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_VIEW_RANKINGS":
                loadRankings(navigation);
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_PICK_DEFINITION":
                if (null != exts) {
                    // reloadPlaylist ignores an empty definition. Bundles without this key
                    // therefore leave playback unchanged.
                    String definition = exts.getString("cn.teldero.livesdk.studio.EXT_DEFINITION");
                    reloadPlaylist(navigation, definition);
                }
                break;
        }
    }

    public void toMini() {
        // Reads the saved mini type: 0, and any unknown value, does nothing; 1 shrinks to the mini
        // video window; 2 keeps audio only and hides the studio.
        int mode = 0;
        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        if (settings != null) {
            mode = settings.getMiniType();
        }
        switch (mode) {
            default:
            case 0:
            break;

            case 1:
                toMiniWatch();
            break;

            case 2:
                toMiniVideo();
            break;
        }
    }

    private void changeMiniType(int type) {
        // Saves the choice both in the in-memory Settings and in the common prefs, so it applies
        // now and after a restart.
        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        if (settings != null) {
            settings.setMiniType(type);
        }
        CommonPrefsHelper.instance().setMiniType(mActivity.getApplicationContext(), type);
    }

    private void toMiniWatch() {
        StudioDetails studioDetails = null;
        if (studio != null) {
            studioDetails = studio.details();
        }

        // isMiniMode lets the scale tool restore full mode later. The 0.5 zoom and the change
        // notice apply only while effects are enabled.
        isMiniMode = true;
        // 小窗缩小比为 0.5f
        if ((studio != null) && studio.state().isEffectEnable()) {
            studio.state().setZoomedOut(0.5f);
            notifyStudioChanged();
        }

        LiveStudioHelper.applyUiMode(true, new IStudioPage.IUiModeCallback() {
            @Override
            public void onResumeToFullMode() {
                if (studio != null) {
                    studio.state().isEffectEnable();
                }
            }
        });
    }

    private void toMiniVideo() {
        stateFlags |= FLAGS_MASK_KEEP_AUDIO;
        // The two constants differ, so navBack always receives false here. It then dismisses with
        // the keep-audio flag set, which starts the audio player and shows the floating button.
        navBack(TextUtils.equals("cn.teldero.livdsdk.studio.OPERATION_NAV_BACK", "cn.teldero.livdsdk.studio.OPERATION_NAV_MODE"));
    }

    @Override
    public void onToolsSelected(ToolsBottomPanel toolbar, String operation, Bundle exts) {
        boolean studioChanged = false;
        switch (operation) {
            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_GIFT_PICK":
                showGiftPopup();
                break;
            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_RECHANGE":
                moduleBridge.sendMessage(1002, exts);
                break;
            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_TOGGLE_EFFECTS":
                // isShowDunmu true hides the danmaku, with alpha 0. The effects state is also
                // toggled, and observers are notified twice: once with no tags here, and once with
                // the "tools" tag at the end.
                isShowDunmu = !isShowDunmu;
                if (isShowDunmu) {
                    closeBarrage();
                } else {
                    showBarrage();
                }
                studio.state().toggleEffects();
                notifyStudioChanged();
                studioChanged = true;
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_PRESENT_GIFT":
                if (null != exts) {
                    Parcelable parcelable = exts.getParcelable("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_GOODS");
                    if (null != parcelable && parcelable instanceof Goods) {
                        // Toolbar gifts go through presentGift, not through presentGifts, which
                        // the gift popup uses.
                        presentGift((Goods) parcelable,
                                exts.getInt("cn.teldero.livesdk.studio.EXT_GIFT_GOODS_AMOUNT"),
                                exts.getBoolean("cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_CUSTOM"));
                    }
                }
                break;

            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SEND_DANMAKU":
                if (null != exts) {
                    String text = exts.getString("cn.teldero.livesdk.studio.EXT_DANMAKU", "");
                    if (!TextUtils.isEmpty(text)) {
                        sendTextMessage(text);
                    }
                }
                break;
            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SHOW_INPUTPOPUP":
                showFloatEditorPopup();
                break;
            case "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SCALE_VIDEO":
                // When not in mini mode, the saved mini type decides what happens. Type 0 asks the
                // user through a popup, which can remember the answer and shows the button alert
                // for a remembered audio choice. When already in mini mode, the zoom is reset to
                // -1 and the full UI mode is restored.
                if (!isMiniMode) {
                    int mode = 0;
                    Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
                    if (settings != null) {
                        mode = settings.getMiniType();
                    }

                    switch (mode) {
                        case 0:
                            MiniTypeChoosePopup popup = new MiniTypeChoosePopup(LiveHomePage.homeHandler);
                            popup.show(mActivity, new MiniTypeChoosePopup.MiniTypeChooseListener() {
                                @Override
                                public void watch(boolean needRemeber) {
                                    if (needRemeber) {
                                        changeMiniType(1);
                                    }
                                    toMiniWatch();
                                }

                                @Override
                                public void video(boolean needRemeber) {
                                    if (needRemeber) {
                                        changeMiniType(2);
                                    }
                                    toMiniVideo();
                                    if (needRemeber) {
                                        videoButton.showAlert();
                                    }
                                }
                            });
                            break;

                        case 1:
                            toMiniWatch();
                            break;

                        case 2:
                            toMiniVideo();
                            break;

                        default:
                            break;
                    }
                } else {
                    isMiniMode = false;
                    studio.state().setZoomedOut(-1F);
                    LiveStudioHelper.applyUiMode(false, new IStudioPage.IUiModeCallback() {
                        @Override
                        public void onResumeToFullMode() {

                        }
                    });
                }
                studioChanged = true;
                break;

            default:
                break;
        }

        if (studioChanged) {
            notifyStudioChanged("tools");
        }

    }
    private void getHistory() {
        // Requests history for this room, passing the room id and the count "10" as strings. On
        // success, on the UI thread, a non-null result is stored and HistoryDanmakuThread starts
        // replaying it.
        studioRepo.history(roomId+"", "10", new HttpHelper.HttpCallbackAdapter<HistoryData>() {
            @Override
            protected YZLiveHttpParser<HistoryData> provideContentParser() {
                return new YZLiveHttpParser<HistoryData>() {
                    @Override
                    public BaseResp<HistoryData> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<HistoryData>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(final HistoryData data) {

                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((null != data)) {
                            mHistoryData = data;
                            new HistoryDanmakuThread().start();
                        }
                    }
                });
            }
            @Override
            public void onFailure(String err, Exception e) {
                super.onFailure(err, e);
                if (e instanceof RequestException) {
                    RequestException re = (RequestException) e;
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
    private HistoryData mHistoryData = null;

    @Override
    public void onDanmakuOutflow(List<Danmaku> danmakus) {
        if (!isVisibleToUser() || !LiveStudioHelper.hasExistStudioView()) {
            return;
        }

        if (null == danmakus || danmakus.isEmpty()) {
            return;
        }

        int offset = 0;
        for (Danmaku danmaku : danmakus) {
            danmaku.setOffsetTrimming(offset += 50);  // 每条弹幕依次错开 50
            LiveStudioHelper.addDanmaku(danmaku);
        }
    }

    /**
     * Shares this studio's main-thread handler with a component. A null component is ignored.
     */
    void presentHandler(IYZLiveStudioComponent component) {
        if (null != component) {
            component.bindStudioHandler(handler);
        }
    }

    private void onStudioOpen() {
        // enterTime is the reference that navBack subtracts to get the viewing time.
        enterTime = System.currentTimeMillis();
        // The keep-audio flag is cleared, and any audio-only player left from a dismiss is
        // recycled, because full video playback takes over again.
        stateFlags &= (~FLAGS_MASK_KEEP_AUDIO);
        // Another studio still registered as current is closed before this one registers, so the
        // static reference always points at the single active studio.
        if (hasStudioPlayback()) {
            ILiveStudio studio = getCurrPlayback();
            if ((null != studio) && (studio != this)) {
                studio.close();
            }
        }
        registerPlayback(this);

        stateFlags |= FLAGS_MASK_VISIBLE;
        if (null != livePlayerHolder) {
            livePlayerHolder.recycle();
            livePlayerHolder = null;
        }

        enterIMRoom(200);

        // The network listener is built once per studio. On reconnect it dismisses any network
        // alert and resumes playback; otherwise, when checkPlayEnableCurConnectivity forbids
        // playback, it stops playback and asks through showPlayEnableCurConnectivity.
        // dismiss later sends the same object again under code 622.
        if (null == connChangedObserver) {
            connChangedObserver = new NetStateChangeListener() {
                @Override
                public void onNetStateChange(boolean connected) {
                    if (hasStudioPlayback()) {
                        if (connected) {
                            if (NetAlertDialog.hasAlertShowing()) {
                                NetAlertDialog.dismissAlert();
                            }
                            LiveStudioHelper.resumePlayback();
                        } else if (!checkPlayEnableCurConnectivity()) {
                            showPlayEnableCurConnectivity();
                        }
                    }
                }
            };
        }

        Bundle exts = new Bundle();
        exts.putSerializable("conn_observer", connChangedObserver);
        moduleBridge.sendMessage(921, exts);
    }

    private void registerPlayback(ILiveStudio studio) {
        // Only a weak reference is kept, so a studio dropped elsewhere can still be collected, and
        // getCurrPlayback then returns null.
        if (sCurPlayback != null) {
            sCurPlayback.clear();
        }
        sCurPlayback = new WeakReference<>(studio);
    }

    private boolean checkPlayEnableCurConnectivity() {
        Settings settings = (Settings) Config.get().configuration("cn.teldero.sdk.live.CONF_SETTING");
        boolean ignoreWifi = settings != null && settings.isAutoPlayNoWlan();

        // Returns false only when all of these hold: auto-play without WLAN is off in Settings,
        // the config flag is not 1, a context exists, and the active network is missing,
        // unavailable or not Wi-Fi. For example, on mobile data with both options off, the result
        // is false. A missing ConnectivityManager gives true.
        if (!ignoreWifi && (1 != Config.get().valueInt("cn.teldero.sdk.live.CONF_IS_PLAY_WITHOUT_WIFI") && isContextAvailable())) {
            Context context = getContext();
            ConnectivityManager conntectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null != conntectManager) {
                NetworkInfo info = conntectManager.getActiveNetworkInfo();
                boolean noWifiEnv = !(null != info && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI);

                if (noWifiEnv) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showPlayEnableCurConnectivity() {
        // Once the user has chosen to keep playing on mobile data, playback goes on untouched.
        if (AllLivePage.isClickNetDialog && AllLivePage.isContinuePlay) {
            return;
        }
        LiveStudioHelper.stopPlayback();
        // The alert is shown only if the user has not answered it yet, none is showing and a
        // context exists.
        if (AllLivePage.isClickNetDialog || NetAlertDialog.hasAlertShowing() || !isContextAvailable()) {
            return;
        }
        new NetAlertDialog.Builder(getContext())
                .setOnNetAlertListener(new ConnChangeAlertCallback() {
                    @Override
                    public void onKeepPlaying() {
                        AllLivePage.isClickNetDialog = true;
                        AllLivePage.isContinuePlay = true;
                        LiveStudioHelper.resumePlayback();
                    }

                    @Override
                    public void onStopPlayVideo() {
                        AllLivePage.isClickNetDialog = true;
                        AllLivePage.isContinuePlay = false;
                    }
                })
                .build()
                .show();
    }

    // 小窗模式
    private boolean isMiniMode = false;

    private void addDanmaku(int contentType, CharSequence content, boolean mine) {
        // Chat entries (content type 0) always use danmaku type 1. Other content types use type 4
        // only when the STUDIO_INCOME_STICK config value is 1. For example, a follow notice of
        // type 3 becomes type 4 with that config set, and type 1 without it.
        boolean isChat = contentType == 0,
                incomeStick = Config.get().valueInt("cn.teldero.sdk.live.easteregg.STUDIO_INCOME_STICK") == 1;
        danmakuCache.append(new Danmaku.Builder()
                .type((isChat || !incomeStick) ? 1 : 4)
                .contentType(contentType)
                .content(content)
                .priority(1)
                .underline(0)
                .build());
    }

    private void triggerFollowChange(final View navigation) {
        // Does nothing when there is no studio or no anchor. The request asks for the opposite of
        // the current following state.
        if ((null == studio) || (null == studio.details().getAnchor())) {
            return;
        }

        final AnchorInfo anchor = studio.details().getAnchor();
        final boolean follow = anchor.isFollowing();
        studioRepo.follow(studio.details().getAccount(), studioId, !follow, new HttpHelper.SimpleHttpCallback() {
            @Override
            public void onSucceed(Object obj) {
                // The local anchor is updated only after the server succeeds: the flag flips and
                // the follower count changes by +1 for a follow or -1 for an unfollow.
                anchor.setFollowing(!follow);
                anchor.setFollows(anchor.getFollows() + (follow ? -1 : +1));
                if (isContextAvailable()) {
                    ToastUtil.show(getContext(), anchor.isFollowing() ? "关注成功" : "取消关注");
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                super.onFailure(msg, e);
                // Host-resolution and connection errors, detected by text in the message, show the
                // no-network toast. Any other message is shown as it is.
                if (msg.contains("UnknownHostException")) {
                    ToastUtil.show(getContext(), "暂无网络");
                } else if (e.getMessage().contains("HttpHostConnectException")) {
                    ToastUtil.show(getContext(), "暂无网络");
                } else {
                    ToastUtil.show(getContext(), msg);
                }
            }

            @Override
            public void onFinished() {
                // Whether the request succeeds or fails, the progress indicator closes and the
                // navigation observers refresh.
                YZLiveLoadingProgress.dismiss();
                notifyStudioChanged("navigation");
            }
        });
        YZLiveLoadingProgress.show(navigation);
    }

    private void showReportDialog() {
        // Only one report dialog is shown at a time. The guard relies on onFinished setting
        // reportDialog back to null.
        if (null != reportDialog && reportDialog.isShowing()) {
            return;
        }

        final StudioDetails details = studio.details();
        if (null != details) {
            reportDialog = new ReportDialog.Builder(getContext())
                    .reportTarget(details.getNickname())
                    .setOnReportConfirmListener(new ReportDialog.OnReportConfirmListener() {
                        @Override
                        public void onReportConfirm(Dialog dialog, View confirmBtn, String tag) {
                            if ((null == studio) || (null == studio.details().getAnchor())) {
                                return;
                            }

                            // The reason codes come from the dialog's tag text: the four known
                            // tags map to 1 through 4, and any other tag is sent as 0.
                            int reason = 0;
                            switch (tag) {
                                case "暴力反动":
                                    reason = 1;
                                    break;
                                case "色情低俗":
                                    reason = 2;
                                    break;
                                case "私服外挂":
                                    reason = 3;
                                    break;
                                case "非法行为":
                                    reason = 4;
                                    break;
                            }

                            final StudioDetails studioDetails = studio.details();
                            studioRepo.report(studioDetails.getAccount(), reason, new HttpHelper.SimpleHttpCallback() {
                                @Override
                                public void onSucceed(Object obj) {
                                    ToastUtil.show(getContext(), "举报成功");
                                }

                                @Override
                                public void onFailure(String msg, Exception e) {
                                    super.onFailure(msg, e);
                                    if (e instanceof RequestException) {
                                        RequestException re = (RequestException) e;
                                        // Response code 518 means the report was already
                                        // submitted. Any other RequestException shows the general
                                        // failure toast.
                                        if (re.getRespCode() == 518) {
                                            ToastUtil.show(getContext(), "已提交过，禁止重复提交");
                                        }else {
                                            ToastUtil.show(getContext(), "举报失败");
                                        }
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    // The dialog is closed and the field set to null whatever the
                                    // result, so the next report opens a new dialog.
                                    if (null != reportDialog) {
                                        if (reportDialog.isShowing()) {
                                            reportDialog.dismiss();
                                        }
                                        reportDialog = null;
                                    }
                                }
                            });
                        }
                    })
                    .build();
            reportDialog.setCanceledOnTouchOutside(false);
            reportDialog.show();
        }
    }

    private void loadRankings(final NavigationPanel navigation) {
        // Requests the first 10 fans' rankings, starting at offset 0. The fragment is shown on the
        // UI thread only when the host context is an Activity and no rankings fragment is open;
        // its dismissal sets the field back to null.
        studioRepo.rankings(studio.details().getAccount(), 0, 10, new HttpHelper.HttpCallbackAdapter<FansRankings>() {
            @Override
            protected YZLiveHttpParser<FansRankings> provideContentParser() {
                return new YZLiveHttpParser<FansRankings>() {
                    @Override
                    public BaseResp<FansRankings> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<FansRankings>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(final FansRankings rankings) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isContextAvailable() && null == rankingsFragment) {
                            Context context = getContext();
                            if (context instanceof Activity) {
                                AnchorInfo anchor = studio.details().getAnchor();
                                rankingsFragment = StudioRankingsFragment.instantiate(anchor, rankings, studio.details().getAccount())
                                        .setOnDismissListener(new PopDismissListenerAdapter(){
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                super.onDismiss(dialog);
                                                rankingsFragment = null;
                                            }
                                        });
                                rankingsFragment.setCancelable(false);
                                rankingsFragment.show(((Activity) context).getFragmentManager(), "rankings");
                                LiveStudioHelper.requestStudioToolbarPinned(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String err, Exception e) {
                super.onFailure(err, e);
                // A "no data" error adds its own toast before the network or general toast.
                // LiveHomePage.exits is reset after every failure.
                if (err.equals("没有数据")) {
                    ToastUtil.show(getContext(), "还没有人给主播送过礼物");
                }
                if (err.contains("UnknownHostException")) {
                    ToastUtil.show(getContext(), "暂无网络");
                }else if (e.getMessage().contains("HttpHostConnectException")) {
                    ToastUtil.show(getContext(), "暂无网络");
                }else {
                    ToastUtil.show(getContext(), "后台数据正在抢修中，请稍后");
                }
                LiveHomePage.exits.set(false);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                YZLiveLoadingProgress.dismiss();
            }
        });
        YZLiveLoadingProgress.show(navigation);
    }

    private void reloadPlaylist(View navigation, final String definition) {
        // An empty definition is ignored before any request is made.
        if (TextUtils.isEmpty(definition)) {
            return;
        }

        studioRepo.playlist(studioId, new HttpHelper.HttpCallbackAdapter<StudioPlaybacks>(){
            @Override
            protected YZLiveHttpParser<StudioPlaybacks> provideContentParser() {
                return new YZLiveHttpParser<StudioPlaybacks>(){
                    @Override
                    public BaseResp<StudioPlaybacks> parse(String content) {
                        return JsonUtils.parseObject(content, new TypeReference<BaseResp<StudioPlaybacks>>(){}.getType());
                    }
                };
            }

            @Override
            public void onSucceed(StudioPlaybacks obj) {
                // The fresh playlist replaces the stored playbacks. The video for the chosen
                // definition then becomes the current playback, and both video and navigation
                // observers are notified.
                studio.details().setPlaybacks(obj.getPlaybacks());
                studio.state().setCurDefinition(definition);
                studio.state().setCurPlayback(studio.details().getPlaybackVideos().get(definition));
                notifyStudioChanged("video", "navigation");
            }

            @Override
            public void onFinished() {
                YZLiveLoadingProgress.dismiss();
            }
        });
        YZLiveLoadingProgress.show(navigation);
    }

    /**
     * Gift presenting.
     * The action is enabled only if current user has logged in.
     */
    private void presentGift(final Goods goods, int amount, boolean onePush) {
        if (!Config.get().isLogged()) {
            return;
        }

        String goodsSn = goods.getGoodsSn();
        if (!TextUtils.isEmpty(goodsSn) && amount > 0) {
            final int amt = amount;
            final UserInfo attrs = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
            final int price = goods.getPriceShopping();
            final int cost = amt * price;
            // The coin balance is captured before the request, so the success path can compute a
            // fallback balance when the response has no user info.
            final int uCoinHeld = attrs.getCoin();
            try {
                YZLiveHttpCallback<GiftPresent> httpCallback = new HttpHelper.HttpCallbackAdapter<GiftPresent>() {

                    @Override
                    protected YZLiveHttpParser<GiftPresent> provideContentParser() {
                        return new YZLiveHttpParser<GiftPresent>() {
                            @Override
                            public BaseResp<GiftPresent> parse(String content) {
                                return JsonUtils.parseObject(content, new TypeReference<BaseResp<GiftPresent>>() {
                                }.getType());
                            }
                        };
                    }

                    @Override
                    public void onSucceed(GiftPresent data) {
                        // Message 169 with the response goes to the page handler of the studio
                        // view being shown, but only if such a view exists.
                        if (LiveStudioHelper.hasExistStudioView()) {
                            Message msg = new Message();
                            msg.what = 169;
                            msg.obj = data;
                            LiveStudioHelper.curStudioViewShown().studioPageHandler().sendMessage(msg);
                        }

                        // For goods of type 3, the coin balance is taken from the response.
                        // Without one it becomes held minus cost, for example 100 − 30 = 70. The
                        // profile is then stored back in Config.
                        if (goods.getType() == 3) {
                            UserInfo userAttrs = data.getUserInfo();
                            attrs.setCoin(((userAttrs != null) ? userAttrs.getCoin() : (uCoinHeld - cost)));
                            Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE", attrs);
                        }

                        if (LiveStudio.hasStudioPlayback()) {
                            ExtendInfo extras = goods.getExtendInfo();
                            if (extras != null) {
                                StringBuilder msgBuilder = new StringBuilder("感谢赠送的礼物");
                                // Rewards are scaled by the amount: 3 gifts with urice 5 give 15.
                                // Each reward is added to the toast only when its per-unit value
                                // is positive.
                                int urice = extras.getUrice();
                                if (urice > 0) {
                                    msgBuilder.append(String.format("，获得%s米粒", amt * urice));
                                }
                                int points = extras.getGamepoints();
                                if (points > 0) {
                                    msgBuilder.append(String.format("，获得%s%s", amt * points, IssuanceUtils.getGamePointTitle()));
                                }
                                ToastUtil.show(LiveStudio.this.getContext(), msgBuilder.toString());
                            }

                            Intent intent = new Intent();
                            intent.setAction("cn.teldero.sdk.live.action.GIFT_PRESENT");
                            intent.putExtra("_extra_user_profile", (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE"));
                            InnerBroadcastManager.broadcast(LiveStudio.this.getContext(), intent);

                        }
                    }

                    @Override
                    public void onFailure(String err, Exception e) {
                        super.onFailure(err, e);
                        if (e instanceof RequestException) {
                            RequestException re = (RequestException) e;
                            if (isContextAvailable()) {
                                Context context = getContext();
                                // Response code 501 means out of stock, and 507 opens the same
                                // recharge dialog as presentGifts. No message is shown when the
                                // context is gone.
                                switch (re.getRespCode()) {
                                    case 501:
                                        ToastUtil.show(context, "该商品库存不足");
                                        break;
                                    case 507:
                                        RechangeDialog dialog = new RechangeDialog.Builder(LiveStudio.this.getContext())
                                                .setOnRechangeListener(new RechangeDialog.OnRechangeListener() {
                                                    @Override
                                                    public void onClickRechange() {
                                                        LiveStudio.this.moduleBridge.sendMessage(1002, null);
                                                    }
                                                })
                                                .build();
                                        dialog.setOnDismissListener(new PopDismissSysUiCallback() {
                                            @Override
                                            protected View mountView() {
                                                GiftPopup.exits.set(false);
                                                return null;
                                            }
                                        });
                                        dialog.show();
                                        break;
                                }
                            }
                        }
                    }
                };

                if (onePush) {
                    // Present the gift directly without pop balance alert.
                    studioRepo.presentGiftDirectly(studio.details().getAccount(), goodsSn, roomId, amt, goods.getPaymentType(), httpCallback);
                } else {
                    studioRepo.presentGift(studio.details().getAccount(), goodsSn, amt, roomId, httpCallback);
                }

            } catch (Exception e) {

            }
        }
    }

    private void notifyStudioChanged(String... tags) {
        // Before any subscription there is no subscriber, and publishing is skipped.
        if (null != studioSubscriber) {
            studioSubscriber.publish(studio, tags);
        }
    }

    private void scheduleEnableGossip(final int duration) {
        // Any earlier timer is cancelled, so only one countdown chain runs at a time.
        if (gossipTimer != null) {
            gossipTimer.cancel();
            gossipTimer = null;
        }

        if (duration > 0) {
            final int maxInterval = 30;     // 30 seconds
            // Long bans are counted down in steps of at most 30 seconds. For example, 75 seconds
            // runs as 30, then 30, then 15, after which message 151 with arg1 -1 re-enables
            // gossip. A duration of 0 or less starts no timer.
            int interval = duration <= maxInterval ? duration : maxInterval;
            final int remaining = duration - interval;
            gossipTimer = new CountDownTimer(interval * 1000L, interval * 1000L) {
                @Override
                public void onTick(long l) {}
                @Override
                public void onFinish() {
                    if (remaining > 0) {
                        scheduleEnableGossip(remaining);
                    } else {
                        // Restart the gossip.
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(151, -1, 0));
                        }
                    }
                }
            };
            gossipTimer.start();
        }
    }

    /** 关闭键盘事件 */
    public static void hidesoftkeyboard() {
        // Uses the static Activity, and hides the keyboard only when the input method is active
        // and a view has focus.
        InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = mActivity.getCurrentFocus();
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 使窗体全屏显示 */
    public static void hideBoard() {
        // Hides the navigation and status bars with sticky immersive mode, so they can be shown by
        // swiping and then hide again by themselves.
        int uiflag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiflag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mActivity.getWindow().getDecorView().setSystemUiVisibility(uiflag);
    }
    private void navBack(boolean autoClose) {
        Bundle data = new Bundle();
        // Both bridge messages carry a 350 ms delay. With autoClose, code 577 is sent and the
        // studio closes. Otherwise code 285 is sent with the studio details and the studio is only
        // dismissed, keeping audio if the flag is set.
        int delay = 350;
        StudioDetails studioDetails = null;
        if (studio != null) {
            studioDetails = studio.details();
        }
        long enterAppTime = 0;
        if(enterTime != 0L) {
            enterAppTime = (System.currentTimeMillis() - enterTime) / 1000;
        }
        if (autoClose) {
            moduleBridge.sendMessage(577, delay, data);
            close();
        } else {
            data.putParcelable("studio", studioDetails);
            moduleBridge.sendMessage(285, delay, data);
            dismiss();
        }
    }

    /*
     * Messages handling for live studio.
     */
    public static class StudioHandler extends Handler {
        /**
         * Only a weak reference is held, so a message that arrives after the studio is gone finds
         * null and, for the studio-dependent cases, does nothing.
         */
        private WeakReference<LiveStudio> studioRef;

        StudioHandler(LiveStudio studio) {
            super(Looper.getMainLooper());
            studioRef = new WeakReference<>(studio);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveStudio studio = studioRef.get();
            switch (msg.what) {
                case 988:
                    if (studio != null) {
                        studio.navBack(true);
                    }
                    break;

                // Gossip state enable-ness.
                case 151:
                    // arg1 0 or above means prohibit, and -1 means enable. The state changes only
                    // when it differs from the requested one. For example, arg1 0 and arg2 60
                    // while gossip is enabled disables it and starts a 60-second countdown, while
                    // arg1 -1 when gossip is already enabled changes nothing.
                    boolean prohibit = msg.arg1 >= 0;
                    int duration = msg.arg2;
                    if (studio != null) {
                        boolean studioGsn = studio.studio.state().isGossipEnable();
                        if (prohibit == studioGsn) {
                            studio.studio.state().enableGossip(!prohibit, duration);
                            studio.notifyStudioChanged("tools");

                            if (prohibit) {
                                studio.scheduleEnableGossip(duration);
                            }
                        }
                    }
                    break;

                // Message 489 comes from the popup's batch present and shows the alert with the
                // extra argument 1. Message 479 comes from gifts by other users in room messages
                // and uses the one-argument form.
                case 489:
                    if (LiveStudioHelper.hasExistStudioView()) {
                        if (msg.obj instanceof GiftInfo) {
                            LiveStudioHelper.alertGiftPresent((GiftInfo) msg.obj, 1);
                        }
                    }
                    break;

                case 479:
                    if (LiveStudioHelper.hasExistStudioView()) {
                        if (msg.obj instanceof GiftInfo) {
                            LiveStudioHelper.alertGiftPresent((GiftInfo) msg.obj);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Holds the observers in subscription order. publish delivers to each observer whose tags
     * match, on the UI thread when the observer asks for it and on the caller's thread otherwise.
     */
    private static class StudioSubscriber {
        List<StudioObserver> observers = new ArrayList<>();

        void subscribe(StudioObserver observer) {
            if (null != observer && !observers.contains(observer)) {
                observers.add(observer);
            }
        }

        void publish(final StudioWrapper studio, String... tag) {
            if (observers.isEmpty()) {
                return;
            }

            for (final StudioObserver observer : observers) {
                if (observer.isObserveTags(tag)) {
                    if (observer.isUiThreadRequired()) {
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                observer.onStudioChanged(studio);
                            }
                        });
                    } else {
                        observer.onStudioChanged(studio);
                    }
                }
            }
        }
    }

    public class ViewCountThread extends Thread { // 继承Thread类
        @TargetApi(26)
        @Override
        public void run() {
            try {
                // Sleeps 60 seconds before each fetch, so the first count appears after a minute.
                // When isLive turns false, the loop ends after the current sleep.
                while (isLive) {
                    sleep(60000);
                    getViewCount();
                }
            } catch(Exception e) {

            }
        }
    }

    public class HistoryDanmakuThread extends Thread { // 继承Thread类
        @TargetApi(26)
        @Override
        public void run() {
            try {
                // When there is no history data, the loop never starts. Otherwise one item is
                // examined every 2 seconds.
                if (mHistoryData == null) {
                    isStartGetHistory = false;
                }
                int i = 0;
                while (isStartGetHistory) {
                    sleep(2000);
                    // Only "message" items that have user info, text and a user name become
                    // danmaku. Every other item is skipped, and the index still moves on. Ten
                    // items take about 20 seconds, and the thread stops after the last one.
                    if (mHistoryData.getItems() != null && mHistoryData.getItems().size() > 0) {
                        if (i < mHistoryData.getItems().size()) {
                            try {
                                if (mHistoryData.getItems().get(i).getType().equals("message")) {
                                    if (mHistoryData.getItems().get(i).getUserInfo() != null && mHistoryData.getItems().get(i).getText() != null) {
                                        if (mHistoryData.getItems().get(i).getUserInfo().getName() == null) {
                                            i = i + 1;
                                            continue;
                                        }
                                        String text = "" + mHistoryData.getItems().get(i).getText();
                                        String name = "" + mHistoryData.getItems().get(i).getUserInfo().getName();
                                        String avatar = "" + mHistoryData.getItems().get(i).getUserInfo().getAvatar();
                                        String content = String.format("%s<::>%s<::>%s", name, avatar, text);
                                        addDanmaku(0, content, false);
                                        i = i + 1;
                                    } else {
                                        i = i + 1;
                                    }
                                } else {
                                    i = i + 1;
                                }
                            } catch (Exception e) {
                                // An item that fails to read is skipped too.
                                i = i + 1;
                            }
                        } else {
                            isStartGetHistory = false;
                        }
                    } else {
                        isStartGetHistory = false;
                    }
                }
            } catch(Exception e) {

            }
        }
    }

    public class RecordUploadThread extends Thread { // 继承Thread类
        @TargetApi(26)
        @Override
        public void run() {
            try {
                // Every 10 seconds all recorded rows are read and turned into one JSON array. An
                // empty table closes the cursor and waits for the next round.
                while (isPostData) {
                    sleep(10000);
                    JSONArray mJsonArray = new JSONArray();
                    long maxRowId = -1;
                    Cursor cursor = db.rawQuery("select rowid, * from postdatabase", null);
                    while (cursor.moveToNext()) {
                        maxRowId = Math.max(maxRowId, cursor.getLong(0));
                        String create_time = cursor.getString(cursor.getColumnIndex("time"));
                        String description = "";
                        String table_type = cursor.getString(cursor.getColumnIndex("table_type"));
                        String event_id = "";
                        // table_type values 1 to 5 map to the enter, leave, return-to-game,
                        // re-enter and close event ids. Any other value leaves the id empty.
                        if(table_type.equals("1")) {
                            event_id = "liveroomenter"; // 进入直播间
                        }else if(table_type.equals("2")) {
                            event_id = "liveroomleave"; // 离开直播间
                        }else if(table_type.equals("3")) {
                            event_id = "liveroomreturngame"; // 返回游戏
                        }else if(table_type.equals("4")) {
                            event_id = "liveroomreenter"; // 再次进入
                        }else if(table_type.equals("5")) {
                            event_id = "liveroomclose"; // 关闭直播间
                        }
                        String event_label = cursor.getString(cursor.getColumnIndex("table_type"));
                        String id = "";
                        String stack = "";
                        PostData mPostData = new PostData(create_time, description, event_id, event_label, id, stack);
                        String account = cursor.getString(cursor.getColumnIndex("account"));
                        String op_id = cursor.getString(cursor.getColumnIndex("op_id"));
                        String game_id = cursor.getString(cursor.getColumnIndex("game_id"));
                        String app_id = cursor.getString(cursor.getColumnIndex("app_id"));
                        String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
                        String role_id = cursor.getString(cursor.getColumnIndex("role_id"));
                        String platform = cursor.getString(cursor.getColumnIndex("platform"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String view_time = cursor.getString(cursor.getColumnIndex("view_time"));
                        String room_type = cursor.getString(cursor.getColumnIndex("room_type"));
                        String anchor_account = cursor.getString(cursor.getColumnIndex("anchor_account"));
                        String room_id = cursor.getString(cursor.getColumnIndex("room_id"));
                        String sdk_version = cursor.getString(cursor.getColumnIndex("sdk_version"));
                        String platform_type = cursor.getString(cursor.getColumnIndex("platform_type"));
                        String receive_time = cursor.getString(cursor.getColumnIndex("receive_time"));
                        PostExtraInfo mPostExtraInfo = new PostExtraInfo(account, op_id, game_id, app_id, server_id, role_id, platform, time, view_time, room_type, anchor_account, room_id, table_type, sdk_version, platform_type, receive_time);
                        org.json.JSONObject mPostDataJsonObject = new org.json.JSONObject(mPostData.toString());
                        org.json.JSONObject mPostDataInfoJsonObject = new org.json.JSONObject(mPostExtraInfo.toString());
                        // The extra info is stored as a string in the extra field. Every backslash
                        // is stripped from its JSON text first, for example the escaped slashes
                        // that org.json writes.
                        mPostDataJsonObject.put("extra", mPostDataInfoJsonObject.toString().replace("\\", ""));
                        mJsonArray.put(mPostDataJsonObject);
                    }
                    if (mJsonArray.length() == 0) {
                        cursor.close();
                        continue;
                    } else {
                        org.json.JSONObject mainString = new org.json.JSONObject();
                        try {
                            // Base64 编码后上传
                            String mPostDataString = Base64.encode(mJsonArray.toString().getBytes("UTF-8"));
                            String uuid = "";
                            postData(mPostDataString, uuid, maxRowId);
                            cursor.close();
                            if (!exitSDK) {
                                isPostData = false;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } catch(Exception e) {

            }
        }
    }
}
