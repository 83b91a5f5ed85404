package com.velvatro.ap.worldbattle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvatro.ap.worldbattle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tianciGave";
  public static final String FLAVOR_channel = "tianci";
  public static final String FLAVOR_region = "gave";
  public static final int VERSION_CODE = 19091621;
  public static final String VERSION_NAME = "1.9.0";
}
