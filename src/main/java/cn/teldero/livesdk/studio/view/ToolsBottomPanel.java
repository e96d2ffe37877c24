/*
 * Bottom toolbar of the live studio. After inflation it finds its buttons by resource name, turns
 * their clicks into ToolbarListener operations, and notifies the parent studio page's handler on
 * every click. A StudioObserver registered in subscribeLiveStudio pushes studio state, and
 * syncStudioState changes the effects and scale button icons to match. The gift and input-popup
 * actions claim the shared LiveHomePage.exits flag, so they cannot start while another exit or
 * navigation is under way. Actions that need the network stop with a toast when offline.
 * showTipsGuide places a highlighted guide tip over the gift button.
 */
package cn.teldero.livesdk.studio.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.widget.highlight.HighLight;
import cn.teldero.livesdk.common.view.widget.highlight.position.OnTopPosCallback;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.studio.ILiveStudioLand;
import cn.teldero.livesdk.studio.model.StudioWrapper;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;
import cn.teldero.livesdk.studio.util.StudioObserver;
import cn.teldero.livesdk.studio.view.floatingeditor.EditorCallback;
import cn.teldero.livesdk.studio.view.floatingeditor.FloatEditorActivity;
import cn.teldero.livesdk.studio.view.floatingeditor.FloatEditorPopup;

/**
 * 自定义视图: 底部工具条
 */
