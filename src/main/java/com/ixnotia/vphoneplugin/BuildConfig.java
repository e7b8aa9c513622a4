package com.ixnotia.vphoneplugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixnotia.vphoneplugin";
  public static final String BUILD_TYPE = "release";
  public static final int ENV_TYPE = 1;
  public static final String APP_CHANNEL = "NORMAL";
  public static final String APP_NAME = "TOPKEEPER";
  public static final String FLAVOR = "normal";
}
