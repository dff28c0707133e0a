/*
 * Static helpers that each forward to one Android framework call: read the top-left rounded corner
 * from window insets, set whether a big picture shows when a notification is collapsed, attach
 * extras to a ContentInfo builder, and register MIME types for received content on a view with a
 * null listener.
 */
package ai.meldavex.campaign;

import android.app.Notification;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

public final class ApiHelper {

    public static RoundedCorner getRoundedCorner(final WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void setBigPictureCollapsed(Notification.BigPictureStyle bigPictureStyle,
            boolean showWhenCollapsed) {
        bigPictureStyle.showBigPictureWhenCollapsed(showWhenCollapsed);
    }

    public static void applyExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setReceiveContentMimeTypes(View view, String[] mimeTypes) {
        view.setOnReceiveContentListener(mimeTypes, null);
    }
}
