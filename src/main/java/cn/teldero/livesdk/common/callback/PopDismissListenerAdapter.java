package cn.teldero.livesdk.common.callback;

import android.content.DialogInterface;
import android.widget.PopupWindow;

/**
 * One dismiss listener for both dialogs and popup windows; subclasses override the callback they need.
 */
public abstract class PopDismissListenerAdapter implements DialogInterface.OnDismissListener,
        PopupWindow.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onDismiss() {
    }
}
