/*
 * Scrolls a web view when a tap lands in the part of the screen that the soft keyboard covers once
 * it pops up. init hooks two listeners on the view. One adds each scroll change to a running
 * total. The other records the Y of the latest touch and can swallow touches. The host reports the
 * root height, keyboard height and keyboard state. When the keyboard shows, the scroll totals are
 * reset and touches are blocked, and 500 ms later checkHitZone compares the stored touch Y with
 * the keyboard's top edge and scrolls by any shortfall. Both heights must be set before the state
 * change for that check to be meaningful.
 */
package com.weldeno.ui.act;

import android.view.MotionEvent;
import android.view.View;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.utils.LogUtil;

/**
 * 输入法弹出时，若点击位置被输入法遮挡，则滚动网页
 */
public class KeyboardManager {
    private static final String TAG = "KeyboardManager";
    CHWebView chWebView;
    int keyboardheight;
    int rootHeight;
    int lastScrollTop;
    int lastOldScrollTop;
    int totalScrollTop;
    int lastOnTouchY;

    public KeyboardManager() {

    }


    /**
     * Stores the view and registers its listeners; a null view leaves both listeners unset, so
     * touch Y and scroll totals are never updated.
     */
    public void init(CHWebView webView) {
        this.chWebView = webView;
        setEvent();
    }

    private void setEvent() {
        if (chWebView == null) return;
        chWebView.setOnScrollChangedCallback(new CHWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                lastScrollTop = t;
                lastOldScrollTop = oldt;
                // Adds the delta of each scroll event, so after a reset this holds the net scroll
                // since the keyboard appeared.
                totalScrollTop += lastScrollTop - lastOldScrollTop;
            }
        });
        chWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastOnTouchY = (int) event.getY();
                if (cannotTouch)
                    LogUtil.e(TAG, "触摸事件被禁用");
                // Returning true consumes the touch, so the web view gets no touches until the
                // delayed hit check has run.
                return cannotTouch;
            }
        });
    }

    private String padToFour(int i) {
        //左侧补空格到四位
        if (i < 10) return "   " + i;
        else if (i < 100) return "  " + i;
        else if (i < 1000) return " " + i;
        else return "" + i;
    }

    public void setRootHeight(int height) {
        if (rootHeight != height) {
            LogUtil.d(TAG, "布局高度", height, rootHeight);
            rootHeight = height;
        }
    }

    public void setKeyboardHeight(int height) {
        if (keyboardheight != height) {
            LogUtil.d(TAG, "键盘高度", height, keyboardheight);
            keyboardheight = height;
        }
    }

    public void setKeyboardState(int state) {
        if (state == 0) {
            LogUtil.d(TAG, "键盘隐藏");
        } else {
            LogUtil.d(TAG, "键盘弹出");
            // Blocks touches until the delayed check below clears the flag; scroll changes that
            // arrive within the 500 ms still count toward totalScrollTop.
            cannotTouch = true;
            //清空滑动
            lastScrollTop = 0;
            lastOldScrollTop = 0;
            totalScrollTop = 0;
            if (chWebView == null) return;
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    if (chWebView == null) return;

                    //检测是否命中输入法区域
                    checkHitZone();
                    cannotTouch = false;
                }
            }, 500);
        }
    }

    boolean cannotTouch;

    private void checkHitZone() {
        // Zero is treated as "no touch recorded", which also skips a touch exactly at the top
        // edge.
        if (lastOnTouchY == 0) {
            LogUtil.e(TAG, "检测是否命中输入法区域", "touch为0");
            return;
        }
        //点击位置大于输入法弹出位置,并且不在键盘的头部分（键盘高度的8分之一的高度
        int targetHeight = keyboardheight / 8;
        // The threshold sits one eighth of the keyboard height above the keyboard's top; e.g. root
        // 2000, keyboard 800 gives 2000 - 800 - 100 = 1100, so a touch at 1500 counts as a hit.
        if (lastOnTouchY > rootHeight - keyboardheight - targetHeight) {
            // Branches on the last reported scroll top, while the amount still owed is measured
            // against the accumulated totalScrollTop.
            if (lastScrollTop > 0) {
                // 命中输入法区域，发生了滑动，判断滑动距离是否够了，不够就补齐
                int needScroll = lastOnTouchY - (rootHeight - keyboardheight) + targetHeight;
                LogUtil.d(TAG, "命中输入法区域，产生了滑动");
                // With touch 1500, root 2000 and keyboard 800, needScroll is 400; after 200 px of
                // scroll this scrolls by 400 - 200 + 100 = 300.
                if (needScroll > totalScrollTop) {
                    LogUtil.e(TAG, "补充滑动!!!", needScroll - totalScrollTop + 100);
                    chWebView.scrollBy(0, needScroll - totalScrollTop + 100);
                }
            } else {
                //点击命中区域，然后没有发生滑动
                int needScroll = lastOnTouchY - (rootHeight - keyboardheight) + targetHeight + 100;
                LogUtil.e(TAG, "命中输入法区域，未发生滑动，调用scrollBy", needScroll);
                chWebView.scrollBy(0, needScroll);
            }
        } else {
            LogUtil.d(TAG, "未命中输入法区域");
        }
    }
}
