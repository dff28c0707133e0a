/*
 * A second debug-screen click listener whose construction-time action number picks one of two
 * DebugActivity handlers.
 */
package ai.meldavex.device;

import android.view.View;

public final class DebugSecondaryClickListener implements View.OnClickListener {

	public final int	action;
	public final DebugActivity	activity;

	public DebugSecondaryClickListener( DebugActivity activity, int action ) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick( View view ) {
		// Action 0 shares device info; any other value falls through to copying the bundle id.
		switch( action ) {
			case 0:
				DebugActivity.onShareDeviceInfoClick( activity, view );
				break;
			default:
				DebugActivity.onCopyBundleIdClick( activity, view );
				break;
		}
	}
}
