package ai.meldavex.push;

import com.google.firebase.perf.session.gauges.GaugeManager;

import i4.b_2;

import java.util.regex.Pattern;

import o7.d;
import o7.h_2;
import o7.i_2;

import r7.f;

/**
 * Runnable whose kind picks which call runs; owner, text and payload are cast to the types that
 * branch expects, and a mismatch throws ClassCastException.
 */
public final class PushTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object text;
    public final Object payload;

    public PushTask(Object self, Object o1, Object o2, int kind) {
        this.kind = kind;
        this.owner = self;
        this.text = o1;
        this.payload = o2;
    }

    /**
     * When an object implementing interface {@code Runnable} is used
     * to create a thread, starting the thread causes the object's
     * {@code run} method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method {@code run} is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Case 0 runs the async notification delete with text and payload as its two
                // strings.
                PushManager.runDeleteNotificationAsync((PushManager) this.owner, (String) this.text, (String) payload);
                return;
            case 1:
                GaugeManager.a((GaugeManager) this.owner, (String) this.text, (d) payload);
                return;
            case 2:
                final m7.d sender = (m7.d) this.owner;
                final h_2 metric = (h_2) this.text;
                final d state = (d) payload;
                g7.a_2 logger = m7.d.r;
                // getClass only throws if sender is null.
                sender.getClass();
                // Builds an i_2 message around the metric and passes it with the state to
                // sender.d.
                i_2.a_2 builder = i_2.E();
                builder.r();
                i_2.B(builder.b, metric);
                sender.d(builder, state);
                break;
            // Any kind above 2 ends up here, passing the key and container to listener.a.
            default:
                final b_2 listener = (b_2) this.owner;
                final String key = (String) this.text;
                final r7.d container = (r7.d) payload;

                Pattern pattern = f.e;
                listener.a(key, container);

        }

    }
}
