package com.velvatia.dev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kfc.vietnam";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 33048;
  public static final String VERSION_NAME = "4.3";
}
