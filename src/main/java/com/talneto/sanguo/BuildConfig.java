package com.talneto.sanguo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.talneto.sanguo";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "chYofiYofi";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.0.13";
  public static final int SDK_ID = 150;
  public static final int PKG_SIZE = 3;
  public static final String USER_TYPE = "yofi";
  public static final int SUPPORTAD = 1;
  public static final int SUPPORTRANGERS = 1;
}
