package ai.meldavex.mobile.framework.exported.views.navbars.titles;

/**
 * Defines an interface for navigation bar titles visible to plugins.
 */
public interface IPublicNavbarTitle {
}
