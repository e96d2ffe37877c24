/*
 * Shows an indeterminate loading spinner over part of the view tree. A static show call walks up
 * from an anchor view to the window's content FrameLayout, or failing that another FrameLayout,
 * builds a fresh spinner, optionally wraps it in a full-size click-absorbing mask, and adds it on
 * the UI thread. Only the latest spinner is tracked, through a weak reference, and dismiss removes
 * that spinner and its mask. isShowProgress gates the one-argument show so repeats do nothing
 * until dismiss clears it.
 */
package cn.teldero.livesdk.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Description: 加载中提示圆圈
 * <ul></ul>
 * </p>
 *
 */
@SuppressWarnings({"NullableProblems", "SameParameterValue"})
public class YZLiveLoadingProgress extends ProgressBar {

    // 加载中遮罩Tag
    private static final String PROGRESS_MASK_TAG = "mask";
    // Tag placed on the spinner when it was built inside a mask; attach checks it to decide what
    // to add.
    private static final String PROGRESS_WITH_MASK_TAG = "with_mask";
    // Guards the second check and read of sInstanceRef in dismiss.
    private static final Object sLock = new Object();

    // Weak, so a spinner from a finished screen can be collected; dismiss then finds nothing to
    // remove.
    private static WeakReference<YZLiveLoadingProgress> sInstanceRef;
    // Set by the one-argument show once it has built a spinner, and cleared only by dismiss.
    public static boolean isShowProgress = false;
    public boolean isShowing = false;

    public YZLiveLoadingProgress(Context context) {
        this(context, null);
    }

    public YZLiveLoadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public YZLiveLoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @UiThread
    @Nullable
    public static YZLiveLoadingProgress show(@Nullable View anchorView) {
        // While a spinner from this overload is up, returns null and shows nothing.
        if (!isShowProgress) {
            final YZLiveLoadingProgress progress = showWithAnchor(anchorView, true);
            isShowProgress = progress != null;
            return progress;
        }

        return null;
    }

    @Nullable
    public static YZLiveLoadingProgress show(@Nullable View anchorView, boolean withMask) {
        // This overload ignores isShowProgress and never sets it; it always removes the tracked
        // spinner before showing a new one.
        if (anchorView == null) return null;
        dismiss();
        return showWithAnchor(anchorView, withMask);
    }

    public static void dismiss() {
        // Checked once without the lock to skip locking when nothing is tracked, then again inside
        // it.
        if (sInstanceRef != null && sInstanceRef.get() != null) {
            try {
                synchronized (sLock) {
                    if (sInstanceRef != null && sInstanceRef.get() != null) {
                        final YZLiveLoadingProgress safeProgress = sInstanceRef.get();
                        // Removal is posted to the UI thread, so the view may still be attached
                        // when dismiss returns.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                safeProgress.performDismiss();
                            }
                        });
                    }
                }
            } catch (Exception ignored) {}
        }
        // Cleared even when no spinner was tracked.
        isShowProgress = false;
    }

    private static YZLiveLoadingProgress showWithAnchor(View fromView, boolean withMask) {
        final ViewGroup suitableParent = findSuitableParent(fromView);

        // With no FrameLayout among the anchor and its ancestors, nothing is built and null is
        // returned.
        if (suitableParent == null) return null;

        final YZLiveLoadingProgress progress = buildAttachProgress(fromView.getContext(), withMask);

        try {
            // The reference is replaced before the attach is posted, so a dismiss straight after
            // show targets this spinner.
            sInstanceRef = new WeakReference<>(progress);
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.attach(suitableParent);
                }
            });
        } catch (Exception ignored) {}

        return progress;
    }

    private static YZLiveLoadingProgress buildAttachProgress(Context context, boolean withMask) {
        YZLiveLoadingProgress progress = new YZLiveLoadingProgress(context);
        if (withMask) {
            progress.initMask();
            progress.setTag(PROGRESS_WITH_MASK_TAG);
        }
        return progress;
    }

    // Returns at once at a FrameLayout whose id is android.R.id.content; otherwise fallback keeps
    // being overwritten, so the FrameLayout nearest the root wins. Example: anchor in FrameLayout
    // A inside FrameLayout B, no content frame, gives B.
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {

                    return (ViewGroup) view; // 支持返回一个合适的 ContentParent
                } else {
                    fallback = (ViewGroup) view; // 支持返回任意一个 FrameLayout
                }
            }

            // The walk stops when a parent is not a View, as at the view root.
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }

    private void init(Context context) {
        // color="@android:color/transparent" 必须设置为透明，否则会和底色重合；
        ViewUtils.setBackground(this, new ColorDrawable(Color.TRANSPARENT));
        setIndeterminate(true);
        setIndeterminateDrawable(ContextUtils.getDrawable(context, "wml_loading_animation"));

        int defWidth = ContextUtils.getDimens(context, "wml_common_loading_prompt_width");
        int defHeight = ContextUtils.getDimens(context, "wml_common_loading_prompt_height");
        // Default size comes from dimension resources, centered within a FrameLayout parent.
        FrameLayout.LayoutParams defLP = new FrameLayout.LayoutParams(defWidth, defHeight, Gravity.CENTER);
        setLayoutParams(defLP);
    }

    private void initMask() {
        FrameLayout mask = new FrameLayout(getContext());
        mask.setTag(PROGRESS_MASK_TAG);
        mask.setBackgroundColor(ContextUtils.getColor(getContext(), "wml_common_loading_prompt_mask"));
        mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The mask becomes the spinner's parent, which attach later detects to add the mask
        // instead.
        mask.addView(this);
        // The no-op click listener makes the mask consume taps, so views beneath it cannot be
        // clicked.
        mask.setOnClickListener(ViewUtils.emptyClick());
    }

    private void attach(ViewGroup parent) {
        // isShowing only blocks re-entry during this one addView and is cleared right after.
        if (isShowing) return;
        isShowing = true;
        View realAttachView = this;

        // A spinner built with a mask is added through its mask; otherwise the spinner itself is
        // added.
        if (PROGRESS_WITH_MASK_TAG.equals(getTag()) && getParent() != null) {
            final View parentView = (View) realAttachView.getParent();
            if (PROGRESS_MASK_TAG.equals(parentView.getTag())) {
                realAttachView = parentView;
            }
        }
        parent.addView(realAttachView);
        isShowing = false;
    }

    private void performDismiss() {
        // Detaches the spinner; if its old parent is the mask, the mask is detached from its own
        // parent as well.
        final ViewGroup oldParent = ViewUtils.detachParent(this);
        if (oldParent != null && PROGRESS_MASK_TAG.equals(oldParent.getTag())) {
            ViewUtils.detachParent(oldParent);
        }
    }

}
