/*
 * Supplies Android views by integer id and tag, and accepts NativeViewListener registrations. Each
 * listener answers the same id-and-tag lookup.
 */
package app.framework.core;

import android.view.View;

public interface NativeViewRepository {

    public interface NativeViewListener {
        View getView(int _id, String tag);
    }

    void addListener(NativeViewListener nativeViewListener);

    View getView(int viewId, String tag);

    void removeListener(NativeViewListener nativeViewListener);
}
