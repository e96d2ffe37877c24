package cn.teldero.livesdk.common.callback;

import android.content.DialogInterface;
import android.widget.PopupWindow;

public abstract class PopDismissListenerAdapter
implements DialogInterface.OnDismissListener,
PopupWindow.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onDismiss() {
    }
}
