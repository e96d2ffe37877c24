/*
 * Lets the user pick how many of a gift to send, using a digit keypad, minus and plus buttons,
 * cancel and confirm. The amount lives in P.amount. Typed digits build up in amountBuffer and are
 * parsed into the amount after each key, while minus and plus change the amount directly. Confirm
 * hands the amount to the OnGiftAmountPickListener set through Builder and dismisses the dialog.
 */
package cn.teldero.livesdk.studio.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.common.view.YZLiveDialog;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;

public class GiftAmountPickerDialog extends YZLiveDialog implements View.OnClickListener {

	private GiftAmountPickerDialog.P P = new GiftAmountPickerDialog.P();
	private Controller controller = new Controller();
	Context context =  PluginApplication.getContext();

	private View mCancelButton, mConfirmButton ;
	private TextView mAmountText ;
	private View mAmountDecBtn, mAmountIncBtn ;
	/**
	 * Digits typed since the last cancel, minus or plus; null before any typing.
	 */
	private StringBuffer amountBuffer ;

	private GiftAmountPickerDialog(Context context){
		// Always attached to the game activity from SdkLifeCycle; the context argument is not
		// used.
		super(SdkLifeCycle.getInstance().getGameActivity());
	}

	@Override
	protected int provideContentLayout() {
		return ResUtil.getLayoutId(context, "wml_studio_present_amount_picker");
	}

	@Override
	protected void initContentView(Context ctx, View contentView) {
		super.initContentView(context, contentView);
		mAmountText = (TextView) ViewUtils.findViewById(contentView, "wml_tv_amount_picker");
		mAmountDecBtn = ViewUtils.findViewById(contentView, "wml_btn_amount_dec");
		mAmountIncBtn = ViewUtils.findViewById(contentView, "wml_btn_amount_inc");

		mCancelButton = ViewUtils.findViewById(contentView, "wml_btn_num_cancel");
		mConfirmButton = ViewUtils.findViewById(contentView, "wml_btn_num_confirm");

		mCancelButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mAmountDecBtn.setOnClickListener(this);
		mAmountIncBtn.setOnClickListener(this);
		mAmountText.setText(String.valueOf(P.amount));

		ViewUtils.findViewById(contentView, "wml_tv_num_0").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_1").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_2").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_3").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_4").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_5").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_6").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_7").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_8").setOnClickListener(this);
		ViewUtils.findViewById(contentView, "wml_tv_num_9").setOnClickListener(this);

		// Sizes the window from dimension resources and dims the activity behind it by 0.4.
		Window window = getWindow();
		if (window != null) {
			window.getAttributes().width = ContextUtils.getDimens(context, "wml_studio_gift_present_keyboard_width");
			window.getAttributes().height = ContextUtils.getDimens(context, "wml_studio_gift_present_keyboard_height");
			window.getAttributes().dimAmount=0.4f;
		}

	}

	@Override
	public void onClick(View v) {
		// Cancel resets the amount to 1 and forgets the typed digits, but it leaves the dialog
		// open.
		if (v == mCancelButton) {
			P.amount = 1 ;
			mAmountText.setText(String.valueOf(1));
			amountBuffer = null ;
		} else if (v == mConfirmButton) {
			if (controller.onGiftAmountPickListener!=null) {
				controller.onGiftAmountPickListener.onRedeemGift(P.amount);
			}
			dismiss();
		} else {
			if (v == mAmountDecBtn) {
				// Never drops below 1. new StringBuffer(int) only sets the capacity, so the buffer
				// is empty and the next digit typed starts a new number.
				P.amount = Math.max(1, P.amount-1);
				amountBuffer = new StringBuffer(P.amount);
			} else if (v == mAmountIncBtn) {
				// Stops increasing at 9999.
				if (P.amount!=9999) {
					amountBuffer = new StringBuffer(P.amount++) ;
				}
			} else {
				// Any other registered view is a digit key whose text is the digit itself.
				int num = Integer.parseInt(((TextView)v).getText().toString().trim());
				if (amountBuffer == null) {
					amountBuffer = new StringBuffer() ;
				}
				// At most four digits are kept, and a 0 typed into an empty buffer is dropped so
				// the number has no leading zeros. Typing 1, 0, 5 gives 105, and a fifth digit is
				// ignored. Pressing 0 first leaves the buffer empty and sets the amount to 0.
				if (amountBuffer.length() < 4) {
					if (num == 0) {
						if (amountBuffer.length() > 0) {
							amountBuffer.append(0);
						}
					} else {
						amountBuffer.append(num);
					}
					P.amount = !TextUtils.isEmpty(amountBuffer) ? Integer.parseInt(amountBuffer.toString()) : 0;
				}
			}
			// Every path other than cancel and confirm ends by showing the new amount.
			mAmountText.setText(String.valueOf(P.amount));
		}

	}

	private static class P extends  YZLiveDialog.P {
		int amount = 0 ;

	}

	private static class Controller {
		OnGiftAmountPickListener onGiftAmountPickListener ;
	}

	public static class Builder {

		Context context ;
		OnGiftAmountPickListener onGiftAmountPickListener ;
		int initialCount ;

		public Builder(Context context) {
			this.context=context;
		}

		public Builder setInitialCount(int defVal) {
			this.initialCount = defVal ;
			return this ;
		}

		public Builder setOnGiftAmountPickListener(OnGiftAmountPickListener l){
			this.onGiftAmountPickListener = l ;
			return this ;
		}

		public GiftAmountPickerDialog build(){
			GiftAmountPickerDialog dialog = new GiftAmountPickerDialog(context);
			dialog.controller.onGiftAmountPickListener = onGiftAmountPickListener ;

			// The starting amount is at least 1, so a non-positive or unset initial count gives 1.
			dialog.P.amount = Math.max(1, initialCount);
			return dialog ;
		}

		public void show(){
			build().show();
		}
	}

	public interface OnGiftAmountPickListener {
		void onRedeemGift(int amount);
	}

}
