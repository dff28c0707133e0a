package ai.meldavex.allianz.plugins.nativemenu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ai.meldavex.allianz.plugins.nativemenu";
  public static final String BUILD_TYPE = "release";
  public static final String PLUGIN_VERSION = "1.0.0";
  public static final String API_VERSION = "1";
}
