/*
 * A deferred task whose type picks one of five in-app actions: controller shutdown, showing a
 * pending message if needed, showing it asynchronously, pausing display, or a displayer's closed
 * callback.
 */
package ai.meldavex.inapp;

public final class InAppTask implements Runnable {

	public final int	type;
	public final Object	target;

	public InAppTask( int type, Object target ) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void run() {
		// Types 0 to 3 need an InAppController target; any other value, including negatives,
		// treats it as an InAppDisplayer.
		switch( type ) {
			case 0:
				InAppController.runShutdown( ( InAppController ) target );
				break;
			case 1:
				InAppController.runDisplayPendingMessageIfNeeded( ( InAppController ) target );
				break;
			case 2:
				InAppController.runDisplayPendingMessageAsync( ( InAppController ) target );
				break;
			case 3:
				InAppController.runPauseDisplaying( ( InAppController ) target );
				break;
			default:
				InAppDisplayer$close$1$1$1.runClosedCallback( ( InAppDisplayer ) target );
				break;
		}
	}
}
