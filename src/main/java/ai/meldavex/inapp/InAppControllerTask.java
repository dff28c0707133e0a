package ai.meldavex.inapp;

/**
 * A deferred task for an InAppController: type 0 resumes displaying messages, and any other type
 * resets its did-display-message flag.
 */
public final class InAppControllerTask implements Runnable {

	public final int	type;
	public final InAppController	controller;

	public InAppControllerTask( InAppController controller, int type ) {
		this.type = type;
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Only 0 resumes; every other value, including negatives, resets the flag.
		switch( type ) {
			case 0:
				InAppController.runResumeDisplaying( controller );
				break;
			default:
				InAppController.runResetDidDisplayMessage( controller );
				break;
		}
	}
}
