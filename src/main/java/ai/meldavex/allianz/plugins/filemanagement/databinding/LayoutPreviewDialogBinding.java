/*
 * Binds the preview dialog layout: a close button, a header, a container, an image view, a PDF
 * view and a progress bar, all under a constraint layout root. The image and PDF viewers come from
 * the PhotoView and AndroidPdfViewer libraries, and both sit in the binding at once. Inflation
 * through either inflate method ends in bind, which finds all six children in a fixed order. Only
 * after every lookup succeeds does it build the binding. If any view is missing, no binding is
 * returned and the error names that view's id.
 */
package ai.meldavex.allianz.plugins.filemanagement.databinding;

import ai.meldavex.allianz.plugins.filemanagement.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

public final class LayoutPreviewDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView crossButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final PhotoView previewImage;

  @NonNull
  public final PDFView previewPdf;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only bind calls this constructor, so each argument has already passed its null check.
   */
  private LayoutPreviewDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView crossButton, @NonNull LinearLayout header,
      @NonNull FrameLayout previewContainer, @NonNull PhotoView previewImage,
      @NonNull PDFView previewPdf, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.crossButton = crossButton;
    this.header = header;
    this.previewContainer = previewContainer;
    this.previewImage = previewImage;
    this.previewPdf = previewPdf;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPreviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the dialog root is inflated unattached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, reaches bind; attaching is
    // handled separately when requested.
    View root = inflater.inflate(R.layout.layout_preview_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPreviewDialogBinding bind(@NonNull View rootView) {
    int id;
    // The order is cross_button, header, preview_container, preview_image, preview_pdf,
    // progress_bar; id tracks the current one, so a break out of this block reports whichever was
    // missing first.
    missingId: {
      id = R.id.cross_button;
      ImageView crossButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (crossButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_image;
      // The view under preview_image must be a PhotoView; a plain ImageView there makes this cast
      // throw ClassCastException rather than a missing-view error.
      PhotoView previewImage = (PhotoView) ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_pdf;
      // Likewise the view under preview_pdf must be a PDFView from the PDF viewer library.
      PDFView previewPdf = (PDFView) ViewBindings.findChildViewById(rootView, id);
      if (previewPdf == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, even after all
      // children were found.
      return new LayoutPreviewDialogBinding((ConstraintLayout) rootView, crossButton, header,
          previewContainer, previewImage, previewPdf, progressBar);
    }
    // The id is resolved to its resource name, so the error message names the missing view instead
    // of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
