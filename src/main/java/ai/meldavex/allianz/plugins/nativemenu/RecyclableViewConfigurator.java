/*
 * Single-method callback that sets up a given view.
 */
package ai.meldavex.allianz.plugins.nativemenu;

import android.view.View;

public interface RecyclableViewConfigurator {
    void configure(View view);
}
