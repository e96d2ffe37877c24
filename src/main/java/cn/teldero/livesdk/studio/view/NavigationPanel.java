/*
 * Top navigation bar of the live studio view. Once inflated, it finds its child views by resource
 * name and passes their clicks to a NavigationListener as operation strings. It also shows the
 * anchor's avatar, nickname and a viewer count. Studio data arrives either from a StudioObserver
 * registered in subscribeLiveStudio or through bindStudioInfo, and both paths end in
 * performBindStudio on the UI thread. Most click actions first claim the shared LiveHomePage.exits
 * flag, so only one navigation can start at a time.
 */
package cn.teldero.livesdk.studio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.home.ILiveHomeRepo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.home.view.widget.util.NameLengthFilter;
import cn.teldero.livesdk.studio.ILiveStudioLand;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import cn.teldero.livesdk.studio.model.StudioDetails;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;
import cn.teldero.livesdk.studio.util.StudioObserver;
import cn.teldero.livesdk.studio.view.dialog.QuitAlertDialog;

import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * 自定义视图: 导航条
 */
public class NavigationPanel extends RelativeLayout implements IStudioObserver,
        View.OnClickListener,
        QuitAlertDialog.OnQuitListener {

    private static final String TAG = NavigationPanel.class.getSimpleName();
    /**
     * mViewsText is static, so every panel shares it; each panel sets it to its own view when
     * attached and clears it when detached.
     */
    private ILiveHomeRepo homeRepo;
    private Context mContext;
    private static TextView mViewsText;
    private ImageView mAvatarImage;
    private ImageView mCloseBtn;
    private ImageView mNavBackBtn;
    private ImageView mRankingsBtn;
    private ImageView mSettingBtn;
    private View mSummaryBox;
    private TextView mSummaryText;
    private NavigationListener navigationListener;
    /**
     * Playback map, refreshed from every details object that reaches the panel, whether from the
     * observer or from bindStudioInfo.
     */
    private Map<String, String> playbacks;
    private StudioObserver studioObserver;

    /**
     * Set only in bindStudioInfo; it stays 0 until then, so an observer update that arrives first
     * displays "0".
     */
    private int watchNumber;

    public NavigationPanel(Context context) {
        this(context, null);
        mContext = context;
    }

    public NavigationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public NavigationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    /**
     * 初始化
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so the lookups and click wiring happen
        // here rather than in the constructors.
        init(getContext());
    }


    /**
     * View被移出窗口
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mViewsText != null && mViewsText == findViewById(ResUtil.getViewId(getContext(), "wml_tv_views"))) {
            mViewsText = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewsText = (TextView) findViewById(ResUtil.getViewId(getContext(), "wml_tv_views"));
    }


    /**
     * 订阅
     *
     * @param liveStudioLand studio管理器
     */
    @Override
    public void subscribeLiveStudio(ILiveStudioLand liveStudioLand) {
        // The observer is created once and reused, so repeated calls register the same instance
        // instead of building a new one each time.
        if (studioObserver == null) {
            studioObserver = new StudioObserver(true, new String[]{"navigation"}) {
                @Override
                public void onStudioChanged(StudioWrapper studio) {
                    // Playbacks are refreshed before binding; only the details are read for
                    // display, together with the watchNumber stored earlier.
                    playbacks = studio.details().getPlaybackVideos();
                    performBindStudio(studio.state().getCurDefinition(), studio.details());
                }
            };
        }
        liveStudioLand.subscribe(studioObserver);
    }


    /**
     * 回调
     *
     * @param v 用户操作的视图
     */
    @Override
    public void onClick(View v) {
        // 退出直播间
        if (v == mNavBackBtn) {
            // compareAndSet lets the action through only if no other exit or navigation has
            // already claimed the flag; this panel clears the flag only from the quit dialog's
            // dismiss listener.
            if (navigationListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
                navigationListener.onNavigation(this, NavigationListener.OPERATION_NAV_BACK, null);
            }
            // 退出直播
        } else if (v == mCloseBtn) {
            if (LiveHomePage.exits.compareAndSet(false, true)) {
                // Claiming the flag while the dialog is open means repeated taps on the close
                // button cannot open a second dialog.
                QuitAlertDialog dialog = new QuitAlertDialog.Builder(getContext()).setOnQuitListener(this).build();
                // Touches outside the dialog are ignored, so the user must dismiss it or confirm
                // through the dialog itself.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal releases the flag, whether or not the user quit, so
                        // other actions can claim it again.
                        LiveHomePage.exits.set(false);
                    }
                });
                dialog.show();
            }
            // 设置
        } else if (v == mSettingBtn) {
            LiveHomePage.showSetting();
        } else if (v == mAvatarImage || v == mSummaryBox) {
            // The avatar and the summary box both lead to the anchor view.
            if (navigationListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
                navigationListener.onNavigation(this, NavigationListener.OPERATION_VIEW_ANCHOR, null);
            }
            // 排行榜
        } else if (v == mRankingsBtn) {
            // The network check runs before the flag is claimed, so an offline tap only shows a
            // toast and leaves the flag unchanged.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                ToastUtil.show(mContext, "暂无网络");
                return;
            }
            if (navigationListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
                navigationListener.onNavigation(this, NavigationListener.OPERATION_VIEW_RANKINGS, null);
            }
        }
    }

    /**
     * 回调: 退出直播
     */
    @Override
    public void onQuit() {
        // A confirmed quit is reported as a plain close with no extras.
        if (navigationListener != null) {
            navigationListener.onNavigation(this, NavigationListener.OPERATION_NAV_CLOSE, null);
        }
    }

    /**
     * 回调: 切换播放模式
     *
     * @param nextMode 新的播放模式
     */
    @Override
    public void onChangePlayMode(int nextMode) {
        if (navigationListener != null) {
            // This sends the same close operation as onQuit, but adds the requested mode under
            // EXT_NAV_MODE; the listener can tell the two cases apart only by this bundle.
            Bundle ext = new Bundle();
            ext.putInt(NavigationListener.EXT_NAV_MODE, nextMode);
            navigationListener.onNavigation(this, NavigationListener.OPERATION_NAV_CLOSE, ext);
        }
    }

    private void init(Context ctx) {
        mNavBackBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_nav_back"));
        mCloseBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_nav_close"));
        mSettingBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_nav_setting"));
        mAvatarImage = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_iv_avatar"));
        mSummaryText = (TextView) findViewById(ResUtil.getViewId(ctx, "wml_tv_summary"));
        mViewsText = (TextView) findViewById(ResUtil.getViewId(ctx, "wml_tv_views"));
        mSummaryBox = findViewById(ResUtil.getViewId(ctx, "wml_ll_summary"));
        mRankingsBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_live_rankings"));
        homeRepo = LiveHomeManagerImpl.instance().homeRepo();

        // The nickname in the summary text passes through NameLengthFilter with a limit argument
        // of 14.
        InputFilter[] filters = new InputFilter[]{new NameLengthFilter(14)};
        mSummaryText.setFilters(filters);

        // The panel registers itself as well, so taps on its background reach onClick; they match
        // no branch and are ignored.
        setOnClickListener(this);
        mAvatarImage.setOnClickListener(this);
        mSummaryBox.setOnClickListener(this);
        mNavBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mRankingsBtn.setOnClickListener(this);
    }

    public NavigationPanel setNavigationListener(NavigationListener l) {
        navigationListener = l;
        return this;
    }

    public void bindStudioInfo(StudioDetails details) {
        // This may be called from any thread: playbacks and watchNumber are set at once on the
        // caller's thread, while view updates are posted to the UI thread.
        playbacks = details.getPlaybackVideos();
        // The watch count is cast to int and incremented, so a reported 999 is stored as 1000.
        watchNumber = (int) details.getWatchCount() + 1;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performBindStudio("", details);
            }
        });
    }

    @UiThread
    private void performBindStudio(String def, StudioDetails details) {
        // Null details leave every view unchanged; a null anchor also skips the avatar, the name
        // and the viewer count.
        if (details == null) {
            return;
        }
        AnchorInfo anchor = details.getAnchor();
        if (anchor != null) {
            if (!TextUtils.isEmpty(anchor.getAvatar())) {
                // Picasso loads the avatar URL asynchronously; a null or empty URL falls back to
                // the default avatar drawable.
                Picasso.with(getContext()).load(anchor.getAvatar()).into(mAvatarImage);
            } else {
                mAvatarImage.setImageResource(ResUtil.getDrawableId(getContext(), "wml_avatar_def"));
            }
            mSummaryText.setText(anchor.getNickname());

            String count = "" + watchNumber;
            // From 10000 up, the count is cut, not rounded, to one decimal of 万: 12345 gives "1"
            // before the last four digits and "2" as the next digit, so it shows "1.2万", and 10000
            // shows "1.0万".
            if (watchNumber >= 10000) {
                String watchCount = "" + watchNumber;
                String wholeTenThousands = watchCount.substring(0, watchCount.length() - 4);
                String firstDecimal = watchCount.substring(watchCount.length() - 4, watchCount.length() - 3);
                count = wholeTenThousands + "." + firstDecimal + "万";
            }
            // mViewsText is null while no panel is attached.
            if (mViewsText != null) {
                mViewsText.setText(count);
            }
        }
    }


    public static void showViewCount(String count) {
        // Writes to the view from the most recently attached panel, so it must be called on the UI
        // thread after a panel has run init.
        if (mViewsText != null) {
            mViewsText.setText(count);
        }
    }

    /**
     * 自定义接口：导航条事件回调
     */
    public interface NavigationListener {
        /**
         * Operation values passed as the operation argument; OPERATION_NAV_CLOSE serves both the
         * confirmed quit and the play-mode change.
         */
        String OPERATION_NAV_BACK = "cn.teldero.livdsdk.studio.OPERATION_NAV_BACK";
        String OPERATION_NAV_MODE = "cn.teldero.livdsdk.studio.OPERATION_NAV_MODE";
        String OPERATION_PICK_DEFINITION = "cn.teldero.livdsdk.studio.OPERATION_PICK_DEFINITION";
        String OPERATION_TRIGGER_FOLLOW = "cn.teldero.livdsdk.studio.OPERATION_TRIGGER_FOLLOW";
        String OPERATION_NAV_CLOSE = "cn.teldero.livdsdk.studio.OPERATION_NAV_CLOSE";
        String OPERATION_VIEW_ANCHOR = "cn.teldero.livdsdk.studio.OPERATION_VIEW_ANCHOR";
        String OPERATION_VIEW_RANKINGS = "cn.teldero.livdsdk.studio.OPERATION_VIEW_RANKINGS";
        // Extras
        String EXT_DEFINITION = "cn.teldero.livesdk.studio.EXT_DEFINITION";
        String EXT_NAV_MODE = "cn.teldero.sdk.live.STUDIO_NAV_MODE";

        /**
         * view is the panel that raised the event; ext is null for every operation except the
         * play-mode change.
         */
        void onNavigation(NavigationPanel view, String operation, Bundle ext);
    }
}
