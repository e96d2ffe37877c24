/*
 * Shows a quit prompt over the game activity with a confirm button, two play-mode buttons and a
 * close icon, and passes the user's choice to an OnQuitListener. The Builder creates the dialog
 * and puts the listener into its DialogController. The click handler reads that listener when a
 * button is tapped. Every handled tap dismisses the dialog and sets the shared LiveHomePage.exits
 * flag to false, except an audio-mode tap while offline.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.YZLiveDialog;
import cn.teldero.livesdk.home.LiveHomePage;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;

public class QuitAlertDialog extends YZLiveDialog implements View.OnClickListener {

    private ImageView mConfirmButton;
    private ImageView mModeAudioButton;
    private ImageView mModePlayButton;

    /**
     * Holds the listener, which only Builder.build fills in; with no listener set, every button
     * still dismisses the dialog.
     */
    private DialogController controller = new DialogController();

    QuitAlertDialog(Context context) {
        // The context argument is not used; the dialog always attaches to the game activity
        // returned by SdkLifeCycle.
        super(SdkLifeCycle.getInstance().getGameActivity());
    }

    @Override protected int provideContentLayout() {
        // The layout is resolved by name through the plugin's context, not the activity's.
        return ResUtil.getLayoutId(PluginApplication.getContext(),
		        "wml_studio_dialog_quit_alert");
    }

    @Override
    protected void initContentView(Context ctx, View content) {
        super.initContentView(ctx, content);
        mConfirmButton = (ImageView) ViewUtils.findViewById(content,
		        "wml_btn_confirm");
        mModeAudioButton = (ImageView) ViewUtils.findViewById(content,
		        "wml_btn_mode_audio");
        mModePlayButton = (ImageView) ViewUtils.findViewById(content,
		        "wml_btn_mode_play");

        // All four views share this dialog as their listener, and onClick tells them apart by
        // object identity.
        mConfirmButton.setOnClickListener(this);
        mModeAudioButton.setOnClickListener(this);
        mModePlayButton.setOnClickListener(this);

        final View closeBtn = ViewUtils.findViewById(content,
		        "wml_iv_close");
        closeBtn.setOnClickListener(this);
    }

    /**
     * The close icon matches none of the branches, so it only dismisses and resets the flag. Audio
     * mode checks the network first: when offline it shows a toast and returns, leaving the dialog
     * open and LiveHomePage.exits unchanged.
     */
    @Override public void onClick(View v) {
        if (v == mConfirmButton) {
            if (controller.listener != null) controller.listener.onQuit();
        } else if (v == mModeAudioButton) {
            if (!NetworkUtil.isNetworkAvailable(getContext())){
                ToastUtil.show(getContext(), "暂无网络");
                return;
            }
            if (controller.listener != null) controller.listener.onChangePlayMode(1);
        } else if (v == mModePlayButton) {
            if (controller.listener != null) controller.listener.onChangePlayMode(2);
        }
        dismiss();
        // Runs after dismiss on every path that reaches here, including confirm and close.
        LiveHomePage.exits.set(false);
    }

	@Deprecated
    private void setupButtonEffect(View btn, boolean isMultiColorButton) {
        Context context = PluginApplication.getContext();
        if (isMultiColorButton) {
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] { -android.R.attr.state_pressed },
			        ContextUtils.getDrawable(context,
					        "wml_img_live_button_negative"));
            bg.addState(new int[] { android.R.attr.state_pressed },
			        ContextUtils.getDrawable(context,
					        "wml_img_live_button_positive"));
            ViewUtils.setBackground(btn, bg);
        } else {
            ViewUtils.setBackground(btn,
		            "wml_img_live_button_positive");
        }
        btn.setOnClickListener(this);
    }

    public static class Builder {
        Context context;
        OnQuitListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnQuitListener(OnQuitListener listener) {
            this.listener = listener;
            return this;
        }

        public QuitAlertDialog build() {
            QuitAlertDialog dialog = new QuitAlertDialog(context);
            dialog.controller.listener = listener;
            return dialog;
        }
    }

    public interface OnQuitListener {
        void onQuit();
        void onChangePlayMode(int liveMode);
    }

    private static class DialogController {
        OnQuitListener listener;
    }
}
