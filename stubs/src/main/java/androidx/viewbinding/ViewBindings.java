// Stand-in for androidx.viewbinding (not served by the package registry): the members the
// generated bindings of this app call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups for generated bindings. */
public final class ViewBindings {
    private ViewBindings() {}

    /** Finds the view with the given id among the direct children of rootView, or null. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i).findViewById(id);
            if (child != null) {
                @SuppressWarnings("unchecked") T found = (T) child;
                return found;
            }
        }
        return null;
    }
}
