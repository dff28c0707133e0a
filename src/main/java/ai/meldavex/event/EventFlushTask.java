/*
 * A deferred task for an EventManager: kind 0 schedules sending events on its handler, and any
 * other kind quits that handler.
 */
package ai.meldavex.event;

public final class EventFlushTask implements Runnable {

	public final int	kind;
	public final EventManager	manager;

	public EventFlushTask( EventManager manager, int kind ) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final void run() {
		switch( kind ) {
			case 0:
				EventManager.scheduleSendEventsOnHandler( manager );
				break;
			default:
				EventManager.quitHandler( manager );
				break;
		}
	}
}
