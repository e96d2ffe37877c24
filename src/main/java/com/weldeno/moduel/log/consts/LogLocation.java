package com.weldeno.moduel.log.consts;

public enum LogLocation {
	/// <summary>
	/// 内部存储
	/// </summary>
	INTERNAL, 
	/// <summary>
	/// Sdcard设备
	/// </summary>
	SDCARD
}
