/*
 * Binds one menu list row. inflate() builds R.layout.native_menu_list_item, and bind() finds the
 * chevron image, the icon image and the text view under the row's ConstraintLayout root. The
 * lookups run in that order and stop at the first missing view. That failure throws
 * NullPointerException naming the absent id, so a binding is never built with a null part.
 */
package ai.meldavex.allianz.plugins.nativemenu.databinding;

import ai.meldavex.allianz.plugins.nativemenu.DynamicFontTextView;
import ai.meldavex.allianz.plugins.nativemenu.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;



public final class NativeMenuListItemBinding implements ViewBinding {
    /**
     * The three row parts are set once by the constructor, and bind() only constructs a binding
     * after all three lookups succeed.
     */
    public final ImageView nativeMenuItemChevron;

    public final ImageView nativeMenuItemIcon;

    public final DynamicFontTextView nativeMenuItemText;

    @NonNull
    private final ConstraintLayout rootView;

    private NativeMenuListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView nativeMenuItemChevron, @NonNull ImageView nativeMenuItemIcon, @NonNull DynamicFontTextView nativeMenuItemText) {
        this.rootView = rootView;
        this.nativeMenuItemChevron = nativeMenuItemChevron;
        this.nativeMenuItemIcon = nativeMenuItemIcon;
        this.nativeMenuItemText = nativeMenuItemText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NativeMenuListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NativeMenuListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.native_menu_list_item, parent, false);

        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return NativeMenuListItemBinding.bind(root);
    }

    @NonNull
    public static NativeMenuListItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so that after a failed lookup it still holds the
        // missing id; the error built after the nested checks depends on this.
        int id;
        id = R.id.native_menu_item_chevron;
        ImageView nativeMenuItemChevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (nativeMenuItemChevron != null) {
            id = R.id.native_menu_item_icon;
            ImageView nativeMenuItemIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (nativeMenuItemIcon != null) {
                id = R.id.native_menu_item_text;
                // A view with this id that is not a DynamicFontTextView fails the cast with
                // ClassCastException rather than producing the missing-view message.
                DynamicFontTextView nativeMenuItemText = (DynamicFontTextView) ViewBindings.findChildViewById(rootView, id);
                if (nativeMenuItemText != null) {
                    return new NativeMenuListItemBinding((ConstraintLayout) rootView, nativeMenuItemChevron, nativeMenuItemIcon, nativeMenuItemText);
                }
            }
        }
        // Reached only when a lookup returned null. For example, if the icon is absent, id is
        // still native_menu_item_icon and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
