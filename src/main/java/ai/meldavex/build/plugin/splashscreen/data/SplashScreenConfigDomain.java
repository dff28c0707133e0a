package ai.meldavex.build.plugin.splashscreen.data;

/**
 * this is tagging interface
 */
public interface SplashScreenConfigDomain {
}
