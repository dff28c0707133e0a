/*
 * Binds the menu footer layout. inflate() builds the view tree from R.layout.menu_footer, and
 * bind() finds the required footer button and wraps it together with the root. bind() casts the
 * root to LinearLayout. The inflater is always called with attachToParent false, and the view is
 * added to the parent afterwards when requested, so the parent still supplies layout params during
 * inflation.
 */
package ai.meldavex.allianz.plugins.nativemenu.databinding;

import ai.meldavex.allianz.plugins.nativemenu.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;



public final class MenuFooterBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final Button footerButton;

   private MenuFooterBinding(@NonNull LinearLayout rootView, @NonNull Button footerButton) {
      this.rootView = rootView;
      this.footerButton = footerButton;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static MenuFooterBinding inflate(@NonNull LayoutInflater inflater) {
      // Because there is no parent, the layout_ attributes on the XML root are not applied.
      return inflate((LayoutInflater)inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static MenuFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.menu_footer, parent, false);
      // When attachToParent is true, parent must be non-null or addView throws
      // NullPointerException.
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static MenuFooterBinding bind(@NonNull View rootView) {
      String missingId;
      int id = R.id.footer_button;
      Button footerButton = (Button)ViewBindings.findChildViewById(rootView, id);
      // A missing button raises NullPointerException naming the resource instead of returning a
      // partial binding.
      if (footerButton == null) {
         missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      } else {
         return new MenuFooterBinding((LinearLayout)rootView, footerButton);
      }
   }
}
