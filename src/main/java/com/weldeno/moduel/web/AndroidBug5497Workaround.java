/*
 * Resizes a content view so it stays above the soft keyboard, and can also report keyboard height
 * and state to a KeyboardManager bound to a CHWebView. A global layout listener on the view
 * recomputes the visible window height on every layout pass. When that height changes, the view's
 * layout params height is set to either the reference height or the visible height, and a new
 * layout is requested. The instance created by assistViewGroup is kept alive only through that
 * listener.
 */
package com.weldeno.moduel.web;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.weldeno.external.PluginApplication;
import com.weldeno.ui.act.KeyboardManager;
import com.weldeno.utils.ViewUtil;

public class AndroidBug5497Workaround {
    KeyboardManager keyboardManager;
    /**
     * Reference height without the keyboard; it is computed on the first height change and then
     * stays fixed for the life of the instance.
     */
    int contentHeight = 0;
    public static void assistViewGroup(ViewGroup viewGroup) {
        new AndroidBug5497Workaround(viewGroup);
    }


    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    public AndroidBug5497Workaround(ViewGroup viewGroup, CHWebView chWebView) {
        if (chWebView != null){
            keyboardManager = new KeyboardManager();
            keyboardManager.init(chWebView);
        }
        mChildOfContent = viewGroup;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    public AndroidBug5497Workaround(ViewGroup viewGroup) {
        this(viewGroup,null);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at zero, so the first layout pass with a non-zero visible
        // height always runs this block.
        if (usableHeightNow != usableHeightPrevious) {
            // Determine the reference height once
            if (contentHeight==0){
                int dp = ViewUtil.dp2px(PluginApplication.getContext(),100);
                // If the root is more than 100dp taller than the view, the root height becomes the
                // reference; otherwise the smaller of the two heights is used.
                if (mChildOfContent.getRootView().getHeight() - mChildOfContent.getHeight()>dp){
                    contentHeight = mChildOfContent.getRootView().getHeight();
                }else {
                    contentHeight = Math.min(mChildOfContent.getRootView().getHeight(),mChildOfContent.getHeight()) ;
                }
            }

            int usableHeightSansKeyboard = contentHeight;
            if(keyboardManager!=null){
                keyboardManager.setRootHeight(usableHeightSansKeyboard);
            }

            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the reference height counts as the keyboard being
            // open. With a 2000px reference and 1200px visible, the difference of 800 exceeds 500,
            // so the view is set to 1200px. With 1900px visible, the difference of 100 is below
            // 500, so the view is restored to 2000px.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                if(keyboardManager!=null){
                    keyboardManager.setKeyboardHeight(heightDifference);
                    keyboardManager.setKeyboardState(1);
                }
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                if(keyboardManager!=null){
                    keyboardManager.setKeyboardState(0);
                }
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
