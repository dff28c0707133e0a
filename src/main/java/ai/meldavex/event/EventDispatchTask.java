/*
 * A single Runnable type that carries a target, a type number and one argument, and dispatches to
 * one of eight actions. These cover event persistence, in-app message close, error and dismiss,
 * push message persistence, finishing a scheduled job, a provide-once value store and adding a
 * result to a collector. Both target and argument are cast by type at run time, so a wrong pairing
 * fails only when the task runs.
 */
package ai.meldavex.event;

import ai.meldavex.inapp.InAppController;
import ai.meldavex.inapp.InAppDisplayer;
import ai.meldavex.push.PushManager;
import ai.meldavex.push.PushMessage;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import ha.l;

import l7.d;

import m3.u;

import m6.p_2;

public final class EventDispatchTask implements Runnable {

	public final int	type;
	public final Object	target;
	public final Object	arg;

	public EventDispatchTask( Object target, int type, Object arg ) {
		this.type = type;
		this.target = target;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch( type ) {
			case 0:
				EventManager.persistAndScheduleEvent( ( EventManager ) target, ( Event ) arg );
				break;
			case 1:
				InAppController.runSetMessageClosed( ( InAppController ) target, ( String ) arg );
				break;
			case 2:
				InAppDisplayer.runSetError( ( InAppDisplayer ) target, ( String ) arg );
				break;
			case 3:
				InAppDisplayer.runDismiss( ( InAppDisplayer ) target, ( l ) arg );
				break;
			case 4:
				PushManager.runPersistMessageAsync( ( PushManager ) target, ( PushMessage ) arg );
				break;
			case 5: {
				// Passing false to jobFinished tells the job scheduler not to reschedule this job.
				JobService service = ( JobInfoSchedulerService ) target;
				JobParameters params = ( JobParameters ) arg;
				int staticValue = JobInfoSchedulerService.a;
				service.jobFinished( params, false );
				break;
			}
			case 6: {
				p_2 provider = ( p_2 ) target;
				w6.a_2 value = ( w6.a_2 ) arg;
				// The value may be provided only once: the field must still hold the p_2.d
				// sentinel, otherwise this throws before any state changes.
				if( provider.b != p_2.d ) {
					throw new IllegalStateException( "provide() can be called only once." );
				}
				u handler;
				// swap out the pending handler and store the value under the lock
				synchronized( provider ) {
					handler = provider.a;
					provider.a = null;
					provider.b = value;
				}
				// Dereferencing the detached handler throws NullPointerException if none was
				// pending.
				handler.getClass();
				break;
			}
			default: {
				d collector = ( d ) target;
				n7.d source = ( n7.d ) arg;
				g7.a_2 staticValue = d.f;
				o7.b_2 result = collector.b( source );
				// A null result from b is dropped; only a non-null one is added to the collector's
				// list.
				if( result != null ) {
					collector.b.add( result );
				}
				break;
			}
		}
	}
}
