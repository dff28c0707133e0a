/*
 * Supplies a view for a given view id and tag string.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import android.view.View;

public interface NativeViewProvider {
    View getView(int viewId, String tag);
}
