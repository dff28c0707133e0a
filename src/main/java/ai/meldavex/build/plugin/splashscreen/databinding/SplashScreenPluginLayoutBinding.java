/*
 * Wraps the inflated splash layout in a view binding: a FrameLayout root plus two ImageViews and a
 * VideoView found by id. Both inflate overloads funnel into bind, which casts the root, looks up
 * each child in turn, and either builds the binding or throws naming the first missing id. The
 * fields are final and set once by the private constructor.
 */
package ai.meldavex.build.plugin.splashscreen.databinding;

import ai.meldavex.build.plugin.splashscreen.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SplashScreenPluginLayoutBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout splashBackground;

  public final ImageView splashImage;

  public final ImageView splashLogo;

  public final VideoView splashVideo;

  private SplashScreenPluginLayoutBinding(FrameLayout rootView,
      FrameLayout splashBackground, ImageView splashImage,
      ImageView splashLogo, VideoView splashVideo) {
    this.rootView = rootView;
    this.splashBackground = splashBackground;
    this.splashImage = splashImage;
    this.splashLogo = splashLogo;
    this.splashVideo = splashVideo;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static SplashScreenPluginLayoutBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  public static SplashScreenPluginLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaching is done by hand afterwards, so bind receives the
    // inflated root itself; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.splash_screen_plugin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SplashScreenPluginLayoutBinding bind(View rootView) {
    // id holds the last looked-up view id so a missing child can be reported by name
    int id;
    missingId: {
      // The root itself serves as splashBackground and is cast rather than looked up, so a root
      // that is not a FrameLayout fails here with ClassCastException.
      FrameLayout splashBackground = (FrameLayout) rootView;

      id = R.id.splashImage;
      ImageView splashImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splashLogo;
      ImageView splashLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splashVideo;
      VideoView splashVideo = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (splashVideo == null) {
        break missingId;
      }

      return new SplashScreenPluginLayoutBinding((FrameLayout) rootView, splashBackground,
          splashImage, splashLogo, splashVideo);
    }
    // Reached only through a break, so id holds whichever of splashImage, splashLogo or
    // splashVideo was missing; a missing logo, for example, reports the splashLogo resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
