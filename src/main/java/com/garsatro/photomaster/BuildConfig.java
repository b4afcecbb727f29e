package com.garsatro.photomaster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vendor.screenrec";
  public static final String BUILD_TYPE = "release";
  public static final String pintu_url = "http://puzzle.example:8080";
  public static final String bussi_url = "http://ads.example:8080";
  public static final String BASE_URL = "https://api.vendor.example/";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 2024052038;
  public static final String VERSION_NAME = "8.30.138";
}
