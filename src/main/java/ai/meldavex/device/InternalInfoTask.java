/*
 * A deferred task that hands one string to DeviceInfoManager work, either as a push token or as a
 * user id, chosen by kind.
 */
package ai.meldavex.device;

public final class InternalInfoTask implements Runnable {

	public final int	kind;
	public final DeviceInfoManager	manager;
	public final String	value;

	public InternalInfoTask( DeviceInfoManager manager, String value, int kind ) {
		this.kind = kind;
		this.manager = manager;
		this.value = value;
	}

	@Override
	public final void run() {
		// Kind 0 treats value as the push token; any other kind stores it as the user id.
		switch( kind ) {
			case 0:
				DeviceInfoManager$setInternalInfoAsync$1.runInvokeWithPushToken( manager, value );
				break;
			default:
				DeviceInfoManager.runSetUserId( manager, value );
				break;
		}
	}
}
