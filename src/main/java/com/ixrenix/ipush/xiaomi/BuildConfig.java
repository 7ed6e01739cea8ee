package com.ixrenix.ipush.xiaomi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixrenix.ipush.xiaomi";
  public static final String BUILD_TYPE = "release";
public static final String BUILD_VER = "5.1.0.1";
}
