package com.weldeno.moduel.log;

import android.content.Context;
import android.util.Log;

import com.weldeno.external.HostConfig;

public class CHLog {
	private String mTag;
	private NewLogRecorder logRecorder;
	private static String TAG = "CH_SDK";

	public CHLog(Context ctx, String tag) {
		mTag = tag;
		logRecorder = new NewLogRecorder(ctx, mTag);
	}

	// 开关，是否启用LOG
	private final static boolean LOG_SWITCH = Log.isLoggable(TAG, Log.VERBOSE) || HostConfig.DEBUG;

	/**
	 * 打印并记录调试日志
	 */
	public void ds(Object... args) {
		String content = Utils.logFormatter(args);
		debug(content);
		logRecorder.d(content);
	}

	/**
	 * 打印并记录错误日志
	 * 
	 * @param args 可选的日志内容字符串数组
	 */
	public void es(Object... args) {
		String content = Utils.logFormatter(args);
		error(content);
		logRecorder.e(content);
	}

	/**
	 * 打印并记录错误日志
	 * 
	 * @param e 异常
	 * @param args 可选的日志内容字符串
	 */
	public void es(Exception e, Object... args) {
		String content = Utils.logFormatter(args);
		error(content);
		logRecorder.e(content, e);
	}

	/**
	 * 记录调试日志
	 * 
	 * @param args 可选的日志内容字符串
	 */
	public void dn(Object... args) {
		String content = Utils.logFormatter(args);
		logRecorder.d(content);
	}

	/**
	 * 记录错误日志
	 * 
	 * @param args 可选的日志内容字符串
	 */
	public void en(Object... args) {
		String content = Utils.logFormatter(args);
		logRecorder.e(content);
	}

	/**
	 * 记录错误日志
	 * 
	 * @param e 异常
	 * @param args 可选的日志内容字符串
	 */
	public void en(Exception e, Object... args) {
		String content = Utils.logFormatter(args);
		logRecorder.e(content, e);
	}

	/**
	 * 打印调试日志
	 * 
	 * @param args 可选的日志内容字符串
	 */
	public void debug(Object... args) {
		String content = Utils.logFormatter(args);
		Log.d(mTag, content);
	}

	/**
	 * 打印调试信息（仅在开关打开时）
	 * 
	 * @param args 可选的日志内容字符串数组
	 */
	public void d(Object... args) {
		if (LOG_SWITCH) {
			String content = Utils.logFormatter(args);
			Log.d(mTag, "*" + content);
		}
	}

	/**
	 * 打印错误信息（仅在开关打开时）
	 * 
	 * @param args 可选的日志内容字符串数组
	 */
	public void e(Object... args) {
		if (LOG_SWITCH) {
			String content = Utils.logFormatter(args);
			Log.e(mTag, "*" + content);
		}
	}

	/**
	 * 打印错误信息（仅在开关打开时）
	 * 
	 * @param e 异常
	 * @param args 可选的日志内容字符串数组
	 */
	public void e(Exception e, Object... args) {
		if (LOG_SWITCH) {
			if (e != null) {
				e.printStackTrace();
			}
			String content = Utils.logFormatter(args);
			content = Utils.join(content, e);

			Log.e(mTag, "*" + content);
		}
	}

	/**
	 * 打印错误日志
	 * 
	 * @param e 异常
	 * @param args 可选的日志内容字符串数组
	 */
	public void error(Exception e, Object... args) {
		if (e != null) {
			e.printStackTrace();
		}
		String content = Utils.logFormatter(args);
		content = Utils.join(content, e);

		Log.e(mTag, content);
	}

	/**
	 * 打印错误日志
	 * 
	 * @param args 可选的日志内容字符串数组
	 */
	public void error(Object... args) {
		String content = Utils.logFormatter(args);
		Log.e(mTag, content);
	}

	/**
	 * 写入设备信息到日志
	 */
	public void device() {
		logRecorder.writeDeviceInfo();
	}
}
