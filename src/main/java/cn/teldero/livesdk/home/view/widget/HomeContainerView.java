package cn.teldero.livesdk.home.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root view of the live home. It takes focus so it can catch the back key and hand it to its
 * listener instead of the activity.
 */
public class HomeContainerView extends FrameLayout {
    private OnBackKeyListener onBackKeyListener;

    public HomeContainerView(Context context) {
        this(context, null);
    }

    public HomeContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        onBackKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a listener set, both back key events are consumed and the listener runs once, on
        // a key-up that was not canceled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackKeyListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                onBackKeyListener.onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnBackKeyListener {
        void onBackKey();
    }
}
