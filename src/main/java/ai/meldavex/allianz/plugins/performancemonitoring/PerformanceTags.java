/*
 * Collects fixed string tags for performance monitoring: keys for the splash screen, section
 * loading, the default section on first launch, file downloads with their URL and MIME type, and
 * persistent login outcomes.
 */
package ai.meldavex.allianz.plugins.performancemonitoring;

public final class PerformanceTags {

    public static final PerformanceTags INSTANCE = new PerformanceTags();

    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String LOADING_SECTION = "loading_section";
    public static final String DEFAULT_SECTION_FIRST_LAUNCH = "default_section_first_launch";
    public static final String FILE_DOWNLOAD = "file_download";
    public static final String FILE_DOWNLOAD_URL = "file_download_url";
    public static final String FILE_DOWNLOAD_MIMETYPE = "file_download_mimetype";
    public static final String PERSISTENT_LOGIN = "persistent_login";
    public static final String PERSISTENT_LOGIN_FAILED = "login_failed";
    public static final String PERSISTENT_LOGIN_ON_RE_LOGIN_REQUIRED = "re_login";

    /**
     * The private constructor leaves INSTANCE as the only object, and it holds no state, since
     * every member is a static constant.
     */
    private PerformanceTags() {}
}
