package ai.meldavex.build.plugin.tracking.grow;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "ai.meldavex.build.plugin.tracking.grow";

    public static final String API_VERSION = "1";

    public static final String PLUGIN_VERSION = "1.0.2";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
