/*
 * A deferred task that holds a target object, one boolean and a kind number, and on run casts the
 * target to the type that kind needs and hands it the boolean.
 */
package ai.meldavex.device;

import ai.meldavex.inapp.InAppController;

public final class DeviceInfoRunnable implements Runnable {

	public final int	kind;
	public final Object	carrier;
	public final boolean	payload;

	public DeviceInfoRunnable( Object carrier, boolean payload, int kind ) {
		this.kind = kind;
		this.carrier = carrier;
		this.payload = payload;
	}

	/**
	 * Fixes kind to 1, so run always treats the carrier as an InAppController.
	 */
	public DeviceInfoRunnable( boolean payload, InAppController carrier ) {
		this.kind = 1;
		this.payload = payload;
		this.carrier = carrier;
	}

	@Override
	public final void run() {
		// The carrier must match the kind's expected type; a mismatch only shows up as a
		// ClassCastException when the task runs.
		switch( kind ) {
			case 0:
				DeviceInfoManager.runUpdateNotificationPermissionStatus( ( DeviceInfoManager ) carrier, payload );
				break;
			case 1:
				InAppController.runSetApplicationActive( payload, ( InAppController ) carrier );
				break;
			default: {
				x6.c_2 target = ( x6.c_2 ) carrier;
				Object staticValue = x6.c_2.m;
				target.b( payload );
				break;
			}
		}
	}
}
