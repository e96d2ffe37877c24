/*
 * Holds at most one window and decides whether to create a new one or show the one already held.
 * When no window is held, showWindow opens LandWindow or PortraitWindow according to the
 * orientation. A held window is shown again only when its decor view is GONE, and baseWindow is
 * set only through setWindow. dismissDialogDelay schedules a delayed real dismissal that runs only
 * if the same window is still hidden. dispose, called at logout, dismisses the window and drops
 * the singleton.
 */
package com.weldeno.moduel.window;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatview.UrlKeepAlive;
import com.weldeno.utils.LogUtil;

public class WindowMgr implements IDispose {
    static WindowMgr instance;
    BaseWindow baseWindow;
    static final String TAG = "WindowMgr";
    DelayRunnable delayRunnable;

    private WindowMgr() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static WindowMgr getInstance(){
        if(instance == null){
            instance = new WindowMgr();
        }
        return instance;
    }

    public void showWindow(Activity activity, String initUrl){
        if(SdkParams.getInstance().isLandscape()){
            if(baseWindow == null){
                LandWindow.showWindow(activity,initUrl);
            }else{
                // A held window that is still visible is left as it is, and initUrl is ignored
                // whenever a window is held.
                if(isFloatDialogHide()){
                    baseWindow.show();
                }
            }
        }else{
            if(baseWindow == null){
                PortraitWindow.showWindow(activity,initUrl);
            }else{
                if(isFloatDialogHide()){
                    baseWindow.show();
                }
            }
        }
    }

    public void setWindow(BaseWindow dialog){
        this.baseWindow = dialog;
    }

    /**
     * A missing window or decor view counts as not hidden, so that window is neither shown again
     * nor dismissed by the delayed task.
     */
    private boolean isFloatDialogHide(){
        if(baseWindow == null){
            return false;
        }
        Window window = baseWindow.getWindow();
        if(window == null){
            return false;
        }
        View decorView = window.getDecorView();
        if(decorView == null){
            return false;
        }
        return decorView.getVisibility() == View.GONE;
    }

    /**
     * Any pending dismissal is cancelled before a new one is scheduled, so at most one is queued.
     * Nothing is scheduled when no window is held.
     */
    public void dismissDialogDelay(){
        if(cancelDismissDialogDelay()) {
            // The task is tagged with the window's hashCode, so it cannot dismiss a different
            // window set later.
            delayRunnable = new DelayRunnable(baseWindow.hashCode());
            UIHandler.postDelay(delayRunnable, UrlKeepAlive.getDelayMills());
        }
    }

    /**
     * Returns whether a window is held. With no window, a queued task is not removed, but it finds
     * nothing hidden when it runs and does nothing.
     */
    public boolean cancelDismissDialogDelay(){
        if(baseWindow == null){
            return false;
        }
        if(delayRunnable != null){
            UIHandler.removeRunnable(delayRunnable);
            delayRunnable = null;
        }
        return true;
    }

    /**
     * realDismiss is used instead of a plain dismiss. Any exception it throws is logged and not
     * passed on.
     */
    protected void dismiss(BaseWindow dialog){
        if(dialog != null){
            try {
                dialog.realDismiss();
            }catch (Exception exp){
                LogUtil.e(exp,TAG,"dismiss");
            }
        }
    }

    @Override
    public void dispose() {
        dismiss(baseWindow);
        baseWindow = null;
        // Resetting instance makes the next getInstance build a new manager, which registers for
        // logout again.
        instance = null;
    }

    class DelayRunnable implements Runnable{
        private int hashCode;

        public DelayRunnable(int hashCode){
            this.hashCode = hashCode;
        }

        @Override
        public void run() {
            Dialog dialog = baseWindow;
            // isFloatDialogHide is checked first and returns false for a null window, so dialog is
            // not dereferenced when it is null. A window shown again before the delay ends is
            // kept.
            if(isFloatDialogHide() && dialog.hashCode() == this.hashCode){
                dismiss(baseWindow);
                baseWindow = null;
            }
        }
    }
}
