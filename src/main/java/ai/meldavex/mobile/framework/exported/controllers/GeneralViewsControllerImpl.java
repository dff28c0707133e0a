/*
 * Mutable holder for the login section, the section list and the tab bar views:
 * GeneralViewsController callers read them, and the $framework_release setters write them. Each
 * field is null until its setter runs.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import java.util.List;

public final class GeneralViewsControllerImpl implements GeneralViewsController {
    /**
     * Null until set_login$framework_release is called.
     */
    private SectionViewsController _login;
    private List<? extends SectionViewsController> _sections;
    private TabBarViewsController _tabbar;

    @Override
    public SectionViewsController getLoginSection() {
        return get_login$framework_release();
    }

    @Override
    public List<SectionViewsController> getSections() {
        return get_sections$framework_release();
    }

    @Override
    public TabBarViewsController getTabBar() {
        return get_tabbar$framework_release();
    }

    public final SectionViewsController get_login$framework_release() {
        return this._login;
    }

    public final List<SectionViewsController> get_sections$framework_release() {
        // Unchecked cast of the stored wildcard list; the getter returns the same list object the
        // setter received, so later changes to that list show through here.
        return (List<SectionViewsController>) this._sections;
    }

    public final TabBarViewsController get_tabbar$framework_release() {
        return this._tabbar;
    }

    public final void set_login$framework_release(SectionViewsController sectionViewsController) {
        this._login = sectionViewsController;
    }

    public final void set_sections$framework_release(List<? extends SectionViewsController> list) {
        this._sections = list;
    }

    public final void set_tabbar$framework_release(TabBarViewsController tabBarViewsController) {
        this._tabbar = tabBarViewsController;
    }
}
