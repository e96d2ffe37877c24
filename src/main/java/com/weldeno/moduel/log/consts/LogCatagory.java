package com.weldeno.moduel.log.consts;

public enum LogCatagory {
	/// <summary>
	/// error级别
	/// </summary>
	ERROR, 
	/// <summary>
	/// warn级别
	/// </summary>
	WARN, 
	/// <summary>
	/// debug级别
	/// </summary>
	DEBUG, 
	/// <summary>
	/// 状态监测级别
	/// </summary>
	STAT, 
	/// <summary>
	/// 关注状态变动级别
	/// </summary>
	INFO, 
	/// <summary>
	/// 下载、更新插件等数据统计日志
	/// </summary>
	ANAL
}
