/*
 * Shows an empty-state placeholder as a vertical, centered LinearLayout whose constructor adds an
 * ImageView and one tip TextView, the text taking its color and message from named resources.
 * Taps on that text are forwarded to one optional EmptyHolderClickListener. The remaining setters
 * restyle the text, or resize, reposition and fill the mEmptyImage field, and toggle switches the
 * holder's own visibility through ViewUtils.
 */
package cn.teldero.livesdk.common.view.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ViewUtils;

/**
 * The holder is itself the click handler for the tip text, so one onClick serves it.
 */
public class YZLiveEmptyHolder extends LinearLayout implements View.OnClickListener {
    private ImageView mEmptyImage;
    private TextView mEmptyTipsText;
    /**
     * Single listener slot: a later set replaces the earlier listener, and null stops forwarding.
     */
    private EmptyHolderClickListener holderListener;

    public YZLiveEmptyHolder(Context context) {
        this(context, null);
    }

    public YZLiveEmptyHolder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZLiveEmptyHolder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent(context);
    }

    private void initContent(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mEmptyImage = new ImageView(context);
        addView(mEmptyImage);

        mEmptyTipsText = new TextView(context);
        mEmptyTipsText.setTextColor(ContextUtils.getColor(context, "wml_home_empty_text"));
        mEmptyTipsText.setTextSize(13f);
        mEmptyTipsText.setText(ContextUtils.getString(context, "wml_live_blank_content"));
        // Weight 1 hands the text any spare height in the vertical layout.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // fromDip turns dp into pixels for the screen density, e.g. 10dp becomes 30px at density
        // 3, then truncates to int.
        textLp.topMargin = (int) ScreenUtil.fromDip(context, 10);
        mEmptyTipsText.setOnClickListener(this);

        addView(mEmptyTipsText, textLp);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (holderListener != null) {
            holderListener.onClick();
        }
    }

    // 点击事件
    public interface EmptyHolderClickListener {
        void onClick();
    }

    public void setEmptyHolderClickListener(EmptyHolderClickListener l) {
        this.holderListener = l;
    }

    public void setEmptyImage(String val) {
        // Null or empty values leave the current image unchanged.
        if (TextUtils.isEmpty(val)) return;
        ViewUtils.setImageDrawable(mEmptyImage, val);
    }

    public void setEmptyImageSize(int w, int h) {
        // Existing params are edited in place; otherwise new w by h params are built before being
        // applied.
        LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) mEmptyImage.getLayoutParams();
        if (ivLp != null) {
            ivLp.width = w;
            ivLp.height = h;
        } else {
            ivLp = new LinearLayout.LayoutParams(w, h, Gravity.CENTER);
        }
        mEmptyImage.setLayoutParams(ivLp);
    }

    public void setEmptyImageMargin(int val) {
        LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) mEmptyImage.getLayoutParams();
        if (ivLp == null) {
            ivLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }
        // val is taken in dp, and the same pixel margin goes on all four sides.
        int margin = (int) ScreenUtil.fromDip(getContext(), val);
        ivLp.setMargins(margin, margin, margin, margin);
        mEmptyImage.setLayoutParams(ivLp);
    }

    public void setEmptyMessage(String val) {
        // Setting a message also forces the text visible, so it reappears even if it was hidden.
        mEmptyTipsText.setText(StringUtils.value(val));
        ViewUtils.visible(mEmptyTipsText, true);
    }

    public void setEmptyTextColor(@ColorInt int color) {
        mEmptyTipsText.setTextColor(color);
    }

    public void setEmptyTextSize(float size) {
        mEmptyTipsText.setTextSize(size);
    }

    public void setEmptyTextContentGravity(int gravity) {
        mEmptyTipsText.setGravity(gravity);
    }

    /**
     * val is taken in dp; only the top margin changes, the other three keep their values.
     */
    public void setEmptyTextMargin(int val) {
        LinearLayout.LayoutParams textLp = (LinearLayout.LayoutParams) mEmptyTipsText.getLayoutParams();
        if (textLp == null) {
            textLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }
        int margin = (int) ScreenUtil.fromDip(getContext(), val);
        textLp.topMargin = margin;
        mEmptyTipsText.setLayoutParams(textLp);
    }

    public void toggle(boolean visible) {
        // Switches the whole holder, text and image together, rather than a single child.
        ViewUtils.visible(this, visible, true);
    }
}
