package com.quatavia.quatavia;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.quatavia.quatavia";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 1420;

  public static final String VERSION_NAME = "2025.10.0.426";
}
