package com.talvenix.mss;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvenix.mss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PRD";
  public static final int VERSION_CODE = 26040701;
  public static final String VERSION_NAME = "6.3.506";


  public static final String ENV=FLAVOR;
  public static final String MAIN_URL="https://eservice.example";
}
