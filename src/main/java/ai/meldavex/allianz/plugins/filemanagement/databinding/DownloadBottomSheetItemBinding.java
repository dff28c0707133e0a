/*
 * Binds one row of the download bottom sheet and exposes its frame root, a divider, an icon, a
 * card holding the content, that card's inner constraint layout, and a label. Rows can be inflated
 * fresh through either inflate method, and both delegate to bind, or an existing row view can be
 * bound directly. bind finds all five children before any object exists, and otherwise fails with
 * an error that names the first missing one. Reusing an already inflated view through bind avoids
 * inflating the layout a second time.
 */
package ai.meldavex.allianz.plugins.filemanagement.databinding;

import ai.meldavex.allianz.plugins.filemanagement.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

public final class DownloadBottomSheetItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CardView itemContent;

  @NonNull
  public final ConstraintLayout itemContentConstraint;

  @NonNull
  public final TextView label;

  /**
   * The constructor is reachable only from bind, which passes it views already checked for null.
   */
  private DownloadBottomSheetItemBinding(@NonNull FrameLayout rootView, @NonNull View divider,
      @NonNull ImageView icon, @NonNull CardView itemContent,
      @NonNull ConstraintLayout itemContentConstraint, @NonNull TextView label) {
    this.rootView = rootView;
    this.divider = divider;
    this.icon = icon;
    this.itemContent = itemContent;
    this.itemContentConstraint = itemContentConstraint;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the row root, not the parent; when the caller asks
    // to attach, the addView call below does it.
    View root = inflater.inflate(R.layout.download_bottom_sheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadBottomSheetItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching, so on break the id variable still names the view
    // that was not found; views after a missing one are never searched.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_content;
      CardView itemContent = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }

      id = R.id.item_content_constraint;
      // item_content_constraint is searched from the row root, not from inside the card, so it is
      // found wherever it sits under the root.
      ConstraintLayout itemContentConstraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemContentConstraint == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The row root must be a FrameLayout, or this cast throws ClassCastException.
      return new DownloadBottomSheetItemBinding((FrameLayout) rootView, divider, icon, itemContent,
          itemContentConstraint, label);
    }
    // The failure is reported as a NullPointerException whose message carries the resource name of
    // the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
