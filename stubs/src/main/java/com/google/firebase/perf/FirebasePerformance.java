// Stand-in for Firebase Performance's FirebasePerformance (not served by any registry): only the
// members the app calls. It keeps every trace it hands out, so a run or a test can show them.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;
import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private final List<Trace> traces = new ArrayList<>();

    private FirebasePerformance() {}

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        synchronized (traces) {
            traces.add(trace);
        }
        return trace;
    }

    /** The traces made so far, oldest first (not a Firebase member: what the stand-in recorded). */
    public List<Trace> getTraces() {
        synchronized (traces) {
            return new ArrayList<>(traces);
        }
    }

    /** Forgets the recorded traces (not a Firebase member). */
    public void clearTraces() {
        synchronized (traces) {
            traces.clear();
        }
    }
}
