package ai.meldavex.allianz.plugins.nativemenu.databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The name the bindings of this package give to {@link ViewBindings}. */
final class b_2 {
    private b_2() {}

    static <T extends View> T y(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
