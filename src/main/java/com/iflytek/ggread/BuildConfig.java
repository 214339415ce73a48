package com.iflytek.ggread;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.iflytek.ggread";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "smartisanVersion";
  public static final int VERSION_CODE = 1304;
  public static final String VERSION_NAME = "2.3.4";
}
