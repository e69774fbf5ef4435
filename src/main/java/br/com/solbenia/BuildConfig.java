package br.com.solbenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.solbenia";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 311142;
  public static final String VERSION_NAME = "3.1.114.2";
}
