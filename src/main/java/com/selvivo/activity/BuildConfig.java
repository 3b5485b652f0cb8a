package com.selvivo.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selvivo.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.2.2";

  public static final String RELEASE_TIME = "2016-12-06 15:08:30r" ;
}
