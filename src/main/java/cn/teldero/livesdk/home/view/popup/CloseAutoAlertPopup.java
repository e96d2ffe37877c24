package cn.teldero.livesdk.home.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.home.view.popup.BasePopup;

public class CloseAutoAlertPopup
extends BasePopup
implements View.OnClickListener {
    private CloseConfirmListener confirmListener;
    private View mConfirmBtn;
    private View mCancelBtn;

    public CloseAutoAlertPopup(Handler handler) {
        super(handler);
    }

    public void show(Activity activity, CloseConfirmListener listener) {
        this.confirmListener = listener;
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
        this.mConfirmBtn = this.mContentView.findViewById(this.getViewId("wml_btn_confirm"));
        this.mCancelBtn = this.mContentView.findViewById(this.getViewId("wml_btn_cancel"));
        this.mConfirmBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.mConfirmBtn && this.confirmListener != null) {
            this.confirmListener.confirm();
        }
        this.close();
    }

    @Override
    public void release() {
        this.confirmListener = null;
    }

    public static interface CloseConfirmListener {
        public void confirm();
    }
}
