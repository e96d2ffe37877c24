/*
 * Re-hides the navigation bar after a dialog or popup closes: both dismiss callbacks end in one
 * check that, 200 ms later, adds the hide-navigation flag to the view a subclass supplies, if
 * SdkState's hideUiNavigation setting is on.
 */
package cn.teldero.livesdk.common.callback;

import android.content.DialogInterface;
import android.view.View;

import cn.teldero.livesdk.config.SdkState;

/**
 * <p/>
 * Description: 抽象类 Dialog Pop关闭时候对于原界面布局的判定操作
 */

public abstract class PopDismissSysUiCallback extends PopDismissListenerAdapter {


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		checkOutSysUi();
	}


	@Override
	public void onDismiss() {
		super.onDismiss();
		checkOutSysUi();
	}


	private void checkOutSysUi() {
		final View v = mountView();
		if (v != null && SdkState.instance().hideUiNavigation) {
			// The setting and the view's attachment are checked again inside because either may
			// change during the 200 ms wait.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (v.getParent() != null && SdkState.instance().hideUiNavigation) {
						int uiVisibility = v.getSystemUiVisibility();
						if ((uiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
								== View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
							return;
						}
						// OR-ing keeps every other system UI flag already set.
						uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
						v.setSystemUiVisibility(uiVisibility);
					}
				}
			}, 200);
		}
	}


	/**
	 * Returns the view whose flags are restored; null skips the check.
	 */
	abstract protected View mountView();
}
