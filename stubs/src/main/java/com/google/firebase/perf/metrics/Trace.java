// Stand-in for Firebase Performance's Trace (not served by any registry): only the members the app
// calls. It keeps its name, attributes, start and stop times, and logs its end.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startTime < 0) startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime < 0 || stopTime >= 0) return;
        stopTime = SystemClock.elapsedRealtime();
        Log.i("FirebasePerformance", "trace " + name + " " + (stopTime - startTime) + " ms " + attributes);
    }

    public void putAttribute(String attribute, String value) {
        // Takes any attribute. Firebase drops invalid names, long values and more than five
        // attributes.
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public String getName() {
        return name;
    }

    public boolean isStarted() {
        return startTime >= 0;
    }

    public boolean isStopped() {
        return stopTime >= 0;
    }
}
