/*
 * Packs a call and its arguments into a Runnable so the call can run later, possibly on another
 * thread. Kind 0 forwards to RequestManager.runRequest. Any other kind looks up a backend by name,
 * converts the event, and submits the result through the dispatcher's e field, logging failures
 * instead of throwing.
 */
package ai.meldavex.network;

import ha.p_2;

import java.util.logging.Logger;

import m3.h_2;
import m3.n_2;
import m3.s_2;
import m3.u;

import n3.m_2;

import r3.b_2;

public final class EventDispatchTask implements Runnable {
    /**
     * Chooses the switch branch in run: 0 means a request, and every other value means event
     * dispatch.
     */
    public final int kind;
    public final Object receiver;
    /**
     * The types of first, second and third depend on kind and are only checked by the casts in
     * run.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The arguments arrive as the receiver first and kind last, with the three payload slots in
     * between.
     */
    public EventDispatchTask(Object self, Object o1, Object o2, Object o3, int kind) {
        this.kind = kind;
        this.receiver = self;
        this.first = o1;
        this.second = o2;
        this.third = o3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RequestManager.runRequest((RequestManager) receiver, (String) first, (String) second, (p_2) third);
                break;
            default:
                b_2 dispatcher = (b_2) this.receiver;
                final s_2 context = (s_2) this.first;
                final u callback = (u) this.second;
                final n_2 event = (n_2) this.third;
                Logger logger = b_2.f;
                dispatcher.getClass();
                try {
                    // context.b() supplies the lookup key, and a null result is treated as an
                    // unregistered backend.
                    m_2 backend = dispatcher.c.a(context.b());
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", context.b());
                        b_2.f.warning(format);
                        new IllegalArgumentException(format);
                    } else {
                        h_2 backendEvent = backend.a(event);
                        dispatcher.e.a(new r3.a_2(dispatcher, context, backendEvent));
                    }
                    callback.getClass();
                } catch (final Exception e6) {
                    logger.warning("Error scheduling event " + e6.getMessage());
                    callback.getClass();
                }
        }
    }
}
