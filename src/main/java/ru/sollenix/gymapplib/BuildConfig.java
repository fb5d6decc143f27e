package ru.sollenix.gymapplib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.sollenix.gymguide";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guidelite";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "2.11.0";
}
