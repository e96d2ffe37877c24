/*
 * Shows an insufficient-balance dialog over the game activity whose single recharge button calls
 * an OnRechangeListener and then closes the dialog. The constructor is private, so Builder is the
 * only way to create it, and Builder copies the listener into the Controller before returning the
 * dialog.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.content.Context;
import android.view.View;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.YZLiveDialog;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;

/**
 * 充值不足 dialog
 */
public class RechangeDialog extends YZLiveDialog implements View.OnClickListener {

    private Controller controller = new Controller();

    private View mRechangeBtn;

    private RechangeDialog(Context context) {
        // Ignores the context argument and attaches to SdkLifeCycle's game activity.
        super(SdkLifeCycle.getInstance().getGameActivity());
    }

    @Override
    protected int provideContentLayout() {
        return ResUtil.getLayoutId(PluginApplication.getContext(),
                        "wml_studio_present_to_rechange");
    }

    @Override
    protected void initContentView(Context ctx, View content) {
        super.initContentView(ctx, content);
        mRechangeBtn = ViewUtils.findViewById(content, "wml_btn_rechange");
        mRechangeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on other views do nothing here. The listener runs before dismiss, and with a null
        // listener the button still closes the dialog.
        if (v == mRechangeBtn) {
            if (controller.onRechangeListener != null) {
                controller.onRechangeListener.onClickRechange();
            }
            dismiss();
        }
    }

    /**
     * Keeps the listener that Builder.build assigns after construction.
     */
    private static class Controller {
        OnRechangeListener onRechangeListener;
    }

    public interface OnRechangeListener {
        void onClickRechange();
    }

    public static class Builder {
        Context context;
        int initialCount;
        OnRechangeListener onRechangeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInitialCount(int count) {
            this.initialCount = count;
            return this;
        }

        public Builder setOnRechangeListener(OnRechangeListener listener) {
            this.onRechangeListener = listener;
            return this;
        }

        public RechangeDialog build() {
            RechangeDialog dialog = new RechangeDialog(context);
            dialog.controller.onRechangeListener = onRechangeListener;
            return dialog;
        }

        public void show() {
            // Builds a fresh dialog on each call, so two calls show two separate dialogs.
            build().show();
        }
    }
}
