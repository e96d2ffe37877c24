/*
 * Lazily created singleton that tracks at most one floating web dialog and one auxiliary web
 * dialog. It registers itself for logout disposal. On dispose it dismisses and clears both
 * dialogs, then drops the instance, so the next getInstance call builds a new manager. A
 * float-ball click opens or re-shows the floating dialog only while no auxiliary dialog is
 * tracked. The floating dialog can be scheduled for dismissal after the keep-alive delay, and the
 * delayed task acts only if that same dialog is still tracked and hidden.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.act.ActCtrl;
import com.weldeno.utils.LogUtil;

public class WebDialogMgr implements IDispose {
    private static final String TAG = "WebDialogMgr";

    private WebDialogMgr() {
        // Each new instance adds itself to the SDK lifecycle's logout dispose list.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    private static WebDialogMgr instance;

    public static WebDialogMgr getInstance() {
        if (instance == null) {
            instance = new WebDialogMgr();
        }
        return instance;
    }

    private BaseWebDialog floatDialog;
    private BaseWebDialog utilDialog;

    public void floatBallClick(Activity activity) {
        //保存活动展示时间
        ActCtrl.saveActShowTime(activity);
        // The slot stays non-null until clear runs for that dialog. Until then any float-ball
        // click is ignored.
        if (isUtilDialogExist()) { //有其他弹窗, 不点击
            return;
        }
        Dialog dialog = floatDialog;
        // With no tracked floating dialog, a new one is created and stored. Otherwise the existing
        // one is re-shown only if its decor view is GONE, so a visible dialog is left as it is.
        if (!isFloatDialogExist()) {
            FloatWebDialog floatWebDialog = createFloatDialog(activity);
            floatWebDialog.show();
        } else {
            if (isFloatDialogHide())
                dialog.show();
        }
    }

    public void showAgreement(Activity act) {
        showAgreement(act, "https://passport-sdk.vendor.example/wap/protocol");
    }

    public void showAgreement(Activity act, String url) {
        createUtilDialog(act, url).show();
    }

    public void showCustomUtil(Activity act) {
        int gameId = SdkParams.getInstance().getAppId();
        // The game id from SdkParams is appended as a query parameter, together with a fixed os
        // value.
        String url = "http://gm.vendor.example/function/getCustomer.do?gameId=" + gameId + "&os=Android";
        createUtilDialog(act, url).show();
    }

    public void showPayQuestion(Activity act) {
        createUtilDialog(act, "https://passport-sdk.vendor.example/sdk/sdkHelp").show();
    }

    public void showSeaQuestion(Activity act, Params params) {
        String url = HttpClient.getWebUrl(params);
        createUtilDialog(act, url).show();
    }

    public void showAd(Activity act) {
        String link = DataStorage.getAdPicLink(PluginApplication.getContext());
        // Falls back to a fixed page when no ad link is stored.
        if (TextUtils.isEmpty(link)) {
            link = "https://wap.vendor.example";
        }
        createUtilDialog(act, link).show();
    }

    /**
     * 创建悬浮框
     */
    protected FloatWebDialog createFloatDialog(Activity act) {
        floatDialog = new FloatWebDialog(act);
        return (FloatWebDialog) floatDialog;
    }

    public UtilWebDialog createUtilDialog(Activity act, FloatConfigure.TypeLinkEntry url) {
        // Overwrites the tracked auxiliary dialog without dismissing the one it held before.
        utilDialog = new UtilWebDialog(act, url);
        return (UtilWebDialog) utilDialog;
    }

    public UtilWebDialog createUtilDialog(Activity act, String url) {
        utilDialog = new UtilWebDialog(act, url);
        return (UtilWebDialog) utilDialog;
    }

    public boolean isFloatDialogExist() {
        return floatDialog != null;
    }
    public boolean isUtilDialogExist() {
        return utilDialog != null;
    }

    public boolean isFloatDialogHide() {
        Dialog dialog = floatDialog;
        // The dialog must have a window. Hidden means the decor view is GONE; INVISIBLE does not
        // count.
        return isFloatDialogExist() && dialog.getWindow().getDecorView().getVisibility() == View.GONE;
    }

    protected void dismiss(BaseWebDialog dialog) {
        if (dialog != null) {
            // Exceptions thrown while dismissing are logged, not passed on to the caller.
            try {
                dialog.dismiss();
            } catch(Exception e) {
                LogUtil.e(e, TAG, "dismiss");
            }
        }
    }

    protected void clear(BaseWebDialog dialog) {
        // Chooses the slot by the argument's runtime type and never compares it with the tracked
        // dialog. A null argument clears nothing.
        if (dialog instanceof FloatWebDialog) { //小界面
            floatDialog = null;
        } else if (dialog instanceof UtilWebDialog) { //辅助界面
            utilDialog = null;
        }
    }

    /**
     * @return 有悬浮框存在则返回true
     */
    public boolean cancelDismissDialogDelay() {
        BaseWebDialog dialog = floatDialog;
        if (dialog == null) {
            return false;
        }
        // The task was posted on the floating dialog, so it is removed through that same dialog
        // before the field is dropped.
        if (delayRunnable != null) {
            dialog.removeDelayCallbacks(delayRunnable);
            delayRunnable = null;
        }
        return true;
    }

    DelayRunnable delayRunnable;

    public void dismissDialogDelay() {
        // Any earlier task is cancelled first, so at most one delayed dismissal is pending. With
        // no floating dialog, nothing is scheduled. The delay comes from UrlKeepAlive, which is
        // 120000 ms.
        if (cancelDismissDialogDelay()) {
            // The hash code ties the task to this particular dialog instance.
            delayRunnable = new DelayRunnable(floatDialog.hashCode());
            floatDialog.postDelay(delayRunnable, UrlKeepAlive.getDelayMills());
        }
    }

    /**
     * If the floating dialog was replaced before the delay ran out, the new dialog's hash code
     * differs and the task does nothing.
     */
    class DelayRunnable implements Runnable {

        private int hashCode;

        public DelayRunnable(int hashCode) {
            this.hashCode = hashCode;
        }

        @Override
        public void run() {
            //做一些验证, 是否是隐藏状态
            Dialog dialog = floatDialog;
            // isFloatDialogHide is false when the slot is null, so the hash code check never runs
            // on a null dialog.
            if (isFloatDialogHide()) {
                if (dialog.hashCode() == hashCode) {
                    dismiss(floatDialog);
                    clear(floatDialog);
                }
            }
        }
    }

    @Override
    public void dispose() {
        dismiss(floatDialog);
        // Clear runs after dismiss, so a failed dismiss still empties the slot.
        clear(floatDialog);
        dismiss(utilDialog);
        clear(utilDialog);
        delayRunnable = null;
        // With the static field cleared, getInstance builds a new manager, which registers for
        // logout again.
        instance = null;
    }
}
