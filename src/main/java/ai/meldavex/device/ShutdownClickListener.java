/*
 * A click listener that launches the app from the debug screen when built with 0; built with any
 * other number, its clicks do nothing.
 */
package ai.meldavex.device;

import android.view.View;

public final class ShutdownClickListener implements View.OnClickListener {

	public final int	dummy;

	public ShutdownClickListener( int dummy ) {
		this.dummy = dummy;
	}

	@Override
	public final void onClick( View view ) {
		switch( dummy ) {
			case 0:
				DebugActivity.onLaunchAppClick( view );
				break;
		}
	}
}
