/*
 * Binds the whole native menu screen. inflate() builds R.layout.native_menu_view, and bind()
 * collects the background, close button, list, logo and two guidelines. It also binds the nested
 * footer and header through their own binding classes. The lookups run in a fixed nested order,
 * and the first absent view ends the chain with a NullPointerException naming its id. On success,
 * callers get typed fields for every part of the menu without searching for views again.
 */
package ai.meldavex.allianz.plugins.nativemenu.databinding;

import ai.meldavex.allianz.plugins.nativemenu.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;



public final class NativeMenuViewBinding implements ViewBinding {
    /**
     * Footer and header are exposed as nested bindings rather than raw views, so their children
     * are reached through those bindings.
     */
    @NonNull
    public final MenuFooterBinding footerButtonContainer;
    @NonNull
    public final View menuBackground;
    @NonNull
    public final ImageView menuCloseButton;
    @NonNull
    public final RecyclerView menuContent;
    @NonNull
    public final MenuHeaderBinding menuHeader;
    @NonNull
    public final ImageView menuLogo;
    @NonNull
    public final Guideline rightMenuEdge;
    @NonNull
    public final Guideline topMenuEdge;
    @NonNull
    private final ConstraintLayout rootView;

    private NativeMenuViewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MenuFooterBinding footerButtonContainer,
            @NonNull View menuBackground,
            @NonNull ImageView menuCloseButton,
            @NonNull RecyclerView menuContent,
            @NonNull MenuHeaderBinding menuHeader,
            @NonNull ImageView menuLogo,
            @NonNull Guideline rightMenuEdge,
            @NonNull Guideline topMenuEdge
    ) {
        this.rootView = rootView;
        this.footerButtonContainer = footerButtonContainer;
        this.menuBackground = menuBackground;
        this.menuCloseButton = menuCloseButton;
        this.menuContent = menuContent;
        this.menuHeader = menuHeader;
        this.menuLogo = menuLogo;
        this.rightMenuEdge = rightMenuEdge;
        this.topMenuEdge = topMenuEdge;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NativeMenuViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NativeMenuViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.native_menu_view, parent, false);

        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return NativeMenuViewBinding.bind(root);
    }

    @NonNull
    public static NativeMenuViewBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up, so the error at the end names whichever lookup
        // failed.
        int id;
        id = R.id.footer_button_container;
        View footerButtonContainer = ViewBindings.findChildViewById(rootView, id);
        if (footerButtonContainer != null) {
            // The footer is bound as soon as it is found, before the remaining lookups. If its
            // button is missing, MenuFooterBinding.bind throws its own error naming footer_button,
            // and this method's message is never reached.
            MenuFooterBinding menuFooterBinding = MenuFooterBinding.bind(footerButtonContainer);

            id = R.id.menu_background;
            View menuBackground = ViewBindings.findChildViewById(rootView, id);
            if (menuBackground != null) {
                id = R.id.menu_close_button;
                ImageView menuCloseButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (menuCloseButton != null) {
                    id = R.id.menu_content;
                    RecyclerView menuContent = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (menuContent != null) {
                        id = R.id.menu_header;
                        View menuHeader = ViewBindings.findChildViewById(rootView, id);
                        if (menuHeader != null) {
                            // The header view must be a FrameLayout, or MenuHeaderBinding.bind
                            // fails the cast with ClassCastException.
                            MenuHeaderBinding menuHeaderBinding = MenuHeaderBinding.bind(menuHeader);
                            id = R.id.menu_logo;
                            ImageView menuLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (menuLogo != null) {
                                id = R.id.right_menu_edge;
                                // Guidelines are looked up like any other view, and a view with
                                // this id of another type fails the cast.
                                Guideline rightMenuEdge = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                if (rightMenuEdge != null) {
                                    id = R.id.top_menu_edge;
                                    Guideline topMenuEdge = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                    if (topMenuEdge != null) {
                                        // The root is cast to ConstraintLayout only after every
                                        // lookup has succeeded.
                                        return new NativeMenuViewBinding((ConstraintLayout) rootView, menuFooterBinding, menuBackground, menuCloseButton, menuContent, menuHeaderBinding, menuLogo, rightMenuEdge, topMenuEdge);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if every view except top_menu_edge exists, id ends as R.id.top_menu_edge and
        // the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
