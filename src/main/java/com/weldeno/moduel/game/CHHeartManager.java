/*
 * Posts play-time heartbeats to the server for four triggers: entering the game, returning to the
 * foreground, going to the background and a timer, each tagged with a type code. Shared fields tie
 * these together. serverTime is taken from the first successful response after it was cleared, and
 * background and timer beats send it back. lastSentHeartTime throttles beats that come within five
 * seconds of the last success, and lastSwitchToBackground decides whether a foreground return is
 * sent. Elapsed times come from PlayTimeCounter, whose segment duration is cleared after each
 * success, and sendHeartByEnterGame resets all four fields.
 */
package com.weldeno.moduel.game;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class CHHeartManager implements IDispose {

	private static final String TAG = "CHHeartManager";
	/**
	 * Throttle window of 5000 ms, used both for the time since the last successful beat and for
	 * the time spent in the background.
	 */
	private static final long LIMIT_INTERVAL = 5 * 1000;
	private static final int TYPE_ALARM = 0;//定时器
	private static final int TYPE_ENTER_GAME = 1;
	private static final int TYPE_FOREGROUND = 2;
	private static final int TYPE_BACKGROUND = 3;

	private static CHHeartManager heartManager;

	public static CHHeartManager getInstance() {
		if (heartManager == null) {
			heartManager = new CHHeartManager();
		}
		return heartManager;
	}

	/**
	 * Empty means no baseline yet; the background, timer and exit paths treat that as not ready to
	 * send a segment.
	 */
	String serverTime;//心跳成功后服务器返回的server_time
	long lastSentHeartTime;//上次心跳成功的时间，再次发送时与其间隔不能<5s
	long lastSwitchToBackground;//上次切换到后台的时间
	/**
	 * Only foreground failures count here; it goes back to 0 on any success and on entering the
	 * game.
	 */
	int sendHeartFailedCount;//前台心跳失败的重试次数

	private CHHeartManager() {
		SdkLifeCycle.getInstance().addLogoutDispose(this);
	}

	public void sendHeartByEnterGame() {
		LogUtil.d(TAG, "sendHeartByEnterGame");
		//进入游戏，服务器时间置空
		serverTime = "";
		lastSentHeartTime = 0;
		sendHeartFailedCount = 0;
		lastSwitchToBackground = 0;
		// No prior server time exists yet, so st is empty and the segment is 0.
		sendHeart(TYPE_ENTER_GAME, "", 0);
	}

	/**
	 * 回到前台时发送心跳
	 */
	public void sendHeartByForeground() {
		//什么时候发送TYPE_FOREGROUND类型的心跳：
		//1.serverTime为空或未切换过后台，发送；
		//2.在后台小于5秒，不发送；
		//3.在后台大于5秒，发送
		if (TextUtils.isEmpty(serverTime) || lastSwitchToBackground == 0) {
			//判断一：直接发送
			LogUtil.d(TAG, "sendHeartByForeground", serverTime, lastSwitchToBackground);
			// Both sending branches clear the online counter and serverTime first, so the
			// response's server_time becomes the new baseline, since the success handler stores it
			// only while empty.
			PlayTimeCounter.getInstance().clearOnlineTime();
			serverTime = "";
			sendHeart(TYPE_FOREGROUND, "", 0);
		} else if (lastSwitchToBackground > 0 && (System.currentTimeMillis() - lastSwitchToBackground > LIMIT_INTERVAL)) {//已经距离上次切换到后台超过5s了
			//判断二：距离上次切换到后台超过5s
			LogUtil.d(TAG, "sendHeartByForeground, 距离上次切换到后台超过5秒");
			PlayTimeCounter.getInstance().clearOnlineTime();
			//先置空, 心跳成功后再设置为返回的time
			serverTime = "";
			sendHeart(TYPE_FOREGROUND, "", 0);
		} else {
			// E.g. background at T and foreground at T+3000: 3000 <= 5000, so nothing is sent and
			// the existing serverTime is kept.
			LogUtil.e(TAG, "sendHeartByForeground", "serverTime > 0并且距离上次切换后台不超过5秒，本次不发送前台心跳");
		}
	}

	/**
	 * 切换到后台时发送心跳
	 */
	public void sendHeartByBackground() {
		//记录切换到后台的时间
		lastSwitchToBackground = System.currentTimeMillis();
		//切换到后台，距离上次心跳需超过5秒
		if (lastSentHeartTime != 0 && (lastSentHeartTime <= 0 || System.currentTimeMillis() - lastSentHeartTime <= LIMIT_INTERVAL)) {
			// Reached when a beat has succeeded within the last 5000 ms, e.g. success at T and
			// background at T+4000; with no success yet the check passes. The background time was
			// recorded above, so even a skipped beat affects the next foreground decision.
			LogUtil.e(TAG, "sendHeartByBackground", "距离上次心跳不超过5s");
			return;
		}
		if (TextUtils.isEmpty(serverTime)) {
			LogUtil.e(TAG, "sendHeartByBackground", "serverTime = 0");
		} else {
			LogUtil.d(TAG, "sendHeartByBackground");
			//计算累计在线上次发送以来到目前的时长
			long duration = PlayTimeCounter.getInstance().getLastSendSuccessDurationS();
			// Sends the seconds since the last successful beat, with the stored serverTime as its
			// reference.
			sendHeart(TYPE_BACKGROUND, serverTime, duration);
		}
	}

	/**
	 * 通过定时器的心跳，需要加时间上的限制
	 */
	public void sendHeartByAlarm() {
		if (TextUtils.isEmpty(serverTime)) {
			LogUtil.e(TAG, "sendHeartByAlarm", "serverTime = 0");
			// With no baseline, falls back to the foreground rules, which send a fresh type-2 beat
			// unless the app went to the background within the last 5000 ms.
			sendHeartByForeground();
			return;
		}
		//计算心跳发送的时间差，未成功发送过心跳时直接发送
		boolean overLimit = true;
		// Zero means no success since entering the game, so overLimit stays true and the beat is
		// sent.
		if (lastSentHeartTime > 0) {
			overLimit = System.currentTimeMillis() - lastSentHeartTime > LIMIT_INTERVAL;
		}
		if (overLimit) {
			LogUtil.d(TAG, "sendHeartByAlarm");
			//计算累计在线上次发送以来到目前的时长
			long duration = PlayTimeCounter.getInstance().getLastSendSuccessDurationS();
			sendHeart(TYPE_ALARM, serverTime, duration);
		} else {
			LogUtil.e(TAG, "sendHeartByAlarm", "距离上次心跳不超过5s");
		}
	}

	public void sendHeartByExit() {
		if (TextUtils.isEmpty(serverTime)) {
			LogUtil.e(TAG, "sendHeartByExit", "serverTime = 0 不进行发送");
			return;
		}
		LogUtil.d(TAG, "sendHeartByExit");
		// Exit reuses the timer path, so it is sent as type 0 under the same throttle; the check
		// above means the foreground fallback in sendHeartByAlarm is never reached from here.
		sendHeartByAlarm();
	}

	/**
	 * @param type  类型tp：0  定时器的情况，1 进入游戏，2 游戏切换到前台，3 切换到后台
	 * @param st    上次有效心跳的server_time
	 * @param dursg 从上次有效心跳的server_time到现在游戏的在线时长
	 */
	private void sendHeart(final int type, final String st, long dursg) {
		Params params = new Params();
		params.setPassportUrl("stat/gameHeart");
		params.setTokenID();
		params.setGameInfo();
		params.setDeviceNo();
		params.setOperator();
		params.setNetworkType();
		params.setKV("un", GameParams.getInstance().getUserName());
		params.setKV("mt", Build.MODEL);
		//计算累计在线总时长
		long duration = PlayTimeCounter.getInstance().getOnlineTimeTotalS();
		params.setKV("duration", String.valueOf(duration));
		params.setKV("tp", type);
		params.setKV("dura_seg", String.valueOf(dursg));
		params.setKV("st", st);
		LogUtil.d(TAG, "sendHeart post", type, st, dursg, duration);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
			@Override
			public void success(JSONObject data) {
				// On success the retry count is reset, the time is stamped for the throttle, and
				// the segment counter is cleared so the next segment is measured from now.
				sendHeartFailedCount = 0;
				//记录最后一次心跳请求成功的有效心跳的时间
				lastSentHeartTime = System.currentTimeMillis();
				PlayTimeCounter.getInstance().clearLastSendSuccessDuration();
				if (data != null) {
					String serverTime = data.optString("server_time");
					//只在当前serverTime为空时才设置
					if (!TextUtils.isEmpty(serverTime) && TextUtils.isEmpty(CHHeartManager.this.serverTime)) {
						CHHeartManager.this.serverTime = serverTime;
						LogUtil.d(TAG, "设置server_time", CHHeartManager.this.serverTime);
					}
				}
			}

			@Override
			public void failed(int code, String msg) {
				LogUtil.e(TAG, "sendHeart", code, msg);
				//回到前台的心跳失败时，只重试一次
				if (type == TYPE_FOREGROUND) {
					// Only foreground beats retry, and only once: the count goes from 0 to 1 and
					// the request is resent at once, and a second failure stops. A later success
					// resets the count.
					if (sendHeartFailedCount < 1) {
						sendHeartFailedCount++;
						LogUtil.e(TAG, "TYPE_FOREGROUND sendHeart 重试", sendHeartFailedCount);
						sendHeart(TYPE_FOREGROUND, "", 0);
					} else {
						LogUtil.e(TAG, "TYPE_FOREGROUND sendHeart 重试次数已超过1");
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Only drops the singleton; the next getInstance starts with empty state and registers for
		// disposal again.
		heartManager = null;
	}
}
