/*
 * Binds the full_background_floating_item layout: inflate builds the view tree and passes its root
 * to bind, which finds nine child views by id and stores them in public final fields beside the
 * ConstraintLayout root. Binding is all or nothing, so if any child is absent no binding object is
 * made and bind throws a NullPointerException naming the missing id.
 */
package ai.meldavex.mobile.framework.baseapp.databinding;

import ai.meldavex.mobile.framework.baseapp.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class FullBackgroundFloatingItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Guidelines are stored as well, and bind requires them like any other child.
   */
  public final Guideline bottomGuideline;

  public final MaterialButton button1Button;

  public final MaterialButton button2Button;

  public final View iconContainerView;

  public final ImageView iconImageView;

  public final TextView messageTextview;

  public final TextView titleTextview;

  public final ImageView topBackgroundImageview;

  public final Guideline topGuideline;

  private FullBackgroundFloatingItemBinding(ConstraintLayout rootView,
      Guideline bottomGuideline, MaterialButton button1Button,
      MaterialButton button2Button, View iconContainerView,
      ImageView iconImageView, TextView messageTextview,
      TextView titleTextview, ImageView topBackgroundImageview,
      Guideline topGuideline) {
    this.rootView = rootView;
    this.bottomGuideline = bottomGuideline;
    this.button1Button = button1Button;
    this.button2Button = button2Button;
    this.iconContainerView = iconContainerView;
    this.iconImageView = iconImageView;
    this.messageTextview = messageTextview;
    this.titleTextview = titleTextview;
    this.topBackgroundImageview = topBackgroundImageview;
    this.topGuideline = topGuideline;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FullBackgroundFloatingItemBinding bind(View rootView) {
    // Looks up every required child; the id of the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below with id still holding the lookup that failed; for example, without
    // button2_button the last value written is R.id.button2_button and the later lookups never
    // run.
    missingId: {
      id = R.id.bottom_guideline;
      Guideline bottomGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.button1_button;
      MaterialButton button1Button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button1Button == null) {
        break missingId;
      }

      id = R.id.button2_button;
      MaterialButton button2Button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button2Button == null) {
        break missingId;
      }

      id = R.id.icon_container_view;
      // The icon container is kept as a plain View, so any view type with this id satisfies it.
      View iconContainerView = ViewBindings.findChildViewById(rootView, id);
      if (iconContainerView == null) {
        break missingId;
      }

      id = R.id.icon_image_view;
      ImageView iconImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.message_textview;
      TextView messageTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTextview == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      id = R.id.top_background_imageview;
      ImageView topBackgroundImageview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (topBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root itself is cast to ConstraintLayout,
      // so a root of another type throws ClassCastException here.
      return new FullBackgroundFloatingItemBinding((ConstraintLayout) rootView, bottomGuideline,
          button1Button, button2Button, iconContainerView, iconImageView, messageTextview,
          titleTextview, topBackgroundImageview, topGuideline);
    }
    // Turns the integer id into its resource name so the error names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FullBackgroundFloatingItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FullBackgroundFloatingItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout parameters and attaches manually below, so the
    // root is added to parent at most once.
    View root = inflater.inflate(R.layout.full_background_floating_item, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
