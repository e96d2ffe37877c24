/*
 * Wraps the enter-game and level-up requests with handling for the user. Entering the game shows a
 * loading dialog when canRetry is set and notifies the callback and the SDK lifecycle on success.
 * On failure it reports an event and shows a modal retry/cancel dialog, and retry loops back into
 * enterGame with canRetry true. Level-up only forwards the result to its callback and reports
 * failures.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.ui.widget.LoadingDialog;

public class GameHelper {

	/**
	 * 进入游戏
	 * @param activity 失败时用于弹出重试对话框
	 * @param callBack 进入游戏的回调
	 * @param canRetry 是否为重试，重试时显示加载框
	 */
	public static void enterGame(final Activity activity, EnterGameCallBack callBack, boolean canRetry) {
		final EnterGameCallBack callback;
		// Both branches assign the same callback; canRetry only decides whether the loading dialog
		// is shown here and stopped in both outcomes.
		if (canRetry) {
			callback = callBack;
			LoadingDialog.start(activity);
		} else {
			callback = callBack;
		}
		GameRequestApi.enterGame(new IRequestListener<String>() {
			@Override
			public void success(String data) {
				if (canRetry) {
					LoadingDialog.stop();
				}
				if (callback != null) {
					callback.success();
				}
				// The lifecycle is notified after the caller's success callback.
				SdkLifeCycle.getInstance().onEnterGameSuccess();
			}

			@Override
			public void failed(int errorCode, String errorMsg) {
				if (canRetry) {
					LoadingDialog.stop();
				}
				// The retry dialog is shown before the failure event is reported, and it needs an
				// activity that can still show a dialog.
				retry(activity, callback, errorCode, errorMsg);
				BizEventReport.getIntance().postBizEvent(30001,"进入游戏失败", errorMsg);
			}
		});
	}

	private static void retry(final Activity activity, final EnterGameCallBack callback, int errorCode,
			String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
		// Not cancelable, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.setTitle("草花手游");
		builder.setMessage("获取数据失败: " + msg);
		builder.setPositiveButton("重试", null);
		builder.setNegativeButton("取消", null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Handlers are attached to the shown buttons instead of through the builder, which
		// replaces the default click handling, so the dialog closes only through the explicit
		// dismiss calls.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				enterGame(activity, callback, true);
			}
		});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling tears down the SDK lifecycle, then tells the caller to exit, then
				// stops the progress display.
				SdkLifeCycle.getInstance().onDestroy();
				if (callback != null) {
					callback.exit();
				}
				SdkLifeCycle.stopProgress();
			}
		});
	}

	public static void updateLevel(final UpdateRoleCallBack callBack) {
		GameRequestApi.levelUp(new IRequestListener<String>() {
			@Override
			public void success(String data) {
				if (callBack != null) {
					callBack.success();
				}
			}

			@Override
			public void failed(int errorCode, String errorMsg) {
				// The callback gets only the message; the error code goes unused, and every
				// failure is reported as a business event.
				if (callBack != null) {
					callBack.failed(errorMsg);
				}
				BizEventReport.getIntance().postBizEvent(30002,"角色升级失败", errorMsg);
			}
		});
	}

}
