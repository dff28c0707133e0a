/*
 * Both methods default to empty bodies, so a subclass overrides only the section events it needs.
 */
package ai.meldavex.mobile.framework.exported.listeners;

public abstract class SectionNavigationListener {
    public void onSectionSelected(int sectionId) {}

    public void onSameSectionSelected(int sectionId) {}
}
