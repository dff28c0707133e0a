/*
 * A deferred task that carries a target, a string and a second argument, and runs either a
 * dismissed callback or an error setter, chosen by type.
 */
package ai.meldavex.inapp;

import ha.l;

public final class InAppDispatchTask implements Runnable {

	public final int	type;
	public final Object	target;
	public final String	arg1;
	public final Object	arg2;

	public InAppDispatchTask( Object target, String arg1, Object arg2, int type ) {
		this.type = type;
		this.target = target;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public final void run() {
		switch( type ) {
			case 0:
				// Type 0 expects the target to be an l and arg2 an InAppDisplayer; passing other
				// types throws ClassCastException at run time.
				InAppDisplayer$dismiss$1$1$1.runDismissedCallback( ( l ) target, arg1, ( InAppDisplayer ) arg2 );
				break;
			default:
				// Any other type expects a controller target and a String arg2, both passed with
				// arg1 to the error setter.
				InAppController.runSetMessageError( ( InAppController ) target, arg1, ( String ) arg2 );
				break;
		}
	}
}
