/*
 * Binds the download bottom sheet layout and gives typed, non-null handles to its root and four
 * child views: divider, pin, rv and title. Callers can inflate the layout through either inflate
 * method, and both end in bind. They can also pass an already inflated root straight to bind. A
 * binding is built only after every child has been found, so no field of a returned object is ever
 * null.
 */
package ai.meldavex.allianz.plugins.filemanagement.databinding;

import ai.meldavex.allianz.plugins.filemanagement.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

public final class DownloadBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View pin;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView title;

  /**
   * The constructor is private, so bind is the only way to get an instance, and every view has
   * been checked before it arrives here.
   */
  private DownloadBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull View pin, @NonNull RecyclerView rv, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.pin = pin;
    this.rv = rv;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent supplies only layout parameters; bind then
    // gets the inflated layout root rather than the parent, and attaching happens on its own
    // below.
    View root = inflater.inflate(R.layout.download_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order (divider, pin, rv, title), and id always holds the one last
    // tried, so breaking out on the first null leaves id naming exactly the missing view.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.pin;
      View pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root view itself must be a ConstraintLayout; a layout with any other root type makes
      // this cast throw ClassCastException.
      return new DownloadBottomSheetBinding((ConstraintLayout) rootView, divider, pin, rv, title);
    }
    // The numeric id is turned into its resource name so the error names the view; if only title
    // is absent, the message ends with the title id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
