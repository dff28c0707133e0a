/*
 * One click listener serves three debug-screen buttons: the action number given at construction
 * picks the DebugActivity handler, which receives the activity and the clicked view.
 */
package ai.meldavex.device;

import android.view.View;

public final class DebugButtonClickListener implements View.OnClickListener {

	public final int	action;
	public final DebugActivity	activity;

	public DebugButtonClickListener( DebugActivity activity, int action ) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick( View view ) {
		// Action 0 routes to onUpdateDeviceInfoClick and 1 to onCopyApiKeyClick; every other
		// value, including negatives, goes to onCopyPushTokenClick.
		switch( action ) {
			case 0:
				DebugActivity.onUpdateDeviceInfoClick( activity, view );
				break;
			case 1:
				DebugActivity.onCopyApiKeyClick( activity, view );
				break;
			default:
				DebugActivity.onCopyPushTokenClick( activity, view );
				break;
		}
	}
}
