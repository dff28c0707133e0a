/*
 * Returns a View for the given integer section id and string page id.
 */
package ai.meldavex.mobile.framework.exported.plugin.plugin;

import android.view.View;

public interface NativePageProvider {
    View getView(int sectionId, String pageId);
}