public class ToolsBottomPanel extends RelativeLayout implements IYZLiveStudioComponent,
        IStudioObserver,
        View.OnClickListener,
        EditorCallback {

    private static final String TAG = ToolsBottomPanel.class.getSimpleName();
    /**
     * Fixed at 280 dp converted to pixels in the constructor; at a density of 3 this is 840 px.
     */
    private final int sendBoxWidthFixed;
    private ImageView mVideoScaleBtn;
    private ImageButton mEffectShieldBtn;
    private ImageView mGiftPresentBtn;
    private ImageView mReChangeBtn;
    private ImageButton mDanmakuSendBtn;
    private TextView mGossipHolderText;
    /**
     * The holder text's original hint, kept by init so it can be restored when gossip is enabled
     * again.
     */
    private CharSequence gossipHint;
    private Point sendBoxLocation;
    private StudioObserver studioObserver;
    private ToolbarListener toolbarListener;
    /**
     * Stored by bindStudioHandler; clicks reach the page through the parent's handler in
     * sendMessageToStudioPage instead.
     */
    private Handler studioHandler;
    private Context mContext;
    /**
     * Package-visible; hidesoftkeyboard finishes this activity whenever it is set.
     */
    FloatEditorActivity mFloatEditorActivity;
    FloatEditorPopup mFloatEditorPopup;
    private RelativeLayout mWmlHomeInputView;
    private OnToolsTranslateListener translationListener;

    // ========== 回调:bgn ==========
    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit(String content) {

    }

    @Override
    public void onAttached(ViewGroup parent) {
    }

    private void hideOtherWindows(int callerIdentifier) {
        // Caller 1 is the input-popup path, which keeps the editor open; any other caller, such as
        // the gift pick with 2, closes it first.
        if (callerIdentifier != 1) {
            // 关闭输入窗口
            hidesoftkeyboard();
        }
    }

    private void hidesoftkeyboard() {
        // Does nothing when no editor activity is referenced.
        if (mFloatEditorActivity != null) {
            mFloatEditorActivity.finish();
        }
    }

    public ToolsBottomPanel(Context context) {
        this(context, null);
    }

    public ToolsBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolsBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sendBoxWidthFixed = (int) (ScreenUtil.fromDip(context, 280f));
    }


    /**
     * 初始化
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so the lookups and click wiring happen
        // here.
        init(getContext());
    }


    /**
     * View被移出窗口
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Callback: 来自studio页面传递的Android message
     *
     * @param handler studio页面的Handler
     */
    @Override
    public void bindStudioHandler(Handler handler) {
        studioHandler = handler;
    }


    /**
     * 订阅
     *
     * @param liveStudioLand studio管理器
     */
    @Override
    public void subscribeLiveStudio(ILiveStudioLand liveStudioLand) {
        if (studioObserver == null) {
            studioObserver = new StudioObserver(true, new String[]{"tools"}) {
                @Override
                public void onStudioChanged(StudioWrapper studio) {
                    // Only the state part of the studio is used here; the details are ignored.
                    syncStudioState(studio.state());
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
        // Every click, including one on the panel background, sends message type 256 to the parent
        // page before any branch runs; the gift path sends it a second time after claiming the
        // flag.
        sendMessageToStudioPage(256);
        // 缩放视频 全屏与半屏切换
        if (v == mVideoScaleBtn) {
            if (toolbarListener != null) {
                toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_SCALE_VIDEO, null);
            }
        } else if (v == mEffectShieldBtn) {
            if (toolbarListener != null) {
                toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_TOGGLE_EFFECTS, null);
            }
            // 打开礼物窗体
        } else if (v == mGiftPresentBtn) {
            // Connectivity is checked before the flag is claimed, so an offline tap only shows a
            // toast.
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ToastUtil.show(getContext(), "暂无网络");
                return;
            }
            if (toolbarListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
                // Passing 2 marks a caller other than the input popup, so any floating editor is
                // closed before the gift picker opens.
                hideOtherWindows(2);
                sendMessageToStudioPage(256);
                toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_GIFT_PICK, null);
            }
        } else if (v == mReChangeBtn) {
            if (toolbarListener != null) {
                toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_RECHANGE, null);
            }
            // 点击弹幕发送按钮
        } else if (v == mDanmakuSendBtn) {
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ToastUtil.show(getContext(), "暂无网络");
                return;
            }
            handleDanmakuInput();
        } else if (v == mGossipHolderText) {
            // Claims the shared flag, then asks the listener to open the input popup, passing an
            // empty string under EXT_DANMAKU.
            if (toolbarListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
                hideOtherWindows(1);
                Bundle args = new Bundle();
                args.putString(ToolbarListener.EXT_DANMAKU, "");
                toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_SHOW_INPUTPOPUP, args);
            }
        }
    }


    private void init(Context ctx) {
        mContext = ctx;
        mVideoScaleBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_live_scale"));
        mGiftPresentBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_live_present_gift"));
        mReChangeBtn = (ImageView) findViewById(ResUtil.getViewId(ctx, "wml_btn_live_rechange"));
        mDanmakuSendBtn = (ImageButton) findViewById(ResUtil.getViewId(ctx, "wml_btn_live_danmaku_send"));
        mEffectShieldBtn = (ImageButton) ViewUtils.findViewById(this, "wml_btn_effect_shield");
        mGossipHolderText = (TextView) ViewUtils.findViewById(this, "wml_tv_gossip_holder");
        gossipHint = mGossipHolderText.getText();
        // Inflated with no parent, so this layout is not part of this panel's hierarchy unless
        // something attaches it.
        mWmlHomeInputView = (RelativeLayout) View.inflate(ctx, ResUtil.getLayoutId(ctx, "wml_fast_reply_floating_layout_2"), null);
        mWmlHomeInputView.setFocusableInTouchMode(true);

        // The panel registers itself, so background taps still reach onClick and send the 256
        // message.
        setOnClickListener(this);
        mVideoScaleBtn.setOnClickListener(this);
        mEffectShieldBtn.setOnClickListener(this);
        mGiftPresentBtn.setOnClickListener(this);
        mReChangeBtn.setOnClickListener(this);
        mDanmakuSendBtn.setOnClickListener(this);
        mGossipHolderText.setOnClickListener(this);
    }


    /**
     * Returns this so the call can be chained.
     */
    public ToolsBottomPanel setToolbarListener(ToolbarListener l) {
        toolbarListener = l;
        return this;
    }

    public void setOnClickShowHotWord(OnToolsTranslateListener l) {
        translationListener = l;
    }

    /**
     * 处理编辑焦点[当前情况]
     */
    boolean disposeEditFocus() {
        // A true result would make handleDanmakuInput stop early; this implementation returns
        // false.
        return false;
    }


    /**
     * 显示帮助提示
     */
    void showTipsGuide() {
        final Context ctx = getContext();
        // Screen size in pixels, used as the reference for the tip's right margin.
        final Point ABS_POS = ScreenUtil.getScreenSize(ctx);

        HighLight tips = new HighLight(ctx);
        tips.addHighLight(mGiftPresentBtn, ResUtil.getLayoutId(ctx, "wml_studio_guide_tips_present"),
                new OnTopPosCallback(ScreenUtil.fromDip(ctx, 2f)) {
                    @Override
                    public void getPosition(float layoutParamX, float layoutParamY, RectF rectF, HighLight.MarginInfo marginInfo) {
                        super.getPosition(layoutParamX, layoutParamY, rectF, marginInfo);
                        // The right margin is measured from the screen edge: with a width of 1080,
                        // a button right edge at 1000 and 14 dp equal to 42 px, the margin is 80 +
                        // 42 = 122 px.
                        marginInfo.rightMargin = ABS_POS.x - rectF.right + ScreenUtil.fromDip(ctx, 14f);
                    }
                }, null);

        // The mask color dims everything outside the highlighted button.
        tips.maskColor(0xa5000000).show();
    }

    /**
     * 处理弹幕输入
     */
    private void handleDanmakuInput() {
        // Stops with a toast when offline, then lets disposeEditFocus decide whether the tap was
        // already handled. Otherwise it claims the shared flag and opens the input popup, as a tap
        // on the holder text does.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.show(getContext(), "暂无网络");
            return;
        }
        boolean canIgnoreNext = disposeEditFocus();
        if (canIgnoreNext) {
            return;
        }
        if (toolbarListener != null && LiveHomePage.exits.compareAndSet(false, true)) {
            hideOtherWindows(1);
            Bundle args = new Bundle();
            args.putString(ToolbarListener.EXT_DANMAKU, "");
            toolbarListener.onToolsSelected(this, ToolbarListener.OPERATION_TOOLS_SHOW_INPUTPOPUP, args);
        }
    }

    @UiThread
    private void syncStudioState(StudioWrapper.State state) {
        // Icons are chosen by drawable name: enabled effects show the "yes" icon, and a zoomed-out
        // state shows the maximize icon, otherwise the minimize icon.
        ViewUtils.setImageDrawable(mEffectShieldBtn, (state.isEffectEnable()) ? "wml_liveroom_danmu_yes" : "wml_liveroom_danmu_no");
        ViewUtils.setImageDrawable(mVideoScaleBtn, (state.isZoomedOut()) ? "wml_liveroom_maximize" : "wml_liveroom_minimize");

        // 弹幕按钮
        enableDanmakuInput(state.isGossipEnable());
    }

    @UiThread
    private void enableDanmakuInput(boolean toggle) {
        // While gossip is prohibited the holder text and the send button are disabled and the
        // holder shows a notice instead of its hint.
        mGossipHolderText.setEnabled(toggle);
        mDanmakuSendBtn.setEnabled(toggle);
        mGossipHolderText.setText(toggle ? gossipHint : "禁言中，暂时无法发言");
    }


    private void sendMessageToStudioPage(int messageType) {
        ViewParent thisParent = getParent();
        // The message is sent only when the direct parent implements IStudioPage; otherwise it is
        // dropped without any error.
        if (thisParent != null && thisParent instanceof IStudioPage) {
            ((IStudioPage) thisParent).studioPageHandler().sendEmptyMessage(messageType);
        }
    }

    /**
     * 自定义接口：工具栏事件回调
     */
    public interface ToolbarListener {
        /**
         * Operation values passed as the operation argument of onToolsSelected.
         */
        String OPERATION_TOOLS_SCALE_VIDEO = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SCALE_VIDEO";
        String OPERATION_TOOLS_TOGGLE_EFFECTS = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_TOGGLE_EFFECTS";
        String OPERATION_TOOLS_PRESENT_GIFT = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_PRESENT_GIFT";
        String OPERATION_TOOLS_RECHANGE = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_RECHANGE";
        String OPERATION_TOOLS_SEND_DANMAKU = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SEND_DANMAKU";
        String OPERATION_TOOLS_GIFT_PICK = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_GIFT_PICK";
        String OPERATION_TOOLS_SHOW_INPUTPOPUP = "cn.teldero.livdsdk.studio.OPERATION_TOOLS_SHOW_INPUTPOPUP";

        // Extras
        String EXT_GIFT_GOODS_SN = "cn.teldero.livesdk.studio.EXT_GIFT_GOODS_SN";
        String EXT_GIFT_GOODS_NAME = "cn.teldero.livesdk.studio.EXT_GIFT_GOODS_NAME";
        String EXT_GIFT_GOODS_AMOUNT = "cn.teldero.livesdk.studio.EXT_GIFT_GOODS_AMOUNT";
        String EXT_GIFT_PRESENT_CUSTOM = "cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_CUSTOM";
        String EXT_GIFT_PRESENT_PAY_TYPE = "cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_PAY_TPE";
        String EXT_GIFT_PRESENT_GOODS = "cn.teldero.livesdk.studio.EXT_GIFT_PRESENT_GOODS";

        /**
         * Bundle key for the danmaku text; this panel puts an empty string under it when it opens
         * the input popup.
         */
        String EXT_DANMAKU = "cn.teldero.livesdk.studio.EXT_DANMAKU";

        /**
         * view is the panel that raised the event; ext is null for every operation except the
         * input popup.
         */
        void onToolsSelected(ToolsBottomPanel view, String operation, Bundle ext);
    }


    /**
     * 自定义回调：热词事件
     */
    public interface OnToolsTranslateListener {

        /**
         * 恢复软键盘
         */
        void onTranslationRestore();

        /**
         * 开始平移
         */
        void onTranslationStart();

    }
}
