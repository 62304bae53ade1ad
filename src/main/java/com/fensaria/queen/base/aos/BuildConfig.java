package com.fensaria.queen.base.aos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fensaria.meterlia.aos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "meterlia_release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from the variant
  public static final boolean isPayAll = false;
  public static final int ClientVersion = 1;
  public static final String LINE_ChannelID = "YOUR_LINE_CHANNEL_ID";
  public static final int ClientEnvironment = 3;
  public static final String Vigor_env = "NORMAL";
}
