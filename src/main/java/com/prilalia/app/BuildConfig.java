package com.prilalia.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.prilalia.app.sandbox";
  public static final String BUILD_TYPE = "sandbox";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.6-SANDBOX";
  public static final String BASE_URL = "https://api-sandbox.finance-app.example/";
}
