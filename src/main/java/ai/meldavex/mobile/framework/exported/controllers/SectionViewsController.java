/*
 * Adds no members to SectionViews; GeneralViewsControllerImpl stores login and section views under
 * this type.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

public interface SectionViewsController extends SectionViews {
}
