package cn.teldero.livesdk.home.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class HomeContainerView
extends FrameLayout {
    private OnBackKeyListener onBackKeyListener;

    public HomeContainerView(Context context) {
        this(context, null);
    }

    public HomeContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.onBackKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 4 && this.onBackKeyListener != null) {
            if (event.getAction() == 1 && !event.isCanceled()) {
                this.onBackKeyListener.onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static interface OnBackKeyListener {
        public void onBackKey();
    }
}
