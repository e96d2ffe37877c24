/*
 * Stacks a video panel, a top navigation bar, a bottom tool bar, a danmaku overlay and two gift
 * alert columns in one full-screen frame, and runs the showing, hiding and pinning of the two bars
 * through a main-looper handler keyed by message codes. Touches, soft-keyboard layout changes and
 * the back key feed that handler, and back also forwards code 988 to the host handler bound by
 * bindStudioHandler. Studio state arrives through a StudioObserver registered in
 * subscribeLiveStudio, which updates danmaku settings on the UI thread and stores gift and
 * playback fields. The lifecycle is: the constructor builds the children; preparePlayback starts
 * the video; show slides the bars in and makes the view visible; dismiss posts END_UI, whose
 * performDismiss releases everything and detaches this view. The video panel, danmaku view, gift
 * alerts and mini-mode state are static, so the static changeUiModeMini1 acts on whichever
 * instance last assigned them.
 */
package cn.teldero.livesdk.studio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teldero.livesdk.common.util.DeviceUtils;
import cn.teldero.livesdk.common.util.HostViewHelper;
import cn.teldero.livesdk.common.util.Logger;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.config.WMLiveDanmakuConfig;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.studio.ILiveStudioLand;
import cn.teldero.livesdk.studio.model.Danmaku;
import cn.teldero.livesdk.studio.model.DanmakuPrefs;
import cn.teldero.livesdk.studio.model.GiftInfo;
import cn.teldero.livesdk.studio.model.Goods;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import cn.teldero.livesdk.studio.util.StudioObserver;
import cn.teldero.livesdk.studio.util.barrage.LiveDanmakuCacheStuffer;
import cn.teldero.livesdk.studio.util.barrage.YZDanmakuParser;
import cn.teldero.livesdk.studio.util.persistence.LiveStudioPrefsHelper;
import cn.teldero.livesdk.studio.view.widget.GiftPresentAlert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 视频播放页面
 */
@SuppressWarnings("deprecation")
public class LiveStudioView extends FrameLayout implements IStudioPage, IYZLiveStudioComponent, IStudioObserver, LiveVideoPanel.LiveVideoListener {

    private static final String TAG = "LiveStudioView";
    /**
     * Milliseconds used for the bar slide, the video fade and the delay before END_UI in dismiss.
     */
    public static final int DURATION_TOOLBAR_TOGGLE = 300;

    /**
     * Host handler set by bindStudioHandler; in this view it only receives code 988 from the back
     * key.
     */
    private Handler studioHandler;
    /**
     * Holds this view only weakly and owns the toolbar state: SHOW_UI, END_UI, HIDE, PIN and SHOW
     * messages all pass through it.
     */
    private LiveStudioHandler studioPanelHandler;
    /**
     * Full-screen layer at child index 0; it is visible only while the bars are shown, and a click
     * on it hides them.
     */
    private RelativeLayout bgTransLayout;
    private static LiveVideoPanel mLiveVideoPanel;
    private NavigationPanel mNavigationPanel;
    private ToolsBottomPanel mToolsBottomPanel;
    private int navigationSize;
    private int toolbarSize;
    private static GiftPresentAlert mGiftPresent;
    private static GiftPresentAlert mGiftPresent1;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * True while the window's visible frame ends above this view's bottom edge; it is set by the
     * layout listener and read on ACTION_DOWN.
     */
    private boolean panelUpspringed;
    private static IStudioPage.IUiModeCallback uiModeCallback;
    private static boolean uiModeMini;
    private StudioObserver studioObserver;
    private static IDanmakuView mDanmakuView;
    /**
     * The three danmaku settings are cached so updateDanmakuConfig applies only the values that
     * changed; volatile because they are read from the observer's thread path.
     */
    private volatile int danmakuRegion;
    private volatile float danmakuScaleSize;
    private volatile int danmakuAlpha;
    /**
     * The same params object passed to addView for the danmaku view; updateDanmakuConfig edits its
     * margins in place and then relays out.
     */
    private FrameLayout.LayoutParams danmakuViewAttrs;
    private YZDanmakuParser danmakuParser;
    private DanmakuContext danmakuConfig;
    private LiveDanmakuCacheStuffer danmakuStuffer;
    /**
     * Pixel margin kept above and below the danmaku area in the default region, and on one side in
     * regions 1 and 2.
     */
    private static final int DANMAKU_VERTICAL_OFFSET = 106;
    /**
     * Changed only when a toggle animation ends, so during the 300 ms slide it still holds the
     * previous state.
     */
    private boolean toolbarHidden;
    /**
     * Set by PIN_TOOLBAR; while true, a HIDE_TOOLBAR without an immediate flag is ignored.
     */
    private boolean toolbarPinned;
    /**
     * Copied from the studio state on every change; it gates both addGiftPresent overloads.
     */
    private boolean showGiftPresent = true;
    private ImageView mActivityEntryImage;
    /**
     * Kept so resume can rebuild the video panel with the last status, cover, playback and zoom
     * ratio.
     */
    private int studioStat;
    private String studioCover;
    private String studioPlayback;
    private float studioVideoScaled;

