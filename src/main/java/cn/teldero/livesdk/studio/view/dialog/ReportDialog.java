/*
 * Lets the user report a streamer by picking one of four reasons and confirming. Builder stores
 * the target name in Params and the confirm listener in Controller. onStart renders the title with
 * the target highlighted. initContentView wires four CompoundButtons, and onCheckedChanged keeps
 * them mutually exclusive while recording the picked option's text and view. Confirm passes that
 * reason, the view and the dialog itself to the listener, which decides whether to dismiss.
 * Dismissing clears the option list, after which check changes are ignored.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.YZLiveDialog;
import cn.teldero.livesdk.studio.util.NetWork.NetworkUtil;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog extends YZLiveDialog
                implements DialogInterface.OnDismissListener,
                CompoundButton.OnCheckedChangeListener {

    public interface OnReportConfirmListener {
        void onReportConfirm(Dialog dialog, View opView, String opMessage);
    }

    private static final class Params extends P {
        /**
         * 被举报对象
         */
        String reportTarget;
        /**
         * 举报原因
         */
        String reportReason;
    }

    private static final class Controller {
        OnReportConfirmListener onReportConfirmListener;
		/**
		 * The most recently checked option, handed to the listener as opView.
		 */
		CompoundButton compoundButton;
    }

    private TextView mTitle;
    /**
     * 举报选项
     */
    private List<CompoundButton> mOptions;

    Controller controller;

    Params params;

    Context context;

    ReportDialog(Context context) {
        super(SdkLifeCycle.getInstance().getGameActivity());
        params = new Params();
        controller = new Controller();
        setOnDismissListener(this);
        // Resources are looked up through the plugin context, not the activity the dialog is
        // attached to.
        this.context = PluginApplication.getContext();
    }

    @Override protected int provideContentLayout() {
        return ResUtil.getLayoutId(context, "wml_studio_report");
    }

    @Override protected void onStart() {
        super.onStart();
        ContextUtils.getColor(context,
		        "wml_studio_report_title_highlight");
        String target = StringUtils.value(params.reportTarget);
        String value = String.format("你为什么举报主播 %s ？", target);
        // The highlight runs from the target's first occurrence to the last space, which sits just
        // before the full-width question mark. For target "Ann" the title is 你为什么举报主播 Ann ？,
        // indexOf gives 9 and lastIndexOf(' ') gives 12, so exactly "Ann" is coloured.
        SpannableString spannableString = new SpannableString(value);
        // 高亮标题
        spannableString.setSpan(new ForegroundColorSpan(-25755),
		        value.indexOf(target), value.lastIndexOf(' '),
		        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spannableString);
    }

    @Override protected void initContentView(Context ctx, View content) {
        // Passes the plugin context to the parent instead of ctx. The title is found through the
        // dialog's own findViewById, using an id resolved by name.
        super.initContentView(context, content);
        mTitle = (TextView)findViewById(
		        ResUtil.getViewId(context, "wml_text_title"));
        final CompoundButton option1 = (CompoundButton) ViewUtils.findViewById(
		        content, "wml_radio_report_option_violence");
        final CompoundButton option2 = (CompoundButton) ViewUtils.findViewById(
		        content, "wml_radio_report_option_erotic");
        final CompoundButton option3 = (CompoundButton) ViewUtils.findViewById(
		        content, "wml_radio_report_option_plug");
        final CompoundButton option4 = (CompoundButton) ViewUtils.findViewById(
		        content, "wml_radio_report_option_illegal");

        // 15dp converted to pixels, used as the square bounds of both indicator drawables.
        final int sizeOfPx = (int) ScreenUtil.fromDip(context, 15.0F);

        mOptions = new ArrayList<>(Arrays.asList(option1, option2, option3,
		        option4));
		// Each option gets its own StateListDrawable. A drawable that cannot be found just leaves
		// out that state rather than failing.
		for (CompoundButton button : mOptions) {
			StateListDrawable bg = new StateListDrawable();
			// normal
			Drawable normal = ContextUtils.getDrawable(context,
					"wml_pop1_tip_confirm_1");
			if (normal != null) {
				normal.setBounds(0, 0, sizeOfPx, sizeOfPx);
				bg.addState(new int[]{-android.R.attr.state_checked}, normal);
			}
			// selected
			Drawable selected = ContextUtils.getDrawable(context,
					"wml_pop1_tip_confirm_2");
			if (selected != null) {
				selected.setBounds(0, 0, sizeOfPx, sizeOfPx);
				bg.addState(new int[]{android.R.attr.state_checked}, selected);
			}
			button.setOnCheckedChangeListener(this);
			button.setButtonDrawable(bg);
		}

        final View confirm = ViewUtils.findViewById(content,
		        "wml_btn_confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
	            // When offline, a toast is shown and the dialog stays open. With no reason picked
	            // yet nothing happens, and the confirm button never dismisses the dialog itself.
	            if (!NetworkUtil.isNetworkAvailable(getContext())){
		            ToastUtil.show(getContext(), "暂无网络");
		            return;
	            }
                String reportReason = params.reportReason;
                if (!TextUtils.isEmpty(reportReason)) {
	                if (controller.onReportConfirmListener != null) {
		                controller.onReportConfirmListener.onReportConfirm(
				                ReportDialog.this,
				                controller.compoundButton, reportReason);
	                }
                }
            }
        });
        final View close = ViewUtils.findViewById(content, "wml_iv_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override public void onDismiss(DialogInterface dialog) {
        // Emptying the list makes onCheckedChanged skip all later changes through its isEmpty
        // guard.
        if (mOptions != null) mOptions.clear();
    }

    @Override public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
        // Only the checking event is handled. Unchecking the other options below fires this
        // listener again with isChecked false, and the guard turns that into a no-op, so the loop
        // is never re-entered.
        if (isChecked && mOptions != null && !mOptions.isEmpty()) {
        	String checkedValue = null;
            for (CompoundButton option : mOptions) {
            	if (buttonView == option)
            		checkedValue = option.getText().toString().trim();
                // Checks only the tapped option and clears the rest, giving single-choice
                // behaviour across the four views.
                option.setChecked(option == buttonView);
            }
	        // The reason is the tapped option's label with surrounding whitespace trimmed.
	        params.reportReason = StringUtils.value(checkedValue);
	        controller.compoundButton = buttonView;
        }
    }

    public static class Builder {
        Context context;
        String target;
        OnReportConfirmListener onReportConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder reportTarget(String target) {
            this.target = target;
            return this;
        }

        public Builder setOnReportConfirmListener(
		        OnReportConfirmListener listener) {
            this.onReportConfirmListener = listener;
            return this;
        }

        public ReportDialog build() {
            ReportDialog dialog = new ReportDialog(context);
            // The target goes through StringUtils.value before onStart formats it into the title.
            dialog.params.reportTarget = StringUtils.value(target);
            dialog.controller.onReportConfirmListener = onReportConfirmListener;
            return dialog;
        }

        public void show() {
            // Builds and shows a new dialog on each call.
            build().show();
        }
    }

}
