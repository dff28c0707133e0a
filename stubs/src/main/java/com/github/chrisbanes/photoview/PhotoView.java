// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by the package registry):
// an image view without pinch zoom, enough for the file preview dialog.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Shows an image; the real PhotoView adds zoom and pan gestures. */
public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
