/*
 * Gives the badge text, icon image and title text views of one tab item.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import android.widget.ImageView;
import android.widget.TextView;

public interface TabBarItemViewsController {
    TextView getBadge();

    ImageView getIcon();

    TextView getTitle();
}
