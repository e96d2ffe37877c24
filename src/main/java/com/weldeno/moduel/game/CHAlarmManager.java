/*
 * Schedules two one-shot broadcast alarms through the system AlarmManager, a play-time heartbeat
 * five minutes ahead and an auth check one minute ahead, and routes each firing back to a Runnable
 * the caller sets. registerReceiver must run first, because the AlarmListener it registers on the
 * plugin context is what turns a delivered action into a call on the singleton's onReceive.
 * Setting and cancelling both rebuild the PendingIntent from the same action and request code, so
 * a cancel matches the alarm that was set. On logout, dispose cancels both alarms, drops the
 * listeners, unregisters the receiver and clears the singleton.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

public class CHAlarmManager implements IDispose {

	private static final String TAG = "CHAlarmManager";

	private static final String ACTION_GAME_HEART = "action_ch_game_heart";
	private static final String ACTION_GAME_AUTH = "action_ch_game_auth";
	private static final int REQUEST_CODE_GAME_HEART = 20;
	private static final int REQUEST_CODE_AUTH = 21;
	/**
	 * Both intervals are in milliseconds, 300000 here and 60000 below, and each is added to the
	 * current wall-clock time when its alarm is set.
	 */
	private static final long INTERVAL_GAME_HEART = 5 * 60 * 1000;
	private static final long INTERVAL_GAME_AUTH = 60 * 1000;

	/**
	 * Cleared by dispose, so a later getInstance builds a new instance that registers for logout
	 * disposal again.
	 */
	private static CHAlarmManager chAlarmManager;

	public static CHAlarmManager getInstance() {
		if (chAlarmManager == null) {
			chAlarmManager = new CHAlarmManager();
		}
		return chAlarmManager;
	}

	private CHAlarmManager() {
		SdkLifeCycle.getInstance().addLogoutDispose(this);
	}

	/**
	 * 对定时器数据的接收
	 */
	static class AlarmListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				LogUtil.e(TAG, "onReceive intent null!!!");
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				LogUtil.e(TAG, "onReceive action null!!!");
				return;
			}
			LogUtil.d(TAG, "onReceive", action);
			// Forwards to whatever instance getInstance returns now; if that instance has no
			// listener for the action, the firing does nothing.
			CHAlarmManager.getInstance().onReceive(action);
		}
	}

	AlarmListener alarmListener;

	public void registerReceiver() {
		// Unregistering first keeps at most one listener registered, so calling this twice does
		// not deliver each alarm twice.
		unRegisterReceiver();
		alarmListener = new AlarmListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GAME_HEART);
		intentFilter.addAction(ACTION_GAME_AUTH);
		try {
			// On failure the error is only logged and alarmListener stays set, so a later
			// unRegisterReceiver will try to unregister it and log that failure too.
			PluginApplication.getContext().registerReceiver(alarmListener, intentFilter);
		} catch (Exception e) {
			LogUtil.e(e, TAG, "registerReceiver");
		}
	}

	private void unRegisterReceiver() {
		if (alarmListener != null) {
			try {
				PluginApplication.getContext().unregisterReceiver(alarmListener);
			} catch (Exception e) {
				LogUtil.e(e, TAG, "unRegisterReceiver");
			}
			// Cleared even when unregistering threw, so the next registration starts clean.
			alarmListener = null;
		}
	}

	/**
	 * 设置累计时长定时器5分钟
	 */
	public void setGameHeartAlarm() {
		LogUtil.d(TAG, "setGameHeartAlarm");
		// A call at time T fires at T + 300000 ms; calling again before it fires reschedules the
		// single heartbeat alarm rather than adding a second one.
		long triggerTime = System.currentTimeMillis() + INTERVAL_GAME_HEART;
		setAlarm(ACTION_GAME_HEART, REQUEST_CODE_GAME_HEART, triggerTime);
	}

	public void cancelAllAlarm() {
		cancelGameHeartAlarm();
		cancelAuthAlarm();
	}

	/**
	 * 取消累计时长定时器
	 */
	public void cancelGameHeartAlarm() {
		LogUtil.d(TAG, "cancelGameHeartAlarm");
		Context context = PluginApplication.getContext();
		// Cancellation works by rebuilding a PendingIntent with the same action and request code,
		// which matches the one used in setAlarm.
		PendingIntent pendingIntent = createPendingIntent(context, ACTION_GAME_HEART, REQUEST_CODE_GAME_HEART);
		cancelAlarm(context, pendingIntent);
	}

	/**
	 * 设置认证定时器，距离当前时间1分钟
	 */
	public void setAuthAlarm() {
		LogUtil.d(TAG, "setAuthAlarm");
		long triggerTime = System.currentTimeMillis() + INTERVAL_GAME_AUTH;
		setAlarm(ACTION_GAME_AUTH, REQUEST_CODE_AUTH, triggerTime);
	}

	/**
	 * 取消认证定时器
	 */
	public void cancelAuthAlarm() {
		LogUtil.d(TAG, "cancelAuthAlarm");
		Context context = PluginApplication.getContext();
		PendingIntent pendingIntent = createPendingIntent(context, ACTION_GAME_AUTH, REQUEST_CODE_AUTH);
		cancelAlarm(context, pendingIntent);
	}

	/**
	 * 取消定时器, 只需要根据相同的requestCode和相同的action
	 */
	private void cancelAlarm(Context context, PendingIntent pendingIntent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		try {
			am.cancel(pendingIntent);
		} catch (Exception e) {
			LogUtil.e(e, TAG, "cancelAlarm");
		}
	}

	/**
	 * The Intent carries only an action and no component, so it reaches any receiver registered
	 * for that action, here AlarmListener.
	 */
	private PendingIntent createPendingIntent(Context context, String action, int requestCode) {
		// 定义Intent和PendingIntent
		Intent i = new Intent(action);
		PendingIntent pendingIntent;
		// 6.0及以上额外加上FLAG_IMMUTABLE标识
		if (Build.VERSION.SDK_INT >= 23) {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT | 0x04000000);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return pendingIntent;
	}

	private void setAlarm(String action, int requestCode, long triggerTime) {
		Context context = PluginApplication.getContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The try covers both building the PendingIntent and scheduling it; a failure is only
		// logged, so no alarm is set and the caller is not told.
		try {
			PendingIntent pendingIntent = createPendingIntent(context, action, requestCode);
			if (Build.VERSION.SDK_INT >= 23) {
				// setExactAndAllowWhileIdle fires at the exact time even while the device is idle;
				// the plain set used on older versions may let the system shift delivery.
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			}
		} catch (Exception e) {
			LogUtil.e(e, TAG, "setAlarm");
		}
	}

	/**
	 * Unknown actions are ignored. Each alarm fires once, and nothing here schedules it again.
	 */
	private void onReceive(String action) {
		if (ACTION_GAME_HEART.equals(action)) {
			if (gameHeartReceiveListener != null) {
				gameHeartReceiveListener.run();
			}
		} else if (ACTION_GAME_AUTH.equals(action)) {
			if (authReceiveListener != null) {
				authReceiveListener.run();
			}
		}
	}

	/**
	 * Held until dispose clears them; a null listener turns its alarm's firing into a no-op.
	 */
	Runnable gameHeartReceiveListener;
	Runnable authReceiveListener;

	public void setGameHeartReceiveListener(Runnable runnable) {
		this.gameHeartReceiveListener = runnable;
	}

	public void setAuthReceiveListener(Runnable authReceiveListener) {
		this.authReceiveListener = authReceiveListener;
	}

	@Override
	public void dispose() {
		cancelAllAlarm();
		gameHeartReceiveListener = null;
		authReceiveListener = null;
		unRegisterReceiver();
		chAlarmManager = null;
	}
}
