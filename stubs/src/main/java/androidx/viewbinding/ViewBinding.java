// Stand-in for androidx.viewbinding (not served by the package registry): the members the
// generated bindings of this app call.
package androidx.viewbinding;

import android.view.View;

/** A generated binding: a layout's views, looked up once. */
public interface ViewBinding {
    View getRoot();
}
