package com.talletec.featurepoints;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talletec.featurepoints";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "9.3.9";
  public static final int VERSION_CODE = 105;
}
