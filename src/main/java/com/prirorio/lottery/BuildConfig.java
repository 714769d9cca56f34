package com.prirorio.lottery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirorio.mnscratchguide";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mn";
  public static final int VERSION_CODE = 86;
  public static final String VERSION_NAME = "2.76";
}
