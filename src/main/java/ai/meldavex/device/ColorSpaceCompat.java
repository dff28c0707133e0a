/*
 * Sets the decoded color space on bitmap decode options back to null.
 */
package ai.meldavex.device;

import android.graphics.BitmapFactory;

public final class ColorSpaceCompat {

	public static void clearOutColorSpace( BitmapFactory.Options options ) {
		options.outColorSpace = null;
	}
}
