/*
 * Contract to read or switch the active section by integer index and to register one listener.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import ai.meldavex.mobile.framework.exported.listeners.SectionNavigationListener;

public interface SectionNavigationController {
    int getActiveSectionIndex();

    void setListener(SectionNavigationListener sectionNavigationListener);

    void switchToSection(int index);
}
