package de.dalvilor.projekt;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.dalvilor.projekt";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "3.32";
}
