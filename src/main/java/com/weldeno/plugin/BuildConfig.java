package com.weldeno.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.weldeno.plugin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5022004;
  public static final String VERSION_NAME = "1.1";
  public static final String PLUGIN_PACKAGE_NAME = "com.weldeno.plugin";

  public static final int HOST_LOG_SWITCH = 0;

  public static final String BUILD_TIME = "20240119174837";

  public static final String BUILD_TIMESTAMP_20240119174837 = "未使用的测试字段";
}
