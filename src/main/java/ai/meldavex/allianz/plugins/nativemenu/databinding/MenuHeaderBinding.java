/*
 * Binds the menu header layout, whose root is a FrameLayout. No child views are looked up, so the
 * binding exposes only the root. inflate() builds the view from R.layout.menu_header and delegates
 * to bind().
 */
package ai.meldavex.allianz.plugins.nativemenu.databinding;

import ai.meldavex.allianz.plugins.nativemenu.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;


public final class MenuHeaderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private MenuHeaderBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.menu_header, parent, false);

        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return MenuHeaderBinding.bind(root);
    }

    @NonNull
    public static MenuHeaderBinding bind(@NonNull View rootView) {
        // A null view throws NullPointerException naming the parameter. A non-null view that is
        // not a FrameLayout fails the cast with ClassCastException instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new MenuHeaderBinding((FrameLayout) rootView);
    }
}
