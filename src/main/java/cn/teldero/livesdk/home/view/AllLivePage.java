package cn.teldero.livesdk.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.model.PagingBundle;
import cn.teldero.livesdk.common.persistence.pref.CommonPrefsHelper;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.view.BaseRecyclerAdapter;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.view.adapter.VideosAdapter;
import cn.teldero.livesdk.home.view.controller.YzVideoPlayerManager;
import cn.teldero.livesdk.home.view.widget.scrollview.DSVOrientation;
import cn.teldero.livesdk.home.view.widget.scrollview.DiscreteScrollView;
import cn.teldero.livesdk.home.view.widget.transform.ScaleTransformer;
import cn.teldero.livesdk.studio.LiveStudioHelper;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 首页-全部直播页
 */

public class AllLivePage extends HomeSubPage
        implements DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
    private static final int PER_PAGE = 10;
    /**
     * Static, so every instance shares one list; init assigns it, and pause, stop, rePlay, netStop
     * and isVisibility all read it, so they need init to have run first.
     */
    private static DiscreteScrollView mRecyclerList;
    private TextView mEmptyNotice;
    /**
     * One-based page index. Page 1 replaces the adapter data and later pages append; loadMore
     * raises it before each request and onFailure lowers it again, so a retry asks for the same
     * page.
     */
    private int currentPageIndex = 1;
    /**
     * Set to true by clickStudio just before it sends message 587, so further taps are ignored;
     * init resets it to false.
     */
    public static boolean isClickLivePage; //是否处于进入直播间状态
    /**
     * isAutoPlay checks it last on a non-Wi-Fi network, after the saved non-WLAN preference.
     */
    public static boolean isContinuePlay; //网络流量接听后，若想继续播放，则需要此标识
    public static boolean isClickNetDialog = false;  //用户从非wifi环境下观看直播是否选择流量播放的错误对话框

    /**
     * Static so the static dip2px can read the display density; it is set by the constructor and
     * again by provideContentRes.
     */
    private static Context mContext;
    private VideosAdapter videosAdapter;
    /**
     * The value -1 means no item is centred yet. onResume resets it to -1 so the next
     * onCurrentItemChanged counts as a change even when it reports the same position.
     */
    private int centerPos = -1;
    /**
     * While fromBackground or startNew is true and homeHandler exists, onCurrentItemChanged does
     * not play at once and instead posts a delayed task that plays. Both flags are then cleared,
     * so this happens once after first entry (startNew starts as true) or after each onResume
     * (which sets fromBackground).
     */
    private boolean fromBackground;
    private boolean startNew = true;
    private final String TAG = "AllLivePage";

    public AllLivePage(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int provideContentRes(Context context) {
        mContext = context;
        // Only the exact value "portrait" selects the portrait layout; any other value selects the
        // default home layout.
        String orientation = Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION");
        if (orientation.equals("portrait"))
            return ResUtil.getLayoutId(context, "wml_home_homepage_portrait");
        else
            return ResUtil.getLayoutId(context, "wml_home_homepage");
    }

    @Override
    public void init(View contentView) {
        mRecyclerList = ViewUtils.findViewById(contentView, "wml_rcy_home_all_recyclerview");
        mRecyclerList.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .build());
        mRecyclerList.setItemTransitionTimeMillis(100);
        // 如果页面是横屏，需要修改属性
        mRecyclerList.setOrientation(DSVOrientation.HORIZONTAL);
        // Clears any earlier entry guard, so a page that is built again accepts taps.
        isClickLivePage = false;
        videosAdapter = new VideosAdapter();
        videosAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<StudioDetails>() {
            @Override
            public void onItemClicked(@NonNull StudioDetails studio, int position, View itemView) {
                clickStudio(studio);
                // Set after clickStudio returns, whether or not clickStudio sent the message.
                LiveStudioHelper.goMiniWatch = true;
            }
        });
        mRecyclerList.setAdapter(videosAdapter);
        mRecyclerList.addOnItemChangedListener(this);
        mRecyclerList.setHasFixedSize(true);
        mEmptyNotice = ViewUtils.findViewById(contentView, "wml_empty_notice");
        String alertInfoText = "主播回家休息了！\n开播时间：10:00--24:00";
        SpannableString alertInfo = new SpannableString(alertInfoText);
        // Two size spans split the text at the first "开". The text before it, which includes the
        // line break, gets 14dp and the rest gets 12dp. For example, at density 2.0 they become
        // 28px and 24px.
        alertInfo.setSpan(new AbsoluteSizeSpan(dip2px(14)), 0, alertInfoText.indexOf("开"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体大小
        alertInfo.setSpan(new AbsoluteSizeSpan(dip2px(12)), alertInfoText.indexOf("开"),
                alertInfoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体大小
        mEmptyNotice.setText(alertInfo);
        mEmptyNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty notice requests page 1 again.
                updateLives(1);
            }
        });
    }

    public void enterNowPage(){
        // Sends the studio at centerPos through the same checks as a tap on an item; nothing
        // happens when there is no item at centerPos.
        StudioDetails studio = videosAdapter.getItem(centerPos);
        if (studio == null) {
            return;
        }
        clickStudio(studio);
    }

    /**
     * Checks run in order. With no network it shows a toast and stops. If isAutoPlay forbids
     * playback it returns without a message. If an entry is already under way it returns.
     * Otherwise it sets the guard and posts message 587 with the studio. When homeHandler is null
     * nothing is sent and the guard stays false.
     */
    private void clickStudio(@NonNull StudioDetails studio) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.show(getContext(), "暂无网络");
            return;
        }
        if (!isAutoPlay()) {
            return;
        }
        if (isClickLivePage) {
            return;
        } else {
            if (homeHandler != null) {
                isClickLivePage = true;
                homeHandler.sendMessage(homeHandler.obtainMessage(587, studio));
            }
        }
    }

    public static int dip2px(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 and truncates, which rounds to the nearest pixel. For example, 14dp at density
        // 1.5 gives 21.5, which becomes 21.
        return (int) (dp * scale + 0.5);
    }

    /**
     * With no network it returns false and on Wi-Fi true. On any other network it returns true
     * only if the saved preference allows playback without WLAN or isContinuePlay is set.
     */
    public boolean isAutoPlay() {
        boolean isPlay = false;
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            if (NetworkUtil.isWifi(mContext)) {
                isPlay = true;
            } else {
                if (CommonPrefsHelper.instance().couldPlayWithoutWlan(mContext)) {
                    isPlay = true;
                } else {
                    if (isContinuePlay) {
                        isPlay = true;
                    } else {
                        isPlay = false;
                    }
                }
            }
        } else {
            isPlay = false;
        }
        return isPlay;
    }

    public boolean isVisibility() {
        // updateLives switches between the list and the empty notice, so this is false while the
        // empty notice is showing.
        return mRecyclerList.getVisibility() == View.VISIBLE;
    }

    @Override
    public void close() {
        // Releases the shared player kept by YzVideoPlayerManager, not one held by this page.
        YzVideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void resume() {
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Acts only when the centred position really changes. Repeated callbacks for the same item
        // are ignored unless onResume has reset centerPos.
        if (centerPos != adapterPosition) {
            centerPos = adapterPosition;
            RecyclerView.ViewHolder centerVH = null;
            if (mRecyclerList != null) {
                // Looks the holder up by the list's current item, not by the position passed in.
                // If that holder is not laid out, the result is null and nothing plays at once.
                centerVH = mRecyclerList.findViewHolderForAdapterPosition(mRecyclerList.getCurrentItem());
            }
            boolean isPlay = isAutoPlay();
            if (centerVH instanceof VideosAdapter.VideoPlayerHolder) {
                // 从后台切回或首次进入时，由下方的延迟任务负责播放
                if (isPlay) {
                    // Skipped whenever the delayed task below will run, so the video is not
                    // started twice.
                    if (!(homeHandler != null && (fromBackground || startNew))) {
                        ((VideosAdapter.VideoPlayerHolder) centerVH).playVideo();
                    }
                } else {
                    if (!(homeHandler != null && (fromBackground || startNew))) {
                        ((VideosAdapter.VideoPlayerHolder) centerVH).playVideo();
                        // When playback is not allowed, the video is started and then paused
                        // straight away.
                        pause();
                    }
                }
            }
            // Keeps whether playback was allowed when the task was scheduled; the delayed task
            // uses this value and does not ask isAutoPlay again.
            final boolean isFlag = isPlay;
            if (homeHandler != null && (fromBackground || startNew)) {
                // Cleared before posting, so a single first entry or resume schedules only one
                // delayed task.
                fromBackground = false;
                startNew = false;
                homeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShown()) { // 页面不可见时不播放
                            return;
                        }
                        // Looks up centerPos when the task runs, so after a scroll within the
                        // 600ms it acts on the newly centred item. A holder that is already
                        // playing is left alone.
                        RecyclerView.ViewHolder holder = mRecyclerList.findViewHolderForAdapterPosition(centerPos);
                        if (holder != null && holder instanceof VideosAdapter.VideoPlayerHolder) {
                            VideosAdapter.VideoPlayerHolder videoVH = (VideosAdapter.VideoPlayerHolder) holder;
                            if (!videoVH.isPlaying()) {
                                videoVH.playVideo();
                                if (!isFlag) {
                                    pause();
                                }
                            }
                        }
                    }
                }, 600L);
            }

            // 简单的上拉加载处理
            if (videosAdapter.getItemCount() == adapterPosition + 1) { // 上拉加载更多
                // 没有数据时的处理
                if (videosAdapter.getItemCount() == 1) {
                    // With a single item, reaching the last position means position 0, so no
                    // further page is asked for. With 10 items, reaching position 9 requests the
                    // next page.
                    return;
                }
                loadMore();
            }
        }
    }

    public void pause() {
        // pause, stop and rePlay act only on the centred holder, and only when it is laid out and
        // is a VideoPlayerHolder; otherwise they do nothing.
        RecyclerView.ViewHolder holder = mRecyclerList.findViewHolderForAdapterPosition(centerPos);
        if (holder != null && holder instanceof VideosAdapter.VideoPlayerHolder) {
            ((VideosAdapter.VideoPlayerHolder) holder).pauseVideo();
        }
    }

    public void stop() {
        RecyclerView.ViewHolder holder = mRecyclerList.findViewHolderForAdapterPosition(centerPos);
        if (holder != null && holder instanceof VideosAdapter.VideoPlayerHolder) {
            ((VideosAdapter.VideoPlayerHolder) holder).netStopVideo();
        }
    }

    public void rePlay() {
        RecyclerView.ViewHolder holder = mRecyclerList.findViewHolderForAdapterPosition(centerPos);
        if (holder != null && holder instanceof VideosAdapter.VideoPlayerHolder) {
            ((VideosAdapter.VideoPlayerHolder) holder).resumeVideo();
        }
    }

    public void netStop() {
        // Stops the shared player first, then lets the centred holder update its own state.
        YzVideoPlayerManager.instance().stopCurrentVideo();
        RecyclerView.ViewHolder holder = mRecyclerList.findViewHolderForAdapterPosition(centerPos);
        if (holder != null && holder instanceof VideosAdapter.VideoPlayerHolder) {
            ((VideosAdapter.VideoPlayerHolder) holder).netStopVideo();
        }
    }

    public void onResume() {
        // Without homeHandler nothing is scheduled and onResume does nothing.
        if (homeHandler == null) return;
        // 处理onResume时，由onCurrentItemChanged无法处理的部分
        homeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200ms it clears centerPos, marks the return from background, stops the
                // shared player and rebinds every item. Because centerPos is cleared, the next
                // onCurrentItemChanged, even at the same position, runs through the
                // delayed-playback path.
                centerPos = -1;
                fromBackground = true;
                YzVideoPlayerManager.instance().stopCurrentVideo();
                if (videosAdapter != null) {
                    videosAdapter.notifyDataSetChanged();
                }
            }
        }, 200);
    }

    private void loadMore() {
        // Raised before the request; onFailure lowers it again if the load fails.
        currentPageIndex += 1;
        updateLives(currentPageIndex);
    }

    public void updateLives(final int pageIndex) {
        // The requested page becomes the current one, so a direct call such as updateLives(1)
        // also resets the index that loadMore raises.
        currentPageIndex = pageIndex;
        // Sends the configured server id with the page number and PER_PAGE, and reports the result
        // through the callback below.
        LiveHomeManagerImpl.instance().homeRepo().allLives(
                Config.get().value("cn.teldero.sdk.live.CONF_SERVER_ID"),
                pageIndex, PER_PAGE,
                new HttpHelper.HttpCallbackAdapter<PagingBundle<StudioDetails>>() {
                    @Override
                    protected YZLiveHttpParser<PagingBundle<StudioDetails>> provideContentParser() {
                        return null;
                    }

                    @Override
                    public BaseResp<PagingBundle<StudioDetails>> parseData(String data) {
                        // Parses the raw response into BaseResp wrapping a PagingBundle of
                        // StudioDetails, so the callback can hand the bundle to onSucceed.
                        return JsonUtils.parseObject(data,
                                new TypeReference<BaseResp<PagingBundle<StudioDetails>>>() {
                                }.getType());
                    }

                    @Override
                    public View progressAttachTo() {
                        // The progress view is attached to this page only while the current page
                        // is at most 1; later pages load without it.
                        return currentPageIndex <= 1 ? AllLivePage.this : null;
                    }

                    @Override
                    public void onSucceed(PagingBundle<StudioDetails> data) {
                        // A usable bundle shows the list. An unusable one shows the empty notice
                        // only when nothing has been loaded yet, so items already in the list stay
                        // on screen.
                        if (data.isAvailable()) {
                            final List<StudioDetails> studios = data.getItems();
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEmptyNotice.setVisibility(GONE);
                                    mRecyclerList.setVisibility(View.VISIBLE);
                                    // Decided by the requested pageIndex: 1 replaces the adapter
                                    // data, and anything higher appends.
                                    if (pageIndex == 1) {
                                        videosAdapter.setData(studios);
                                        videosAdapter.notifyDataSetChanged();
                                    } else {
                                        int start = videosAdapter.getItemCount();
                                        videosAdapter.addAll(studios);
                                        videosAdapter.notifyItemRangeInserted(start, videosAdapter.getItemCount() - start);
                                    }
                                    // 保证下一个item的图片被预加载
                                    mRecyclerList.setOffscreenItems(1);
                                }
                            });
                        } else {
                            if (videosAdapter.isEmpty()) {
                                ViewUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerList.setVisibility(GONE);
                                        mEmptyNotice.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, Exception ex) {
                        ex.printStackTrace();
                        // Lowers the index raised by loadMore, so the next loadMore asks for the
                        // same page. For example, when page 3 fails the index drops to 2 and the
                        // next call asks for page 3 again; page 1 stays 1.
                        if (currentPageIndex > 1)
                            currentPageIndex -= 1;
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty notice appears only when nothing has been loaded; a
                                // failed later page keeps the items already shown.
                                if (videosAdapter.isEmpty()) {
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mEmptyNotice.setVisibility(View.VISIBLE);
                                            mRecyclerList.setVisibility(GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
        );
    }
}
