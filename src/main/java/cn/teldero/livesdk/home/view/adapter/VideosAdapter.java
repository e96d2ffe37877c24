/*
 * Feeds a RecyclerView of live-studio cards, each with its own PLDroid texture-view player, cover
 * image, avatar and live status. onCreateViewHolder picks a portrait or landscape item layout from
 * the CONF_ORIENTATION config value. bind fills a holder from a StudioDetails and first stops any
 * stream left from the holder's previous item; playVideo later starts the first playback URL and
 * registers the view with YzVideoPlayerManager. The static AllLivePage.isContinuePlay flag is
 * shared by every holder: a stop-button tap sets it, and bind reads it to keep the button hidden.
 * Avatars load through AvatarTarget, which checks the view's tag so a recycled row does not show
 * another item's picture.
 */
package cn.teldero.livesdk.home.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.BitmapUtils;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.util.media.LivePlayerHolder;
import cn.teldero.livesdk.common.view.BaseRecyclerAdapter;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.home.view.AllLivePage;
import cn.teldero.livesdk.home.view.controller.YzVideoPlayerManager;
import cn.teldero.livesdk.home.view.widget.util.NameLengthFilter;
import cn.teldero.livesdk.studio.model.StudioDetails;
import android.support.v7.widget.RecyclerView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VideosAdapter extends BaseRecyclerAdapter<StudioDetails, VideosAdapter.VideoPlayerHolder> {


    @Override
    public VideoPlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the exact string "portrait" selects the portrait layout; any other value falls
        // through to the landscape one.
        if(Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
            View itemView = View.inflate(parent.getContext(), ResUtil.getLayoutId(parent.getContext(), "wml_home_recycler_item_allpage_video_portrait"), null);
            return new VideoPlayerHolder(itemView, parent);
        }else{
            View itemView = View.inflate(parent.getContext(), ResUtil.getLayoutId(parent.getContext(), "wml_home_recycler_item_allpage_video"), null);
            return new VideoPlayerHolder(itemView, parent);
        }
    }

    /**
     * Pausing on recycle shows the stop button again and pauses this holder's player, so a row
     * scrolled off screen stops playing while the row that plays now goes on.
     */
    @Override
    public void onViewRecycled(VideoPlayerHolder holder) {
        holder.pauseVideo();
    }

    @Override
    protected void onBindItemViewHolder(VideoPlayerHolder holder, @Nullable StudioDetails itemData, int position) {
        holder.bind(itemData,position);
    }

    /**
     * The holder registers itself as its own player's info and error listener in the constructor.
     */
    public static class VideoPlayerHolder extends RecyclerView.ViewHolder implements PLOnInfoListener, PLOnErrorListener{

        private String TAG = "VideosAdapter";

        private PLVideoTextureView mVideoPlayer;
        private ProgressBar mLoadingView;
        private ImageView mCoverImage;
        private ImageView mAnchorStatusLogo;
        private ImageButton mStopBtn;
        private ImageView mAvatarIv;
        private TextView mNameTx;
        private ImageView mLiveState;
        private TextView mWatchCountTx;
        private ImageView mWatchCountImg;
        private RelativeLayout mRootLayout;
        private Drawable mLoadingDrawable;

        /**
         * Item last passed to bind; playVideo reads its playback URLs and does nothing while it is
         * still null.
         */
        private StudioDetails studioDetails;
        /**
         * Created once per holder, so every holder drives a separate player helper mounted on its
         * own texture view.
         */
        private LivePlayerHolder playerHolder;
        /**
         * Keeps a strong reference to the current avatar Target while the holder holds it; each
         * bind with a non-empty avatar URL replaces it.
         */
        private AvatarTarget avatarTarget;

        VideoPlayerHolder(View itemView, ViewGroup parent) {
            super(itemView);
            mStopBtn = (ImageButton) itemView.findViewById(ResUtil.getViewId(itemView.getContext(), "wml_btn_stop"));
            mAnchorStatusLogo = (ImageView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_anchor_live_status_logo"));
            mVideoPlayer = (PLVideoTextureView) itemView.findViewById(ResUtil.getViewId(itemView.getContext(), "wml_qiniu_video"));
            mLoadingView = (ProgressBar) itemView.findViewById(ResUtil.getViewId(itemView.getContext(), "wml_iv_loading"));
            mLoadingDrawable = mLoadingView.getIndeterminateDrawable();

            mRootLayout = (RelativeLayout)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_rl_root"));
            // The root size is fixed in dp, replacing whatever the layout set: 200 by 300 in
            // portrait, 343 by 208 otherwise.
            if(Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.dpToPx(200),ScreenUtil.dpToPx(300));
                mRootLayout.setLayoutParams(params);
            }else{
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.dpToPx(343),ScreenUtil.dpToPx(208));
                mRootLayout.setLayoutParams(params);
            }

            mAvatarIv =(ImageView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_iv_avatar"));
            mNameTx = (TextView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_tv_name"));
            mLiveState = (ImageView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_live_state"));
            mWatchCountTx = (TextView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_tv_watch_count"));
            mWatchCountImg = (ImageView)itemView.findViewById(ResUtil.getViewId(itemView.getContext(),"wml_tv_watch_count_logo"));

            playerHolder = new LivePlayerHolder(itemView.getContext());
            playerHolder.mountMediaController(mVideoPlayer);

            // The options mark the stream as live, keep the hardware decoder off through codec 0
            // per the comment below, and pass a timeout of 10 * 1000 = 10000.
            AVOptions avOptions = new AVOptions();
            avOptions.setInteger("live-streaming", 1);
            // 1 -> hw codec enable, 0 -> disable
            int codec = 0;
            avOptions.setInteger("mediacodec", codec);

            avOptions.setInteger("timeout", 10 * 1000);

            avOptions.setInteger("log-level", 5);

            // Nicknames pass through NameLengthFilter with a limit of 14 before they are shown.
            InputFilter[] filter = { new NameLengthFilter(14) };
            mNameTx.setFilters(filter);

            mVideoPlayer.setDisplayAspectRatio(3);
            mVideoPlayer.setAVOptions(avOptions);
            mVideoPlayer.setOnInfoListener(this);
            mVideoPlayer.setOnErrorListener(this);
            mVideoPlayer.setLooping(false);
            mCoverImage = (ImageView) itemView.findViewById(ResUtil.getViewId(itemView.getContext(), "wml_iv_cover"));
            // The cover image is handed to the player as its cover view; bind makes it visible
            // again for each new item.
            mVideoPlayer.setCoverView(mCoverImage);

            mStopBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Setting the shared static flag affects every holder, because each later bind
                    // hides its stop button.
                    AllLivePage.isContinuePlay=true;
                    if(mStopBtn.getVisibility()==View.VISIBLE){
                        mStopBtn.setVisibility(View.GONE);
                    }
                    // Start is skipped while already playing, and no media path is set here, so
                    // this only restarts whatever source playerHolder already has.
                    if(!playerHolder.isPlaying()){
                        playerHolder.start();
                    }

                }
            });
        }

        @Override
        public void onInfo(int what, int extra) {
            // Only the buffering-end event changes the UI; 701 is only logged, as its log text
            // names it.
            switch (what) {
                case 701:
                    Logger.d("MEDIA_INFO_BUFFERING_START");
                    break;
                case 702:
                    Logger.d("MEDIA_INFO_BUFFERING_END");
                    // The view change is posted through ViewUtils.runOnUiThread; clearing the
                    // indeterminate drawable and hiding the bar removes the spinner.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setIndeterminateDrawable(null);
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onError(int errorCode) {
            // Returns false only for error code -3 and true for every other code.
            switch (errorCode) {
                case -3:
                    return false;
                default:
                    break;
            }
            return true;
        }

        void bind(StudioDetails bean, int position) {

            // Stopping first ends any stream from the item this holder showed before it was
            // recycled.
            if (playerHolder != null) {
                playerHolder.stop();
            }
            studioDetails = bean;
            mLoadingView.setIndeterminateDrawable(mLoadingDrawable);
            mLoadingView.setVisibility(View.VISIBLE);
            final Context context = itemView.getContext();
            // The URL is stored as the view's tag, so AvatarTarget can drop a bitmap that arrives
            // after the view has been rebound to another URL.
            mAvatarIv.setTag(bean.getAvatar());
            if(TextUtils.isEmpty(bean.getAvatar())){
                mAvatarIv.setImageResource(ResUtil.getDrawableId(context, "wml_avatar_def"));
            }else{
                avatarTarget = new AvatarTarget(mAvatarIv,bean.getAvatar());
                Picasso.with(context).load(bean.getAvatar()).placeholder(ResUtil.getDrawableId(context, "wml_avatar_def")).error(ResUtil.getDrawableId(context, "wml_avatar_def")).into(avatarTarget);
            }

            ViewUtils.visible(mCoverImage, true);
            // holder here is a drawable id used as the cover placeholder, chosen by orientation
            // like the item layout.
            int holder;
            if(Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
                holder=ResUtil.getDrawableId(context, "wml_homepage_default_portrait");
            }else{
                holder=ResUtil.getDrawableId(context, "wml_homepage_default");
            }
            if(!TextUtils.isEmpty(studioDetails.getThumbnail())){
                Picasso.with(context).load(studioDetails.getThumbnail()).placeholder(holder).into(mCoverImage);
            }else{
                Picasso.with(context).cancelRequest(mCoverImage);
                mCoverImage.setImageResource(holder);
            }
            int liveState;
            int logo;
            // Only status 2 counts as live; any other value shows the sleep icons and hides the
            // watch count and its icon.
            if (bean.getStatus()!= 2) {
                liveState = ResUtil.getDrawableId(context, "wml_wise_state_sleep");
                logo = ResUtil.getDrawableId(context, "wml_wise_zb_state_sleep");
                mWatchCountTx.setVisibility(View.GONE);
                mWatchCountImg.setVisibility(View.GONE);
            }else{
                logo = ResUtil.getDrawableId(context, "wml_wise_zb_state_live");
                liveState = ResUtil.getDrawableId(context, "wml_wise_state_live");
                mWatchCountTx.setVisibility(View.VISIBLE);
                mWatchCountImg.setVisibility(View.VISIBLE);
            }
            mAnchorStatusLogo.setImageResource(logo);
            mLiveState.setImageResource(liveState);

            long watchCount=bean.getWatchCount();
            String num;
            // Counts of 10000 and above become ten-thousands with one truncated decimal: 123456
            // gives "12" + "." + "3" + "万" = "12.3万", and 10000 gives "1.0万".
            if(watchCount<10000){
                num=watchCount+"";
            }else{
                num=watchCount+"";
               num= num.substring(0,num.length()-4)+"."+num.substring(num.length()-4,num.length()-3)+"万";
            }
            mWatchCountTx.setText(num);
            mNameTx.setText(bean.getNickname());

            // Once the user has tapped a stop button on any holder, new binds keep the stop button
            // hidden.
            if(AllLivePage.isContinuePlay){
                if(mStopBtn.getVisibility()==View.VISIBLE){
                    mStopBtn.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the stop button, then stops both the manager's current video and this holder's own
         * player.
         */
        public void netStopVideo() {
            if(mStopBtn.getVisibility()==View.GONE){
                mStopBtn.setVisibility(View.VISIBLE);
            }
            YzVideoPlayerManager.instance().stopCurrentVideo();
            if(playerHolder!=null){
                playerHolder.stop();
            }

        }

        /**
         * Like netStopVideo but pauses instead of stopping, and pauses the manager's current video
         * only when it is this holder's own; onViewRecycled calls it.
         */
        public void pauseVideo() {
            if(mStopBtn.getVisibility()==View.GONE){
                mStopBtn.setVisibility(View.VISIBLE);
            }
            YzVideoPlayerManager.instance().pauseCurrentVideo(mVideoPlayer);
            if(playerHolder!=null){
                playerHolder.pause();
            }
        }

        /**
         * False when there is no player helper.
         */
        public boolean isPlaying() {
            return playerHolder != null && playerHolder.isPlaying();
        }

        /**
         * Unlike playVideo, this sets no media path and does not register with the manager; it
         * only starts playerHolder when it is not already playing.
         */
        public void resumeVideo() {
            if(mStopBtn.getVisibility()==View.VISIBLE){
                mStopBtn.setVisibility(View.GONE);
            }
            if(!playerHolder.isPlaying()){
                playerHolder.start();
            }
        }

        public void playVideo(){
            if(mStopBtn.getVisibility()==View.VISIBLE){
                mStopBtn.setVisibility(View.GONE);
            }
            // Nothing happens before bind has set studioDetails. The view is registered as the
            // manager's current player before the path is set, so later manager pause and stop
            // calls reach it.
            if(mVideoPlayer!=null&&studioDetails!=null){
                YzVideoPlayerManager.instance().setCurrentVideoPlayer(mVideoPlayer);
                Map<String,String> playbackDict=studioDetails.getPlaybackVideos();
                String playback="";
                // Takes the value for the first key in the map's iteration order; an empty map
                // leaves playback empty, and then nothing starts.
                if(!playbackDict.isEmpty()){
                    String[] keys = playbackDict.keySet().toArray(new String[playbackDict.size()]);
                    playback=playbackDict.get(keys[0]);
                }
                if(!TextUtils.isEmpty(playback)){
                    playerHolder.setMediaPath(playback);
                    playerHolder.start();
                }
            }

        }

    }

    /**
     * Picasso target that writes the avatar only while its weakly referenced ImageView still
     * exists and that view's tag still equals the URL this target was built for.
     */
    private static final class AvatarTarget implements Target {
        private WeakReference<ImageView> mImageViewRef;
        private String mAvatarUrl;

        AvatarTarget(ImageView imageView, String avatarUrl) {
            mImageViewRef = new WeakReference<>(imageView);
            mAvatarUrl = avatarUrl;

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mImageViewRef.get() != null && bitmap != null
                    && !TextUtils.isEmpty(mAvatarUrl)
                    && TextUtils.equals(mAvatarUrl, String.valueOf(mImageViewRef.get().getTag()))) {
                // The bitmap gets rounded corners of 10 dp through BitmapUtils.radiusBitmap, at
                // its full width and height.
                mImageViewRef.get().setImageBitmap(BitmapUtils.radiusBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), ScreenUtil.dpToPx(10)));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Failure falls back to the default avatar, with the same tag check used on success.
            if (mImageViewRef.get() != null
                    && TextUtils.equals(mAvatarUrl, String.valueOf(mImageViewRef.get().getTag()))) {
                mImageViewRef.get().setImageResource((ResUtil.getDrawableId(mImageViewRef.get().getContext(), "wml_avatar_def")));
            }
        }


        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
