/*
 * A header bar for an embedded web page, holding a back control and a title text. Both are
 * inflated from a plugin layout by the three-argument constructor, which every other constructor
 * reaches. Page events reach it through TitleViewAction to set the title and the back visibility,
 * and it forwards back taps to an EventListener.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

@Keep
public class TitleView extends RelativeLayout implements View.OnClickListener
        , TitleViewAction {
    private View viewBack;
    private TextView tvTitle;
    private EventListener listener;

    public interface EventListener {
        boolean refreshClick();

        boolean backClick();
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadXml();
        initView();
    }

    private void loadXml() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(RR.layout.ch_layout_float_title, this, true);
    }

    private void initView() {
        setBackgroundResource(RR.color.ch_white);
        viewBack = findViewById(RR.id.ch_float_title_back);
        tvTitle = (TextView) findViewById(RR.id.ch_float_title_tv);
        viewBack.setOnClickListener(this);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(String url) {
        // A blank page shows an empty title instead of its address.
        if ("about:blank".equals(url)) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(url);
        }
    }

    @Override
    public void canGoBack(boolean can) {
        // INVISIBLE rather than GONE keeps the back control's space, so the title does not shift.
        viewBack.setVisibility(can ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setProgress(int progress, String url) {
    }

    /**
     * Acts only when the parent is a LinearLayout. A height of 50dp shows the bar, and 0 hides it
     * without removing it.
     */
    public void setSize(boolean isWebview) {
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

            int titleHeight = isWebview ? ViewUtil.dp2px(getContext(), 50) : 0;
            layoutParams.height = titleHeight;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is not null-checked, so setListener must be called before the back control
        // can be tapped. The return value of backClick is ignored.
        if (v == viewBack) {
            listener.backClick();
        }
    }
}
