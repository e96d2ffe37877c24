/*
 * Shows a small confirm/cancel popup. show stores the listener before BasePopup.show runs init,
 * which wires both buttons to onClick. A confirm tap calls the listener first and then closes. A
 * cancel tap only closes. release clears the listener after dismissal.
 */
package cn.teldero.livesdk.home.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import cn.teldero.livesdk.common.util.ResUtil;

/**
 * Asks the user to confirm turning off in-play (settings popup); the listener hears only a confirm,
 * and either button closes the popup.
 */
public class CloseAutoAlertPopup extends BasePopup implements View.OnClickListener {
    private CloseConfirmListener confirmListener;
    private View mConfirmBtn;
    private View mCancelBtn;

    public CloseAutoAlertPopup(Handler handler) {
        super(handler);
    }

    public void show(Activity activity, CloseConfirmListener listener) {
        confirmListener = listener;
        super.show(activity);
    }

    @Override
    public int setContentLayout(Context context) {
        return ResUtil.getLayoutId(context, "wml_home_dialog_close_auto");
    }

    @Override
    public Point setContentSize() {
        return new Point(246, 150);
    }

    @Override
    public void init(Context context) {
        mConfirmBtn = mContentView.findViewById(getViewId("wml_btn_confirm"));
        mCancelBtn = mContentView.findViewById(getViewId("wml_btn_cancel"));
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A confirm with no listener set still closes the popup.
        if (v == mConfirmBtn && confirmListener != null) {
            confirmListener.confirm();
        }
        // Runs for both buttons, so the listener never hears a cancel.
        close();
    }

    @Override
    public void release() {
        confirmListener = null;
    }

    public interface CloseConfirmListener {
        void confirm();
    }
}
