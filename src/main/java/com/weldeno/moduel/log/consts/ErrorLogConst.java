/*
 * Integer error severity levels; lower numbers are more severe, from fatal (1) to warning (3).
 */
package com.weldeno.moduel.log.consts;

public class ErrorLogConst {

	/**
	 * 错误级别－FATAL
	 */
	public static final int ERROR_LEVEL_FATAL = 1;

	/**
	 * 错误级别－ERR
	 */
	public static final int ERROR_LEVEL_ERR = 2;

	/**
	 * 错误级别－WARNING
	 */
	public static final int ERROR_LEVEL_WARNING = 3;

}
