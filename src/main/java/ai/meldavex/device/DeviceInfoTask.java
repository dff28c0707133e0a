/*
 * A deferred task for a DeviceInfoManager: kind 0 runs its shutdown step, and any other kind
 * schedules sending device info.
 */
package ai.meldavex.device;

public final class DeviceInfoTask implements Runnable {

	public final int	kind;
	public final DeviceInfoManager	manager;

	public DeviceInfoTask( DeviceInfoManager manager, int kind ) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Only 0 means shutdown; every other value, including negatives, schedules a send.
		switch( kind ) {
			case 0:
				DeviceInfoManager.runShutdown( manager );
				break;
			default:
				DeviceInfoManager.runScheduleSendInfo( manager );
				break;
		}
	}
}