    public LiveStudioView(Context context) {
        this(context, null);
    }

    public LiveStudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bar sizes depend on the orientation config. Portrait gives a 40dp navigation bar and a tool
     * bar 7% of the screen height, so a 1920 px height gives (int)134.4 = 134 px. Any other value
     * gives 53dp and 12.8%, so a 1080 px height gives (int)138.24 = 138 px.
     */
    public LiveStudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils.setBackground(this, new ColorDrawable(Color.TRANSPARENT));
		Point windowSize = ScreenUtil.getScreenSize(context);
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
			navigationSize = ScreenUtil.dpToPx(40);
			toolbarSize = (int)(windowSize.y * 0.07f);
		}else{
			navigationSize = ScreenUtil.dpToPx(53);
			toolbarSize = (int)(windowSize.y * 0.128f);
		}
        studioPanelHandler = new LiveStudioHandler(this);
        init(context);
        // Attached after init because init creates bgTransLayout; a tap on the bare background
        // hides both bars without the alpha fade.
        bgTransLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationAndTools(false, false);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is created once and kept in a field so that onDetachedFromWindow removes
        // the same instance that was added; a later attach registers it again.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                int lastVisibleBottom = -1;

                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    getWindowVisibleDisplayFrame(rect);
                    // the visible frame shrinks when the soft keyboard is up
                    panelUpspringed = getHeight() > rect.bottom;
                    // The message has no obj, which PIN_TOOLBAR reads as pinning. For example, a
                    // 1080 px view whose visible bottom drops to 600 is pinned and shown while the
                    // keyboard is up.
                    if (panelUpspringed) studioPanelHandler.sendEmptyMessage(LiveStudioHandler.PIN_TOOLBAR);
                    lastVisibleBottom = rect.bottom;
                }
            };
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // API 16 and later use removeOnGlobalLayoutListener; older levels fall back to the
        // deprecated removeGlobalOnLayoutListener.
        if (DeviceUtils.fitSysVersion(16)) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        if (mGiftPresent != null) mGiftPresent.recycle();
        if (mGiftPresent1 != null) mGiftPresent1.recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event still reaches the children unless the
        // edit-focus check consumes it.
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A press above the bottom tool bar first asks that bar to drop edit focus; when
                // it reports true, the down is swallowed and the children never see the gesture.
                if (ev.getY() < mToolsBottomPanel.getTop()) {
                    boolean prevent = mToolsBottomPanel.disposeEditFocus();
                    if (prevent) return true;
                }
                if (panelUpspringed) {
                    // While the keyboard is up, a press sends PIN_TOOLBAR with false: this clears
                    // the pin, but SHOW_TOOLBAR is still posted.
                    studioPanelHandler.sendMessage(studioPanelHandler.obtainMessage(LiveStudioHandler.PIN_TOOLBAR, false));
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Back is always consumed here. The host action runs only when no child handles it, the
        // press was tracked, the release was not cancelled, and the direct focused child is not an
        // EditText.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!super.dispatchKeyEvent(event)) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        event.startTracking();
                        break;
                    case KeyEvent.ACTION_UP:
                        if (event.isCanceled()) return true;
                        View focusedChild = getFocusedChild();
                        if ((focusedChild == null || !(focusedChild instanceof EditText)) && studioHandler != null) {
                            studioHandler.sendEmptyMessage(988);
                        }
                        break;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Handler studioPageHandler() {
        // Exposes the internal handler so other code can post the codes it handles, such as
        // REQUEST_CUR_GIFT_BONUS with a Goods object.
        return studioPanelHandler;
    }

    @Override
    public void bindStudioHandler(Handler studioHandler) {
        this.studioHandler = studioHandler;
    }

    @Override
    public void subscribeLiveStudio(ILiveStudioLand lsPlayer) {
        // The observer is built once and reused, so repeated subscriptions register the same
        // instance with each player.
        if (studioObserver == null) {
            studioObserver = new StudioObserver() {
                @Override
                public void onStudioChanged(final StudioWrapper studioWrapper) {
                    final DanmakuPrefs danmakuPrefs = studioWrapper.danmakuPrefs();
                    if (danmakuPrefs != null) {
                        // Only the danmaku update, which touches views, is posted to the UI
                        // thread; the three field assignments below run on the calling thread.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDanmakuConfig(danmakuPrefs);
                            }
                        });
                    }
                    showGiftPresent = studioWrapper.state().isAlertGift();
                    studioPlayback = StringUtils.value(studioWrapper.state().getCurPlayback(), studioPlayback);
                    studioVideoScaled = studioWrapper.state().getZoomedRatio();
                }
            };
        }
        lsPlayer.subscribe(studioObserver);
        if (mNavigationPanel != null) mNavigationPanel.subscribeLiveStudio(lsPlayer);
        if (mToolsBottomPanel != null) mToolsBottomPanel.subscribeLiveStudio(lsPlayer);
        if (mLiveVideoPanel != null) mLiveVideoPanel.subscribeLiveStudio(lsPlayer);
    }

    @Override
    public void onToggleToolbar() {
        boolean visible = uiModeMini;
        // A hidden bar gets SHOW_TOOLBAR; a shown bar gets HIDE_TOOLBAR with true, which overrides
        // and clears any pin. The visible local is not used.
        studioPanelHandler.sendMessage(studioPanelHandler.obtainMessage(toolbarHidden ? LiveStudioHandler.SHOW_TOOLBAR : LiveStudioHandler.HIDE_TOOLBAR, true));
    }

    @Override
    public void onLiveMediaInfo(int  info) {

    }

    private void init(Context context) {
        // Children are added with explicit increasing indices, so the z-order from back to front
        // is: background layer, video, navigation, tools, danmaku, the one-slot gift column, then
        // the five-slot column.
        int childPosition = 0;
        bgTransLayout = new RelativeLayout(context);
        LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bgTransLayout, childPosition++, bgLayoutParams);
        mLiveVideoPanel = (LiveVideoPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_panel_video"), null);
        mLiveVideoPanel.setLiveVideoListener(this);
        // Copies the inflated panel's own layout params, then centres the panel with a 10 px
        // bottom margin.
        FrameLayout.LayoutParams liveParams = new FrameLayout.LayoutParams(mLiveVideoPanel.getLayoutParams());
        liveParams.gravity = Gravity.CENTER;
        liveParams.setMargins(0, 0, 0, 10);
        addView(mLiveVideoPanel, childPosition++, liveParams);
        if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
			mNavigationPanel = (NavigationPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_navigation_portrait"), null);
		}else{
			mNavigationPanel = (NavigationPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_navigation"), null);
		}
        addView(mNavigationPanel, childPosition++, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, navigationSize, Gravity.TOP));
		if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
			mToolsBottomPanel = (ToolsBottomPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_tools_bottom_portrait"), null);
		}else{
			mToolsBottomPanel = (ToolsBottomPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_tools_bottom"), null);
		}
        addView(mToolsBottomPanel, childPosition++, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarSize, Gravity.BOTTOM));
        DanmakuView danmakuView = new DanmakuView(context);
        addView(danmakuView, childPosition++, initDanmaku(danmakuView));
        Point size = ScreenUtil.obtainScreenSize(context);
        mGiftPresent1 = new GiftPresentAlert(context);
        mGiftPresent1.setCapacity(1);
        // The one-slot gift column fills everything below the navigation bar. With size.y 1080 and
        // a 140 px bar, it is 940 px tall with a 140 px top margin.
        FrameLayout.LayoutParams giftParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size.y - navigationSize);
        giftParams.gravity = Gravity.TOP | Gravity.START;
        giftParams.topMargin = navigationSize;
        addView(mGiftPresent1, childPosition++, giftParams);
		// The frame stays invisible until a toggle animation starts and its listener sees the view
		// is not shown.
		setVisibility(View.INVISIBLE);
        mGiftPresent = new GiftPresentAlert(context);
        mGiftPresent.setCapacity(5);
        // The five-slot column takes the lower five sixths of that area: with the numbers above,
        // its height is 940*5/6 = 783 and its top margin is 140 + 940/6 = 296, so it ends at 1079.
        FrameLayout.LayoutParams giftParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (size.y - navigationSize) * 5 / 6);
        giftParams1.gravity = Gravity.TOP | Gravity.START;
        giftParams1.topMargin = navigationSize + (size.y - navigationSize) / 6;
        addView(mGiftPresent, childPosition++, giftParams1);
		setVisibility(View.INVISIBLE);
    }

    /**
     * Stores status, cover and playback for a later resume, then configures and starts the current
     * video panel if one exists.
     */
    public void preparePlayback(int studioStat, String studioCover, String userPlayback){
        this.studioStat = studioStat;
        this.studioCover = StringUtils.value(studioCover);
        this.studioPlayback = userPlayback;
        if(mLiveVideoPanel != null){
            mLiveVideoPanel.config(studioStat, this.studioCover);
            mLiveVideoPanel.prepare(userPlayback);
        }
    }

    public LiveVideoPanel liveVideoPanel() {
        return mLiveVideoPanel;
    }

    public NavigationPanel navigationPanel() {
        return mNavigationPanel;
    }

    public ToolsBottomPanel bottomToolsPanel() {
        return mToolsBottomPanel;
    }

    public IDanmakuView danmakuPanel() {
        return mDanmakuView;
    }

    /**
     * A missing item, a missing danmaku view or a failed conversion drops the item silently.
     */
    public void addDanmaku(Danmaku danmaku) {
        if (danmaku == null) return;
        if (mDanmakuView == null) return;
        BaseDanmaku d = danmakuParser.convert(danmaku);
        if (d == null) return;
        long time = mDanmakuView.getCurrentTime();
        // The item is stamped with the overlay's clock plus its own offset: at 12000 ms with an
        // offset of 500, it appears at 12500 ms.
        d.setTime(time + danmaku.getOffsetTrimming());
        mDanmakuView.addDanmaku(d);
    }

    /**
     * Goes to the five-slot column; also reached from REQUEST_CUR_GIFT_BONUS.
     */
    public void addGiftPresent(GiftInfo gift) {
        if (showGiftPresent) {
            mGiftPresent.alert(gift);
        }
    }

    /**
     * Goes to the one-slot column; the int argument is never read.
     */
    public void addGiftPresent(GiftInfo gift, int normal) {
        if (showGiftPresent) {
            mGiftPresent1.alert(gift);
        }
    }

    public void show() {
        // Posted rather than called directly, so the slide runs on the main looper after any
        // pending messages.
        studioPanelHandler.sendEmptyMessage(LiveStudioHandler.SHOW_UI);
        // The tips guide follows 300ms later, once the panel has started to slide in.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareTipsGuide(getContext());
            }
        }, 300);
    }


    @UiThread
    public void dismiss(boolean immediate) {
        // Pending SHOW_UI and toolbar messages are dropped first, so a queued show cannot reopen
        // the bars during the fade.
        studioPanelHandler.clean();
        if (mDanmakuView != null) {
            if (mDanmakuView.isShown()) {
                mDanmakuView.stop();
            }
        }
        if (immediate) {
            studioPanelHandler.sendEmptyMessage(LiveStudioHandler.END_UI);
        } else {
            // The non-immediate path slides and fades the bars out and fades the video out over
            // the same 300 ms that the delayed END_UI waits.
            toggleNavigationAndTools(false, true);
            if(mLiveVideoPanel != null){
                mLiveVideoPanel.animate().alpha(0).setDuration(DURATION_TOOLBAR_TOGGLE).start();
            }
        }
        studioPanelHandler.sendEmptyMessageDelayed(LiveStudioHandler.END_UI, DURATION_TOOLBAR_TOGGLE);
    }

    @UiThread
    public void resume(){
        Context context = getContext();
        if(context == null) return;
        // The current panel is dismissed through resumeDismiss and replaced by a freshly inflated
        // one added at index 0, beneath the background layer.
        if(mLiveVideoPanel != null){
            mLiveVideoPanel.resumeDismiss();
            mLiveVideoPanel = null;
        }
        if(mLiveVideoPanel == null){
            mLiveVideoPanel = (LiveVideoPanel) View.inflate(context, ResUtil.getLayoutId(context, "wml_studio_panel_video"), null);
            mLiveVideoPanel.setLiveVideoListener(this);
			// Portrait wraps the width and fills the height; other orientations fill the width and
			// wrap the height. Both are centred.
			if (Config.get().value("cn.teldero.sdk.live.CONF_ORIENTATION").equals("portrait")){
				addView(mLiveVideoPanel, 0, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
			}else{
				addView(mLiveVideoPanel, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
        }
        // Replays the stored status, cover, playback and the zoom ratio last reported by the
        // observer.
        mLiveVideoPanel.config(studioStat, studioCover);
        mLiveVideoPanel.prepare(studioPlayback, studioVideoScaled);
    }

    @UiThread
    public void stop() {
        // Only the video panel is dismissed; the bars, danmaku and gift columns are left as they
        // are.
        if (mLiveVideoPanel != null) {
            mLiveVideoPanel.dismiss();
        }
    }

    /**
     * Static form acting on the static fields. Entering mini mode hides danmaku and stores the
     * callback; leaving it only when previously mini shows danmaku and fires the callback once
     * before clearing it. Mini scales the video to 0.5 and hides both gift columns; the bars are
     * not touched.
     */
    public static void changeUiModeMini1(boolean mini, IStudioPage.IUiModeCallback callback) {
        if (mini) {
            if (mDanmakuView != null) mDanmakuView.setVisibility(GONE);
            uiModeCallback = callback;
        } else {
            if (uiModeMini) {
                if (mDanmakuView != null) mDanmakuView.setVisibility(VISIBLE);
                if (uiModeCallback != null) {
                    uiModeCallback.onResumeToFullMode();
                    uiModeCallback = null;
                }
            }
        }
        ViewUtils.visible(mGiftPresent, !mini);
        ViewUtils.visible(mGiftPresent1, !mini);
        if (mLiveVideoPanel != null) mLiveVideoPanel.scale(mini ? 1f / 2 : 1.f, mini);
        uiModeMini = mini;
    }

    @UiThread
    public void changeUiModeMini(boolean mini, IStudioPage.IUiModeCallback callback) {
        if (mini) {
            this.uiModeCallback = callback;
        } else {
            if (uiModeMini) {
                if(mDanmakuView != null) mDanmakuView.setVisibility(VISIBLE);
                if(this.uiModeCallback != null){
                    this.uiModeCallback.onResumeToFullMode();
                    this.uiModeCallback = null;
                }
            }
        }
        ViewUtils.visible(mGiftPresent, !mini);
        ViewUtils.visible(mGiftPresent1, !mini);
        if(mLiveVideoPanel != null) mLiveVideoPanel.scale(mini ? 1f / 2 : 1.f, mini);
        toggleNavigationAndTools(!mini, false);
        uiModeMini = mini;
    }

    /**
     * The argument acts as a selector: 0 returns the navigation height, and any other value
     * returns the tool bar height, for example 134 px for a portrait 1920 px screen.
     */
    int getToolbarHeight(int defaultValue) {
        return defaultValue == 0 ? navigationSize : toolbarSize;
    }

    boolean isToolbarShown() {
        return !toolbarHidden;
    }

    /**
     * Builds the danmaku setup and returns the params to add the view with. It must run before
     * updateDanmakuConfig because that method uses the view, context, stuffer and params assigned
     * here.
     */
    @SuppressLint("UseSparseArrays") private FrameLayout.LayoutParams initDanmaku(IDanmakuView view) {
        Context context = getContext();
        mDanmakuView = view;
        danmakuViewAttrs = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
        FrameLayout.LayoutParams danmakuViewAttrs = this.danmakuViewAttrs;
        this.danmakuViewAttrs.topMargin = this.danmakuViewAttrs.bottomMargin = DANMAKU_VERTICAL_OFFSET;
        // The parser's size limit is one twentieth of the screen height, e.g. 1920 / 20 = 96.
        int maximumSize = ScreenUtil.getScreenSize(context).y / 20;
        // Start values are set so that the loaded prefs replace them only where they differ: fully
        // opaque, region 0, scale 0.85.
        danmakuAlpha = 255;
        danmakuRegion = 0;
        danmakuScaleSize = 0.85f;
        danmakuConfig = DanmakuContext.create();
        HashMap<Integer, Integer> maximumLines = new HashMap<>();
        // Scrolling items are capped at 10 lines and bottom-fixed items at 5, and overlap
        // prevention is enabled for both types.
        maximumLines.put(BaseDanmaku.TYPE_SCROLL_RL, 10);
        maximumLines.put(BaseDanmaku.TYPE_FIX_BOTTOM, 5);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        // style 2: stroked text
        danmakuConfig.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setMaximumLines(maximumLines)
                .setMaximumVisibleSizeInScreen(-1)
                .setScaleTextSize(danmakuScaleSize)
                .setScrollSpeedFactor(1.6f)
                .preventOverlapping(overlappingEnablePair);
        // Base text size is 13dp scaled by danmakuScaleSize; the stuffer's invalidate callback is
        // posted to the UI thread because invalidateDanmakus touches the view.
        danmakuStuffer = new LiveDanmakuCacheStuffer(context).setup(ScreenUtil.fromDip(context, 13), danmakuScaleSize, new LiveDanmakuCacheStuffer.OnDanmakuStufferChangeListener() {
            @Override
            public void onInvalidate() {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidateDanmakus();
                    }
                });
            }
        });
        danmakuConfig.setCacheStuffer(danmakuStuffer, new LiveDanmakuCacheStuffer.Proxy());
        danmakuParser = new YZDanmakuParser(maximumSize);
        danmakuParser.setConfig(danmakuConfig);
        view.enableDanmakuDrawingCache(true);
        view.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Playback of the overlay begins only once the library reports it is prepared.
                mDanmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {}

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {}

            @Override
            public void drawingFinished() {}
        });
        view.prepare(danmakuParser, danmakuConfig);
        // Applies the saved user prefs last, once every object they change exists.
        updateDanmakuConfig(WMLiveDanmakuConfig.get().loadPrefs(new DanmakuPrefs()));
        return danmakuViewAttrs;
    }

    private void updateDanmakuConfig(DanmakuPrefs danmakuPrefs) {
        if (danmakuPrefs == null) return;

        // The alpha is on a 0–255 scale mapped to view alpha, e.g. 128 becomes 128/255 ≈ 0.50.
        int alpha = danmakuPrefs.getAlpha();
        if (danmakuAlpha != alpha) {
            danmakuAlpha = alpha;
            View view = (View) mDanmakuView;
            view.setAlpha(alpha / 255.0f);
        }

        // Negative ratios are clamped to 0; a change updates both the context text scale and the
        // stuffer.
        float scaleSize = Math.max(0.0f, danmakuPrefs.getSizeRatio());
        if (danmakuScaleSize != scaleSize) {
            danmakuScaleSize = scaleSize;
            Logger.d(TAG, "upate danmaku scale size: " + scaleSize);
            danmakuConfig.setScaleTextSize(scaleSize);
            danmakuStuffer.update(scaleSize);
        }

        int region = danmakuPrefs.getRange();
        if (danmakuRegion != region) {
            Point size = ScreenUtil.getScreenSize(getContext());
            float height = size.y;
            // Region 1 keeps the top band: with a 1920 px screen the bottom margin is (int)1267.2
            // = 1267, so items run from 106 to 653. Region 2 mirrors this, from 1267 to 1814. Any
            // other value uses the full height minus 106 px on each side.
            switch (region) {
                case 1:
                    danmakuViewAttrs.topMargin = DANMAKU_VERTICAL_OFFSET;
                    danmakuViewAttrs.bottomMargin = (int) (height * 0.66f);
                    break;
                case 2:
                    danmakuViewAttrs.topMargin = (int) (height * 0.66f);
                    danmakuViewAttrs.bottomMargin = DANMAKU_VERTICAL_OFFSET;
                    break;
                default:
                    danmakuViewAttrs.topMargin = danmakuViewAttrs.bottomMargin = DANMAKU_VERTICAL_OFFSET;
                    break;
            }
            danmakuRegion = region;
            // The margins were changed in place, so a relayout and redraw are needed for them to
            // take effect.
            invalidateDanmakus();
        }
    }

    /**
     * Builds a list of animations and plays them together over 300 ms. Showing slides the
     * navigation bar from -navigationSize and the tool bar from +toolbarSize back to 0; hiding
     * reverses this. The 0.3↔1 alpha fade is added only when animated is true.
     */
    private void toggleNavigationAndTools(final boolean show, boolean animated) {
        final List<Animator> toggleAnimations = new ArrayList<>();
        if (show) {
            toggleAnimations.add(ObjectAnimator.ofFloat(mNavigationPanel, "translationY", -navigationSize, 0));
            toggleAnimations.add(ObjectAnimator.ofFloat(mToolsBottomPanel, "translationY", toolbarSize, 0));
            if (mActivityEntryImage != null)
                toggleAnimations.add(ObjectAnimator.ofFloat(mActivityEntryImage, "translationX", 0));
            if (animated) {
                toggleAnimations.add(ObjectAnimator.ofFloat(mNavigationPanel, "alpha", 0.3f, 1.f));
                toggleAnimations.add(ObjectAnimator.ofFloat(mToolsBottomPanel, "alpha", 0.3f, 1.f));
            }
            // The background layer changes at once rather than at the end of the animation, so
            // taps on it work immediately.
            bgTransLayout.setVisibility(VISIBLE);
        } else {
            toggleAnimations.add(ObjectAnimator.ofFloat(mNavigationPanel, "translationY", 0, -navigationSize));
            toggleAnimations.add(ObjectAnimator.ofFloat(mToolsBottomPanel, "translationY", 0, toolbarSize));
            if (mActivityEntryImage != null)
                toggleAnimations.add(ObjectAnimator.ofFloat(mActivityEntryImage, "translationX", 0, mActivityEntryImage.getWidth() + ScreenUtil.fromDip(getContext(), 27)));
            if (animated) {
                toggleAnimations.add(ObjectAnimator.ofFloat(mNavigationPanel, "alpha", 1.f, 0.3f));
                toggleAnimations.add(ObjectAnimator.ofFloat(mToolsBottomPanel, "alpha", 1.f, 0.3f));
            }
            bgTransLayout.setVisibility(GONE);
        }
        if (mLiveVideoPanel != null) {
            // Lets the video panel know the new bar state before the slide starts.
            mLiveVideoPanel.setNavigationAndToolShowState(show);
        }
        AnimatorSet translationAnim = new AnimatorSet();
        if (!toggleAnimations.isEmpty()) {
            translationAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // On the first show the frame is still INVISIBLE, so it is made visible and
                    // the video panel fades in from 0.
                    if (!isShown()) {
                        setVisibility(VISIBLE);
                        if (mLiveVideoPanel == null) return;
                        mLiveVideoPanel.setAlpha(0);
                        mLiveVideoPanel.animate().alpha(1).setDuration(DURATION_TOOLBAR_TOGGLE).start();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The state flips only when the animation ends, so a SHOW or HIDE handled
                    // during the slide sees the old value.
                    toolbarHidden = !show;
                }
            });
            translationAnim.setDuration(DURATION_TOOLBAR_TOGGLE).playTogether(toggleAnimations);
            translationAnim.start();
        }
    }

    private void performDismiss() {
        // Clears listeners and releases the overlay, video and stuffer before removing the
        // children, so no callbacks reach views that are already gone.
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
        if (mToolsBottomPanel != null) {
            mToolsBottomPanel.setToolbarListener(null);
        }
        if(mNavigationPanel!= null){
            mNavigationPanel.setNavigationListener(null);
        }
        if(mLiveVideoPanel != null){
            mLiveVideoPanel.dismiss();
        }
        if(danmakuStuffer != null){
            danmakuStuffer.recycle();
        }
        // The context is read before the view is detached; focus goes back to the host only when
        // the context is an Activity.
        Context context = getContext();
        removeAllViews();
        ViewUtils.detachParent(this);
        if(context != null && context instanceof Activity){
            HostViewHelper.retrocedeHostViewFocus((Activity)context);
        }
    }

    @UiThread
    private void invalidateDanmakus() {
        // Does nothing when the library returns no visible set; otherwise it pauses, relayouts for
        // the new margins, re-measures each visible item at the current scale, then resumes.
        IDanmakus visible = mDanmakuView.getCurrentVisibleDanmakus();
        if (visible != null) {
            mDanmakuView.pause();
            ((View)mDanmakuView).requestLayout();
            if (visible != null && visible.getCollection() != null && !visible.getCollection().isEmpty()) {
                for (BaseDanmaku danmaku : visible.getCollection()) {
                    mDanmakuView.invalidateDanmaku(danmaku, true);
                }
            }
            mDanmakuView.resume();
        }
    }


    private void prepareTipsGuide(Context context) {

        // The guide is shown at most once: an already disposed guide or a missing tool bar returns
        // early, and after showing it the guide is marked disposed.
        if (LiveStudioPrefsHelper.instance().isCurGuideDisposed(context)) {
            return;
        }
        if (mToolsBottomPanel == null) {
            return;
        }
        mToolsBottomPanel.showTipsGuide();
        LiveStudioPrefsHelper.instance().disposeIntroGuide(context);
    }

    /**
     * Runs on the main looper and holds the view weakly, so queued messages do not keep it alive;
     * each case checks for a collected view.
     */
    private static class LiveStudioHandler extends Handler {

        private static final int SHOW_UI = 105;
        private static final int END_UI = 248;
        private static final int HIDE_TOOLBAR = 688;
        private static final int PIN_TOOLBAR = 750;
        private static final int SHOW_TOOLBAR = 256;
        private static final int REQUEST_CUR_GIFT_BONUS = 800;
		private static final int PLAYER_NOOP_1 = 169;
		private static final int PLAYER_NOOP_2 = 511;

        WeakReference<LiveStudioView> studioRef;

        LiveStudioHandler(LiveStudioView studioView) {
            super(Looper.getMainLooper());
            studioRef = new WeakReference<>(studioView);
        }

        /**
         * Only show and hide messages are removed; END_UI, PIN_TOOLBAR and gift requests stay
         * queued, so a pending dismiss still runs.
         */
        void clean() {
            removeMessages(SHOW_UI);
            removeMessages(HIDE_TOOLBAR);
            removeMessages(SHOW_TOOLBAR);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveStudioView livePanel = studioRef.get();
			// Read on every message; when the config value is 1, both HIDE and SHOW do nothing,
			// which freezes the bars in their current state.
			boolean pinnedForcibly = Config.get().valueInt("cn.teldero.sdk.live.DEBUG_STUDIO_PINNED") == 1;
            switch (msg.what) {
                case SHOW_UI:
                    if (livePanel != null) {
                        livePanel.toggleNavigationAndTools(true, true);
                    }
                    break;
                case END_UI:
                    clean();
                    if (livePanel != null) livePanel.performDismiss();
                    break;
                case HIDE_TOOLBAR: {
                    // Drops other queued hides. An obj of true overrides a pin and clears it;
                    // without it, a pin blocks the hide. The slide-out has no fade and is skipped
                    // when the bars are already hidden.
                    removeMessages(HIDE_TOOLBAR);
                    boolean immediately = msg.obj != null && msg.obj instanceof Boolean && (Boolean) msg.obj;
                    if (livePanel == null) break;
                    if (livePanel.toolbarPinned) {
                        if (immediately) {
                            livePanel.toolbarPinned = false;
                        } else {
                            break;
                        }
                    }
                    if(pinnedForcibly){
                        break;
                    }
                    if(!livePanel.toolbarHidden){
                        livePanel.toggleNavigationAndTools(false, false);
                    }
                    break;
                }
                case PIN_TOOLBAR: {
                    removeMessages(HIDE_TOOLBAR);
                    // A null obj or true pins; false unpins. Either way, pending hides are
                    // cancelled and SHOW_TOOLBAR is posted.
                    boolean immediately = msg.obj == null || msg.obj instanceof Boolean && (Boolean) msg.obj;
                    if (livePanel != null) {
                        livePanel.toolbarPinned = immediately;
                    }
                    sendEmptyMessage(SHOW_TOOLBAR);
                    break;
                }
                case SHOW_TOOLBAR: {
                    removeMessages(HIDE_TOOLBAR);
                    if(pinnedForcibly){
                        break;
                    }
                    // Acts only when the bars are hidden, so repeated SHOW messages do not restart
                    // the slide.
                    if (livePanel == null || !livePanel.toolbarHidden) break;
                    livePanel.toggleNavigationAndTools(true, false);
                    break;
                }
                // ignored messages
                case PLAYER_NOOP_1:
                    break;
                case PLAYER_NOOP_2:
                    break;
                case REQUEST_CUR_GIFT_BONUS: {
                    Goods goods = null;
                    // A missing obj yields a GiftInfo built from null goods. Nothing is shown
                    // unless the user is logged in, and the gift still passes the showGiftPresent
                    // gate before landing in the five-slot column.
                    if(msg.obj != null) goods = (Goods)msg.obj;
                    if (livePanel != null && Config.get().isLogged()) {
                        GiftInfo gift = new GiftInfo(goods);
                        gift.setUserAttrs((UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE"));
                        livePanel.addGiftPresent(gift);
                    }
                    break;
                }
            }
        }
    }

}
