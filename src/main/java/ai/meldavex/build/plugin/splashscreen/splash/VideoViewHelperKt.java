/*
 * Holds UNDEFINED_POSITION, a package-private constant of -1 shared within the splash package.
 */
package ai.meldavex.build.plugin.splashscreen.splash;

public final class VideoViewHelperKt {
    static final int UNDEFINED_POSITION = -1;
}
