package com.dralevia.zombieoutpost;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dralevia.zombieoutpost";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.17.72";
  public static final int VERSION_CODE = 1209;
}
